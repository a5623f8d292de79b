/*
 * Combines several DataAdapter members into one group value that stays in step with them in both
 * directions. add and remove keep the member list and one collector job per member together, and
 * each job forwards that member's new values into dataChanged. In dataChanged the subclasses
 * recompute the group value and store it with the group itself as sender. A set from any other
 * sender first pushes the value to the members through updateAdapterValues. faderDeltas holds
 * per-member offsets that subclasses may apply.
 */
package com.velrario.android.control.app.x32q.data.network.console.adapters.groups

import android.util.Log

import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapter
import com.velrario.android.control.app.x32q.data.network.console.adapters.IDataChanged
import com.velrario.android.control.app.x32q.data.network.console.channel.items.IMCASource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseGroupAdapter<T>(
    defaultValue: T
) : DataAdapter<T>(null, defaultValue), IDataChanged<T> {

    protected val adapters = mutableListOf<DataAdapter<T>>()
    /**
     * Keyed by member, so a removal can cancel exactly that member's forwarding job.
     */
    protected val collectors = mutableMapOf<DataAdapter<T>, Job>()
    val faderDeltas = mutableMapOf<DataAdapter<Float>, Float>()


    open fun addDelta(chSource: IMCASource, adapter: DataAdapter<Float>) {
        faderDeltas[adapter] = chSource.faderDelta
        Log.e("ADAPTERS", "Add Delta ${chSource.faderDelta} size:${faderDeltas.size}")
    }

    open fun removeDelta(index:Int) {
        faderDeltas.remove(adapters[index] as? DataAdapter<Float>)
        Log.e("ADAPTERS", "Remove Delta $index ${faderDeltas.size}")
    }

    protected abstract fun updateAdapterValues(newValue: T, oldValue: T)

    open fun add(adapter: DataAdapter<T>?) {
        if (adapter == null) {
            return
        }

        adapters.add(adapter)
        Log.e("ADAPTERS", "Adapter added ${adapters.size}")

        // Forward every value of the added adapter to the group, with the sender of its last change
        collectors[adapter] = CoroutineScope(Dispatchers.Main).launch {
            adapter.valueFlow.collect { newValue ->
                dataChanged(newValue, adapter.lastSender, adapter)
            }
        }
        // Recomputes the group value for the changed member set, passing no value, sender or
        // source adapter.
        dataChanged(null, null, null)
    }

    open fun remove(adapter: DataAdapter<T>) {
        adapters.remove(adapter)
        collectors.remove(adapter)?.cancel()
    }

    fun remove(index: Int) {
        collectors.remove(adapters.removeAt(index))?.cancel()
        dataChanged(null, null, null)
    }

    open fun clear() {
        for (adapter in adapters) {
            collectors.remove(adapter)?.cancel()
        }
        adapters.clear()
        faderDeltas.clear()
    }

    override fun set(value: T, sender: Any?) {
        // Sets from the group itself come from recomputation in dataChanged, so skipping them
        // keeps the aggregate from being written back to the members.
        if (sender != this) {
            updateAdapterValues(value, this.value)
        }
        setValue(value)
    }
}
