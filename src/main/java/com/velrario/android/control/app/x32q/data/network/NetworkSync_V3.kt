package com.velrario.android.control.app.x32q.data.network

import android.util.Log
import java.util.concurrent.atomic.AtomicReferenceArray

import com.velrario.android.control.app.x32q.data.network.console.adapters.IDataAdapter

/**
 * Used for pulling data from the console.
 *
 * The sync adapters are split across multiple threads.
 * This point is configurable via ThreadCount.
 *
 * Threads are setup to just grab a chunk of the data set when
 * initialized.  If there is an uneven amount, the last thread
 * takes the remainder.
 *
 * If a console never replies, it would cause this process to
 * spin forever. There is a max amount of retries here, after
 * which the sync is aborted and the listeners get an error.
 */
class NetworkSync_V3(private val netIO: BaseNetworkIO, private val syncAdapters: Array<IDataAdapter<*>>) {
    companion object {
        private const val LOGTAG = "NetworkSync"
        private const val ThreadCount = 3
    }

    /**
     * Listeners specific to network syncs
     */
    private val networkSyncProgressChangedListener = mutableListOf<INetworkSync>()

    /*
     * Keep track of % complete inside the sync.
     */
    private var percentComplete = 0
    private var successfulRequests = 0
    @Volatile
    private var syncInProgress = false
    private var threadsComplete = 0      //Threads can finish at any time we need to track them
    private val currentAdapter = AtomicReferenceArray<IDataAdapter<*>?>(ThreadCount) //Each thread needs to track its own data

    private val startIndex = IntArray(ThreadCount) //Note that these default to 0 in the kotlin implementation.
    private val endIndex = IntArray(ThreadCount)

    /**
     * Interface for receiving data as we sync
     */
    fun addNetworkSyncListener(listener: INetworkSync) {
        networkSyncProgressChangedListener.add(listener)
    }

    /**
     * Remove interface to keep from leaking data
     */
    fun removeNetworkSyncListener(listener: INetworkSync) {
        networkSyncProgressChangedListener.remove(listener)
    }

    /**
     * As where setup in the constructor, we are going to assume that we have work to do.
     */
    fun startSyncFromConsole() {
        Log.d(LOGTAG, "sync started")
        syncInProgress = true //Used as a threadCancel. Setting false will cause it to end.
        // Integer division, so with 10 adapters each thread gets 3 and the remainder is picked up
        // by the last thread below.
        val amountPerThread: Int = syncAdapters.size / ThreadCount
        Log.d(
            LOGTAG, "requesting " + syncAdapters.size + " items"
        )
        var index = 0
        for (i in 0 until ThreadCount) {
            startIndex[i] = index
            endIndex[i] = index + amountPerThread
            index += amountPerThread
            // Only the last thread is widened. With 10 adapters the ranges are 0-3, 3-6 and 6-10.
            // With fewer adapters than ThreadCount, amountPerThread is 0 and the last thread takes
            // all of them.
            if (i + 1 == ThreadCount && index != syncAdapters.size)
                endIndex[i] = syncAdapters.size
            // Each thread reads only its own slot of startIndex, endIndex and currentAdapter, so
            // the slot for i must be filled before its thread starts.
            Thread(GetDataThread(i), "ConsoleSync").start()
        }
    }

    /**
     * Setting syncInProgress = false will gracefully abort the sync on the child threads.
     * The child threads check for this themselves.
     */
    fun abort() {
        syncInProgress = false
    }

    /**
     * Marks the response for the given adapter as received by clearing it from
     * the thread that is waiting on it.
     */
    fun setLastDataAdapter(adapter: IDataAdapter<*>?) {
        if (adapter == null) return
        for (i in 0 until ThreadCount) {
            // This is an equality match on the adapter. The first thread whose slot holds it is
            // released, and an unmatched adapter changes nothing.
            if (currentAdapter[i] == adapter) {
                currentAdapter[i] = null
                break
            }
        }
    }

    /**
     * Requests the adapters in this thread's index range one by one,
     * waiting for each response before moving on.
     */
    private inner class GetDataThread(private val threadIndex: Int) : Runnable {
        override fun run() {
            Log.d(LOGTAG, "GetDataThread $threadIndex started")
            var index = startIndex[threadIndex]
            val count = endIndex[threadIndex]
            try {
                // This is a random 10-259 ms stagger, so the threads do not send their first
                // requests at the same instant.
                Thread.sleep((Math.random() * 250).toLong() + 10)
            } catch (e: InterruptedException) {
            }

            while (syncInProgress && index < count) {
                val requestPackage = syncAdapters[index].getRequestPackage()
                val address = syncAdapters[index].getKey()
                // An adapter with no request package is skipped, but it still counts toward
                // progress below.
                if (requestPackage != null) {
                    // The slot must be set before sending, so that a reply arriving right after
                    // send finds the adapter to clear.
                    currentAdapter[threadIndex] = syncAdapters[index]
                    netIO.send(requestPackage) //Ask the console to send us that thing
                    //waiting for the response to clear currentAdapter
                    var delta = 0
                    //currentAdapter will only be null if we got data.
                    while (currentAdapter[threadIndex] != null && syncInProgress) {
                        try {
                            Thread.sleep(2)
                        } catch (e: InterruptedException) {
                        }

                        //If we missed a packet, request again so we get a response.
                        if (++delta % 50 == 0) {
                            //We are gonna need to resend it.
                            netIO.send(requestPackage)
                            Log.d(LOGTAG, "Need resend for $address")
                        }

                        //After 5000 waits (about 10 seconds), we are probably hung.
                        //Abort, and let the UI know what is up.
                        if (delta == 5000) {
                            Log.e(
                                LOGTAG, "Thread " + threadIndex
                                        + ": no response for " + address
                            )
                            for (syncCallback in networkSyncProgressChangedListener) {
                                syncCallback.error(
                                    "No response for $address" +
                                            "\n" + "This error may be caused by an incompatible firmware"
                                )
                            }
                            abort()
                            return
                        }
                    }
                }
                ++index
                // This counter is shared by all threads and is also incremented for skipped
                // adapters, so percent is based on adapters passed rather than replies received.
                synchronized(this@NetworkSync_V3) { ++successfulRequests }
                updatePercent()
            }

            //End of thread
            if (syncInProgress) {
                Log.d(LOGTAG, "Thread $threadIndex complete")
                // Only threads that ran to the end while syncInProgress was still true are
                // counted, so an aborted sync never reaches ThreadCount.
                threadDone()
            } else
                Log.d(LOGTAG, "Thread $threadIndex canceled")
        }

        /**
         * Thread check
         */
        private fun threadDone() = synchronized(this@NetworkSync_V3) {
            ++threadsComplete
            if (threadsComplete == ThreadCount) {
                Log.d(LOGTAG, "sync complete")
                // The console clock is set only once the whole sync has finished.
                SetTime.now(netIO)

                /*
                 * Tell the listeners that the sync is done.
                 */for (syncCallback in networkSyncProgressChangedListener) {
                    syncCallback.complete()
                }
                // Listeners are dropped after completion, so callers must register again before
                // the next sync.
                networkSyncProgressChangedListener.clear() //Cleanup
            }
        }

        /**
         * % complete is tracked by absolute data requested. Not anything more elegant.
         */
        private fun updatePercent() = synchronized(this@NetworkSync_V3) {
            // For example, 7 of 10 adapters gives 70. Listeners are notified only when the
            // whole-number percent changes.
            val newPercent =
                (successfulRequests.toFloat() / syncAdapters.size * 100).toInt()
            if (newPercent != percentComplete) {
                percentComplete = newPercent
                for (syncCallback in networkSyncProgressChangedListener) {
                    syncCallback.progressChanged(newPercent)
                }
            }
        }
    }
}
