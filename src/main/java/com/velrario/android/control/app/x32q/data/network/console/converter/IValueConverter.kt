package com.velrario.android.control.app.x32q.data.network.console.converter

/**
 * Value conversions for raw control data
 *
 */
interface IValueConverter {

    /**
     * getValueAsString converts the normalized value to its text representation
     * @param  normalized the parameter in normalized float representation
     * @return String the converted value
     */
    fun getValueAsString(normalized: Float): String?

    /**
     * getValue converts the normalized value to its non-String representation.
     * @param   normalized the parameter in normalized float representation
     * @return  float the converted value
     */
    fun getValue(normalized: Float): Float


    /**
     * Takes a value in converted units and returns the matching normalized value.
     */
    fun getNormalizedFromValue(value: Float): Float

    /**
     * getEnumConvertedValue converts the float value with an unit specific algorithm.
     * @param   normalized value in float representation
     */
    fun getEnumConvertedValue(normalized: Float) : String?
    {
        // By default there is no enum text. Callers get null and must fall back to another label.
        return null
    }

    /**
     * getNetworkReceiveValue converts the float value with an unit specific algorithm.
     * @param   value value in float representation
     */
    fun getNetworkReceiveValue(value: Float) : Float

    /**
     * getNetworkSendValue converts the float value with an unit specific algorithm.
     * @param   normalized value in float representation
     */
    fun getNetworkSendValue(normalized: Float) : Float

    /**
     * getLabel converts the float value with an unit specific algorithm.
     * @param   normalized value in float representation
     */
    fun getLabel(normalized: Float) : String?

    /**
     * getLabelWithoutRound converts the float value with an unit specific algorithm.
     * @param   normalized value in float representation
     */
    fun getLabelWithoutRound(normalized: Float) : String?
    {
        // By default there is no unrounded label. Callers get null unless a converter overrides
        // this.
        return null
    }

}
