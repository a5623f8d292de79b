package com.velrario.android.control.app.x32q.data.network.console

/**
 * Shows the Colors which are available in the UI.
 */
object UIColors {
    /**
     * ARGB values with alpha FF (fully opaque). They exceed Int.MAX_VALUE, so Kotlin types them as
     * Long.
     */
    const val ChannelRed = 0xFFDC1515
    const val ChannelGreen = 0xFF35C518
    const val ChannelYellow = 0xFFD2CB1B
    const val ChannelBlue = 0xFF385BF1
    const val ChannelMagenta = 0xFFD816E4
    const val ChannelCyan = 0xFF16C7ED
    const val ChannelWhite = 0xFFFFFFFF
    const val ChannelBlack = 0xFF000000
}
