package com.velrario.android.control.app.x32q.presentation.mix

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color

private const val SEGMENTS = 20
private const val MIN_DB = -60f

/**
 * A meter of LED segments for a level in dB (-60 dB and below dark, 0 dB all lit): green, then
 * yellow from -12 dB, red from -3 dB.
 */
@Composable
fun LedVolumeMeter(level: Float, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier.fillMaxHeight()) {
        // Fraction of the -60..0 dB range, scaled to 20 segments. For example, -30 dB lights 10
        // segments. Anything above 0 dB is clamped to 20, and anything below -60 dB to 0.
        val lit = ((level - MIN_DB) / -MIN_DB * SEGMENTS).toInt().coerceIn(0, SEGMENTS)
        val step = size.height / SEGMENTS
        for (i in 0 until SEGMENTS) {
            // Top dB of segment i: -60 + 3·(i+1). Segment 0 tops at -57 and segment 19 at 0. So
            // only segment 19 is red, segments 16–18 are yellow, and segments 0–15 are green.
            val db = MIN_DB - MIN_DB * (i + 1) / SEGMENTS
            val color = when {
                i >= lit -> Color(0xFF2A2A2A)
                db > -3f -> Color.Red
                db > -12f -> Color.Yellow
                else -> Color.Green
            }
            // Segment 0 sits at the bottom. The 1 px offset and the 2 px shorter height leave a
            // gap between segments.
            drawRect(color, Offset(0f, size.height - (i + 1) * step + 1f), Size(size.width, step - 2f))
        }
    }
}

/** Two LedVolumeMeters side by side, left and right. */
@Composable
fun LedVolumeMeterStereo(level1: Float, level2: Float, modifier: Modifier = Modifier) {
    Row(modifier = modifier) {
        // Equal weights split the row in half, whatever the levels.
        LedVolumeMeter(level1, Modifier.weight(1f).fillMaxSize())
        LedVolumeMeter(level2, Modifier.weight(1f).fillMaxSize())
    }
}
