/*
 * Pulls every adapter's data from the console by sending each adapter's request and waiting for
 * its reply, with the work split over three coroutines. startSyncFromConsole divides syncAdapters
 * into three contiguous ranges and launches one getDataCoroutine per range. Each coroutine parks
 * the adapter it is waiting on in its currentAdapter slot until setLastDataAdapter clears it.
 * Progress is counted in successfulRequests and reported as a percent. When all three ranges
 * finish, SetTime.now runs and the listeners get complete, while a timeout reports an error and
 * calls abort.
 */
package com.velrario.android.control.app.x32q.data.network

import android.util.Log
import java.util.concurrent.atomic.AtomicReferenceArray
import com.velrario.android.control.app.x32q.data.network.console.adapters.IDataAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NetworkSync_V2(
    private val netIO: BaseNetworkIO,
    private val syncAdapters: Array<IDataAdapter<*>>,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) {
    private val threadCount = 3
    private val listeners: MutableList<INetworkSync> = mutableListOf()

    /**
     * Volatile, so a false written by abort on one thread stops the loops running on the IO
     * threads.
     */
    @Volatile
    private var syncInProgress = false

    /**
     * Slot i holds the adapter that coroutine i is waiting on, or null once its reply has been
     * recorded.
     */
    private val currentAdapter = AtomicReferenceArray<IDataAdapter<*>?>(threadCount)
    private var threadsComplete = 0
    private var successfulRequests = 0
    private var percentComplete = 0

    fun addNetworkSyncListener(listener: INetworkSync) {
        listeners.add(listener)
    }

    fun removeNetworkSyncListener(listener: INetworkSync) {
        listeners.remove(listener)
    }

    /**
     * Cancels the whole scope, including one supplied by the caller. Coroutines launched on a
     * cancelled scope do not run, so this instance cannot sync again afterwards.
     */
    fun abort() {
        syncInProgress = false
        coroutineScope.cancel()
    }

    /**
     * Matches with == and clears only the first slot holding that adapter. Null, or an adapter
     * that no coroutine is waiting on, changes nothing.
     */
    fun setLastDataAdapter(adapter: IDataAdapter<*>?) {
        if (adapter == null) return
        for (i in 0 until threadCount) {
            if (currentAdapter[i] == adapter) {
                currentAdapter[i] = null
                break
            }
        }
    }

    fun startSyncFromConsole() {
        Log.d("NetworkSync_V2", "sync started")
        syncInProgress = true
        successfulRequests = 0
        threadsComplete = 0

        // Example: 10 adapters give chunkSize 3 and the ranges [0,3), [3,6) and [6,10), with the
        // last range taking the remainder. With fewer than three adapters chunkSize is 0, so the
        // first two ranges are empty and the last range holds all of them.
        val chunkSize = syncAdapters.size / threadCount
        Log.d("NetworkSync_V2.LOGTAG", "requesting ${syncAdapters.size} items")

        for (threadIndex in 0 until threadCount) {
            val start = threadIndex * chunkSize
            val end = if (threadIndex == threadCount - 1) syncAdapters.size else start + chunkSize

            // With an empty array all three ranges are empty, so each coroutine calls threadDone
            // at once and complete fires with no progress callbacks.
            coroutineScope.launch {
                this@NetworkSync_V2.getDataCoroutine(threadIndex, start, end)
            }
        }
    }

    private suspend fun getDataCoroutine(threadIndex: Int, startIndex: Int, endIndex: Int) {
            // The random 10–260 ms start delay staggers the first requests of the three
            // coroutines.
            delay((10L..260L).random())
            var i = startIndex
            var tag: String? = null
            while (syncInProgress && i < endIndex) {
                val adapter = syncAdapters[i]
                val req = adapter.getRequestPackage()
                tag = adapter.getKey()
                // An adapter with no request counts as done without anything being sent.
                if (req == null) {
                    i++
                    synchronized(this) { ++successfulRequests }
                    updatePercent()
                    continue
                }

                currentAdapter[threadIndex] = adapter
                netIO.send(req)

                // The reply clears currentAdapter[threadIndex]; resend every 50 polls, give up after 5000
                var reqCount = 0
                // With 2 ms delays, a resend comes at least every 100 ms and the give-up after at
                // least 10 s.
                while (currentAdapter[threadIndex] != null && syncInProgress) {
                    delay(2)
                    ++reqCount
                    if (reqCount % 50 == 0) {
                        netIO.send(req)
                        Log.d("NetworkSync", "Need resend for $tag")
                    }
                    if (reqCount == 5000) {
                        notifyError("No response for $tag\nThis error may be caused by an incompatible firmware")
                        // abort stops the other coroutines as well, so none of them reaches
                        // threadDone and complete is never sent.
                        abort()
                        return
                    }
                }
                i++
                synchronized(this) { ++successfulRequests }
                updatePercent()
            }
            // A coroutine stopped by abort skips threadDone, so completion needs all three to
            // finish while the sync is still running.
            if (syncInProgress) {
                Log.d("NetworkSync", "Thread " + threadIndex + " complete")
                threadDone()
            } else {
                Log.d("NetworkSync", "Thread " + threadIndex + " canceled")
            }
    }

    private fun notifyError(msg: String) {
        for (listener in listeners) {
            listener.error(msg)
        }
    }

    /**
     * Locked because the three coroutines finish on different threads. The listeners are cleared
     * after complete, so a later sync needs them added again.
     */
    @Synchronized
    private fun threadDone() {
        ++threadsComplete
        if (threadsComplete == threadCount) {
            Log.d("NetworkSync", "sync complete")
            SetTime.now(netIO)
            for (listener in listeners) {
                listener.complete()
            }
            listeners.clear()
        }
    }

    @Synchronized
    private fun updatePercent() {
        // Example: 7 of 10 done gives 70, and listeners hear about it only when the whole-number
        // percent changes. This runs under the same lock as the counter increments.
        val tempPercent = (successfulRequests.toDouble() / syncAdapters.size * 100).toInt()
        if (tempPercent != percentComplete) {
            percentComplete = tempPercent
            for (listener in listeners) {
                listener.progressChanged(percentComplete)
            }
        }
    }
}
