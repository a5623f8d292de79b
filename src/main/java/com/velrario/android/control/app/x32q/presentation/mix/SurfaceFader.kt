package com.velrario.android.control.app.x32q.presentation.mix

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velrario.android.control.app.x32q.data.network.console.x32.converter.DecibelConverter

@Composable
fun SurfaceFader(
    modifier: Modifier = Modifier,
    value: Float = 0.5f, // 0.0 to 1.0
    onValueChange: (Float) -> Unit,
    label: String = "",
    fineControl: Boolean = false,
    range: Pair<Float, Float>? = null // Optional range for highlight (e.g. 0.0f to 0.5f)
) {
    // levels and labels pair by index, and index 2 (0.75, "0") is the line drawn bold and white.
    val levels = listOf(1.0f, 0.875f, 0.75f, 0.625f, 0.5f, 0.375f, 0.25f, 0.125f)
    val labels = listOf("10", "5", "0", "-5", "-10", "-20", "-30", "-50")

    // Internal state tracking the current value
    var internalValue by remember { mutableStateOf(value.coerceIn(0f, 1f)) }
    // Follows the caller's value when it changes, e.g. a remote change or a reset.
    LaunchedEffect(value) { internalValue = value.coerceIn(0f, 1f) }

    val sensitivity = if (fineControl) 0.7f else 1.0f
    val labelTextSize = 12.sp

    Box(
        modifier = modifier
            .width(60.dp)
            .aspectRatio(0.25f)
            .background(Color.Transparent)
            .pointerInput(sensitivity) {
                // Drags move the knob; a new value argument moves it too (see above).
                detectDragGestures { change, dragAmount ->
                    change.consume()
                    val totalHeight = size.height.toFloat()
                    // The same track as the drawing below: the height less one knob height.
                    val effectiveTrackLen = totalHeight - size.width * 1.667f
                    // Dragging up gives a negative dy, so the sign flips to raise the value. With
                    // a height of 800 px and a width of 200 px the track is about 467 px, so a
                    // 46.7 px upward drag adds 0.1, or 0.07 with fine control.
                    val delta = -(dragAmount.y / effectiveTrackLen) * sensitivity
                    internalValue = (internalValue + delta).coerceIn(0f, 1f)
                    onValueChange(internalValue)
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val totalWidth = size.width
            val totalHeight = size.height

            // The knob height scales with the canvas width: 100 px wide gives about 167 px tall,
            // with its centre kept at least 83 px from either edge.
            val knobHeight = totalWidth * 1.667f
            val knobRadius = knobHeight / 2

            // Track length available for the knob centre
            val effectiveTrackLen = totalHeight - knobHeight

            // Function to map value (0..1) to Y position
            fun getYPos(v: Float): Float {
                // 1.0 (top level) is at knobRadius
                // 0.0 (bottom level) is at totalHeight - knobRadius
                return (1.0f - v) * effectiveTrackLen + knobRadius
            }

            // 1. Draw Scale Lines
            levels.forEachIndexed { index, v ->
                val yCenter = getYPos(v)
                val lineWidth = if (index == 2) 3f else 1.5f // Highlight 0dB
                val lineColor = if (index == 2) Color.White else Color.Gray

                drawLine(
                    color = lineColor,
                    start = Offset(totalWidth * 0.1f, yCenter),
                    end = Offset(totalWidth * 0.9f, yCenter),
                    strokeWidth = lineWidth
                )
            }

            // 2. Background Track (Inset Groove)
            val trackWidth = 8f
            val trackX = (totalWidth / 2) - (trackWidth / 2)

            // Draw the "groove" where lines are visible
            drawRect(
                color = Color.DarkGray,
                topLeft = Offset(trackX, getYPos(1.0f)),
                size = androidx.compose.ui.geometry.Size(trackWidth, effectiveTrackLen)
            )

            // Highlight range if provided
            range?.let { (start, end) ->
                val startY = getYPos(end.coerceIn(0f, 1f))
                // The larger range bound sits higher, so it gives the top Y. A start above end
                // gives a negative rectangle height.
                val endY = getYPos(start.coerceIn(0f, 1f))
                drawRect(
                    color = Color.Cyan.copy(alpha = 0.3f),
                    topLeft = Offset(trackX, startY),
                    size = androidx.compose.ui.geometry.Size(trackWidth, endY - startY)
                )
            }

            // 3. The Knob
            val knobY = getYPos(internalValue)
            val knobWidth = 40f
            val knobX = (totalWidth / 2) - (knobWidth / 2)

            // The knob is centred on knobY, so its top is one radius above.
            drawRoundRect(
                color = Color.Blue,
                topLeft = Offset(knobX, knobY - knobRadius),
                size = androidx.compose.ui.geometry.Size(knobWidth, knobHeight),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(8f, 8f)
            )

            // Formatted knob value (not drawn)
            val dbValue = formatValueAsDb(internalValue)
        }
    }
}

fun formatValueAsDb(value: Float): String {
    // Follows the fader law of the scale's marks (0.75 gives 0, 0.25 gives -30). toInt truncates
    // toward zero. At or beyond the ends, and below -50, the result is pinned to 10 or -50.
    val db = if (value >= 1f) 10 else if (value <= 0f) -50 else
        DecibelConverter().getValue(value).toInt().coerceAtLeast(-50)
    return "${db} dB"
}

@Preview(showBackground = true)
@Composable
fun SurfaceFaderPreview() {
    var value by remember { mutableStateOf(0.5f) }
    SurfaceFader(
        value = value,
        onValueChange = { value = it },
        label = "GAIN",
        fineControl = false,
        range = 0.2f to 0.8f
    )
}
