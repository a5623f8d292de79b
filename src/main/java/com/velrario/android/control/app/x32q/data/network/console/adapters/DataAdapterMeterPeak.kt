/*
 * Adds a held peak to the meter: starting from -10, a reading of -20 leaves it at -10 and -5
 * raises it; resetPeak lowers it to the latest reading.
 */
package com.velrario.android.control.app.x32q.data.network.console.adapters

class DataAdapterMeterPeak(
): DataAdapterMeter(){

    var peakValue = -10f //TODO Constants
        private set

    override fun set(newValue: Float)  {
        if(newValue>peakValue){
            peakValue = newValue
        }
        super.set(newValue)
    }

    fun resetPeak(){
        peakValue = value
    }
}
