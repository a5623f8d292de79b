/*
 * Averages a set of float members into one group value and moves them together while keeping their
 * offsets. The average is taken on values passed through converter.getValue, and the result is
 * turned back with getNormalizedFromValue. When a member changes, its offset from that average is
 * stored in faderDeltas. Setting the group from outside applies the group value plus each member's
 * offset to every member. After each pass, calculateMinMax publishes the members' range and limit
 * flags as StateFlows.
 */
package com.velrario.android.control.app.x32q.data.network.console.adapters.groups

import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapter
import com.velrario.android.control.app.x32q.data.network.console.converter.ValueConverterBase

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.math.max

/**
Der GroupFloatAdapter verwaltet Float-Float Konvertierungen Kanalweise db <-> Norm
 */
class GroupFloatAdapter(
    private val converter: ValueConverterBase,
) : BaseGroupAdapter<Float>(defaultValue = 0f) {

    companion object {
        private const val ZERO_REPLACEMENT = 0.00001f
    }

    var DB_MIN = 0f
        private set
    val DB_MIN_MCA_CALCULATION= -144f
    val DB_MAX = 1f
    private val _extremeIndicators = MutableStateFlow(ExtremeFlags(false,false))
    val extremeIndicators = _extremeIndicators.asStateFlow()
    private val _minMax = MutableStateFlow(MinMax(0f,0f))
    val minMax = _minMax.asStateFlow()

    override fun dataChanged(value: Float?, sender: Any?, dataAdapter: Any?) {
        if (sender!=this) {
            val size = adapters.size
            // An empty list averages to NaN, which the size check below replaces with 0.
            val newValue = adapters.map { converter.getValue(it.get()) }.average().toFloat()
            calculateMinMax()
            if (size > 0) {
                set(converter.getNormalizedFromValue(newValue),this)
            }else{
                set(0f,this)
            }

            for(i in 0 until size){
                // Members are matched by osc, not identity, and calls with no source adapter, such
                // as those after add or remove, leave the deltas alone. Example: members reporting
                // -10 and -20 average -15, so the changed one at -10 gets a delta of 5.
                if (dataAdapter is DataAdapter<*> && dataAdapter.osc == adapters[i].osc) {
                    faderDeltas[adapters[i]] = (converter.getValue(value ?: 0f) - newValue)
                }
            }
        }
    }

    override fun updateAdapterValues(newValue: Float, oldValue: Float) {
        // apply each adapter's stored offset to the new group value
        val size = adapters.size
        for (i in 0 until size) {
            val delta = faderDeltas[adapters[i]] ?: 0f
            val adapterDBValue = converter.getValue(newValue) + delta
            val adapterNormValue = converter
                .getNormalizedFromValue(adapterDBValue).coerceAtMost(1f)
            adapters[i].set(adapterNormValue,this)
        }
        calculateMinMax()
    }

    override fun add(adapter: DataAdapter<Float>?) {
        if(adapter==null) return else super.add(adapter)
    }

    override fun remove(adapter: DataAdapter<Float>) {
        val index = adapters.indexOf(adapter)
        // An adapter not in the group is ignored. Otherwise its collector is cancelled and the
        // group value is recomputed.
        if (index >= 0) {
            collectors.remove(adapter)?.cancel()
            adapters.removeAt(index)
            dataChanged(null, null,null)
        }
    }

    override fun clear() {
        super.clear()
    }

    private fun recalculateGroupValueAndRatios() {
        val size = adapters.size
        if (size == 0) return
        val newValue = adapters.sumOf { it.get().toDouble() }.toFloat() / size
        calculateMinMax()
        set(newValue,this)
        max(ZERO_REPLACEMENT, newValue)
        for (i in 0 until size) {
            max(adapters[i].get(), ZERO_REPLACEMENT)
        }
    }


    private fun calculateMinMax() {
        var min = Float.MAX_VALUE
        var max = 0f
        adapters.forEach { adapter ->
            val value = adapter.get()
            if (value > max) max = value
            if (value < min) min = value
        }

        _minMax.value = MinMax(min,max)

        // With no members, min stays Float.MAX_VALUE and max stays 0, so neither flag is set.
        val maxLimit = max >= DB_MAX
        val minLimit =  min <= DB_MIN
        _extremeIndicators.value = ExtremeFlags(maxLimit, minLimit)
    }



    data class MinMax(val min:Float,val max:Float)
}
