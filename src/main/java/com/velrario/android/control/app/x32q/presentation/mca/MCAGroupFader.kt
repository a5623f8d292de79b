/*
 * Draws a vertical fader in Compose and turns vertical drags into a value clamped to 0..1, which
 * it reports through onValueChange. The caller owns the value and passes it back as progress, and
 * progress alone places the thumb. A pointer-input modifier on a BoxWithConstraints handles the
 * gesture. A Canvas inside the box draws an outlined track, a band between minValue and maxValue,
 * optional red end markers and the thumb. The gesture and the drawing share the isDragging state,
 * and while it is true a label from the view model's console converter is drawn beside the thumb.
 */
package com.velrario.android.control.app.x32q.presentation.mca

import android.content.res.Configuration
import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velrario.android.control.app.x32q.presentation.main.MajorViewModel
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Composable fader whose progress, minValue and maxValue are all read on a 0..1 scale, with 1 at
 * the top; model defaults to the Hilt-provided MajorViewModel and supplies the label converter.
 */
@Composable
fun MCAGroupFader(
    modifier: Modifier = Modifier,
    progress: Float,
    minValue: Float,
    maxValue: Float,
    onValueChange: (Float) -> Unit,
    model: MajorViewModel = hiltViewModel(),
    showTopRedIndicator: Boolean,
    showBottomRedIndicator: Boolean,
    isEnabled: Boolean = false,
) {

    // Written only by the drag callbacks and read inside the draw lambda, so starting or ending a
    // drag redraws the canvas with or without the value label.
    var isDragging by remember { mutableStateOf(false) }
    val accentColor = Color.Blue
    val trackColor = Color.Black
    val minMaxColor = Color(0xFF677CF1)
    val outlineColor = Color(0xFF333333)
    // Collected so the draw code can reach the console converter each time it draws a label.
    val state by model.state.collectAsState()
    val onEvent = remember(model) { model::onEvent }
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    // The thumb is drawn 90 dp wide in landscape and 65 dp wide in portrait; its height stays 34
    // dp either way.
    val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    val thumbWidth = if (isPortrait) 65.dp else 90.dp
    val trackWidth = 5.dp
    val thumbHeight = 34.dp

    // The gesture is built once and reads the latest progress and onValueChange through these
    // holders, so a drag is not restarted when the parent passes the new value back.
    val currentProgress by rememberUpdatedState(progress)
    val currentOnValueChange by rememberUpdatedState(onValueChange)
    // Remembered with no keys and keyed on Unit, so the pointer-input coroutine is created once
    // and lives as long as the composable, which is why it reads the value and callback through
    // the updated-state holders.
    val dragGesture = remember {
        Modifier.pointerInput(Unit) {
            // Local copy accumulated across drag events; each drag starts it from the latest
            // external progress.
            var dragProgress = currentProgress
            // Dragging up gives a negative dragAmount, which raises the value; for example a 400
            // px tall box dragged up 40 px adds 0.1, and the sum is clamped to 0..1 before the
            // callback receives it.
            detectVerticalDragGestures(
                onDragStart = {
                    dragProgress = currentProgress
                    isDragging = true
                },
                onDragEnd = {
                    isDragging = false
                },
                onDragCancel = {
                    isDragging = false
                },
                onVerticalDrag = { _, dragAmount ->
                    val delta = dragAmount / size.height
                    dragProgress = (dragProgress + (-delta)).coerceIn(0f, 1f)

                    currentOnValueChange(dragProgress)
                }
            )
        }
    }

    BoxWithConstraints(
        modifier = modifier
            .then(dragGesture)
    ) {
        val heightPx = with(density) { maxHeight.toPx() }

        // The thumb centre runs from thumbHeight/2 at progress 1 to height - thumbHeight/2 at
        // progress 0; with height 400 px, thumb 100 px and progress 0.25, usable height is 300 and
        // the centre is 300*0.75 + 50 = 275 px.
        val drawContentScope: DrawScope.() -> Unit = {
            val centerX = size.width / 2
            val trackWidthPx = trackWidth.toPx()
            val outlineMargin = 4.dp.toPx()
            val outlineThickness = trackWidthPx + outlineMargin * 2
            val thumbHeightPx = thumbHeight.toPx()
            val usableHeightPx = size.height - thumbHeightPx
            val stripCenter = usableHeightPx * (1f - progress) + thumbHeightPx / 2

            drawRoundRect(
                color = outlineColor,
                topLeft = Offset(centerX - outlineThickness / 2, 0f),
                size = Size(outlineThickness, size.height),
                cornerRadius = CornerRadius(outlineThickness / 2, outlineThickness / 2)
            )

            drawRoundRect(
                color = trackColor,
                topLeft = Offset(centerX - trackWidthPx / 2, outlineMargin),
                size = Size(trackWidthPx, usableHeightPx),
                cornerRadius = CornerRadius(trackWidthPx / 2, trackWidthPx / 2)
            )

            // Maps a normalized value to its y position on the track.
            fun dbToY(v: Float): Float {
                // Values outside 0..1 pin to the track ends. With a 12 px margin and 300 px usable
                // height, 0.8 maps to 12 + 0.2*300 = 72 px.
                val norm = v.coerceIn(0f, 1f)
                // The offset here is outlineMargin, unlike the thumb's thumbHeight/2, so band
                // edges and thumb centre use different origins.
                return outlineMargin + ((1f - norm) * usableHeightPx)
            }

            val yMax = dbToY(maxValue)
            val yMin = dbToY(minValue)
            val minMaxTop = yMax
            val minMaxHeight = (yMin - yMax).coerceAtLeast(2f)
            drawRoundRect(
                color = minMaxColor,
                topLeft = Offset(centerX - trackWidthPx / 2, minMaxTop),
                size = Size(trackWidthPx, minMaxHeight),
                cornerRadius = CornerRadius(trackWidthPx / 2, trackWidthPx / 2)
            )

            val cornerRadius = CornerRadius(trackWidthPx / 2, trackWidthPx / 2)
            val indicatorSize = Size(trackWidthPx, trackWidthPx)
            val topIndicatorY = outlineMargin
            val bottomIndicatorY = outlineMargin + usableHeightPx - trackWidthPx

            if (showTopRedIndicator) {
                // A square the width of the track, sitting at the very top of the black track.
                drawRoundRect(
                    color = Color.Red,
                    topLeft = Offset(centerX - trackWidthPx / 2, topIndicatorY),
                    size = indicatorSize,
                    cornerRadius = cornerRadius
                )
            }
            if (showBottomRedIndicator) {
                // Placed at outlineMargin + usableHeightPx - trackWidthPx, so its bottom edge
                // matches the bottom of the black track.
                drawRoundRect(
                    color = Color.Red,
                    topLeft = Offset(centerX - trackWidthPx / 2, bottomIndicatorY),
                    size = indicatorSize,
                    cornerRadius = cornerRadius
                )
            }

            val thumbTop = stripCenter - thumbHeightPx / 2
            val thumbLeft = centerX - thumbWidth.toPx() / 2

            drawRoundRect(
                color = Color.LightGray,
                topLeft = Offset(thumbLeft, thumbTop),
                size = Size(thumbWidth.toPx(), thumbHeightPx),
                cornerRadius = CornerRadius(4.dp.toPx(), 4.dp.toPx())
            )

            val stripHeight = 2.dp.toPx()
            drawRoundRect(
                color = Color.Black,
                topLeft = Offset(thumbLeft, stripCenter - stripHeight / 2),
                size = Size(thumbWidth.toPx(), stripHeight),
                cornerRadius = CornerRadius(1.dp.toPx(), 1.dp.toPx())
            )

            if (isDragging) {
                // The label is computed from progress on every frame during a drag, and falls back
                // to an empty label when the console, converter or dB converter is null.
                val label =
                    state.console?.converter?.dBConverter?.getLabel(progress) ?: ""
                val labelPadding = 16.dp.toPx()

                // A framework Paint is needed because text is drawn on the native canvas, and
                // centre alignment makes the x passed to drawText the middle of the text.
                val paint = androidx.compose.ui.graphics.Paint().asFrameworkPaint().apply {
                    isAntiAlias = true
                    textSize = 12.sp.toPx()
                    color = Color.Black.toArgb()
                    textAlign = Paint.Align.CENTER
                }

                val textWidth = paint.measureText(label)
                val fm = paint.fontMetrics
                // ascent is negative, so descent - ascent gives the full line height used to size
                // the background.
                val textHeight = fm.descent - fm.ascent

                val bgPadX = 10.dp.toPx()
                val bgWidth = textWidth + bgPadX * 2
                val bgHeight = textHeight + 10.dp.toPx()

                val bgLeft = centerX - bgWidth / 2f
                // Label goes above the thumb, or below it when there is no room above.
                val bgTop = if (thumbTop - labelPadding - bgHeight >= 0f) {
                    thumbTop - labelPadding - bgHeight
                } else {
                    // Used when the space above is too small, for example thumbTop 20, padding 48
                    // and background 40 give -68. The label then starts labelPadding below the
                    // thumb's bottom edge.
                    stripCenter + thumbHeightPx / 2 + labelPadding
                }

                drawRoundRect(
                    color = Color.White.copy(alpha = 0.75f),
                    topLeft = Offset(bgLeft, bgTop),
                    size = Size(bgWidth, bgHeight),
                    cornerRadius = CornerRadius(6.dp.toPx(), 6.dp.toPx())
                )

                // drawText takes a baseline y, so a quarter of the text height is added to the
                // background's centre to bring the glyphs roughly into the middle of it.
                drawIntoCanvas { canvas ->
                    canvas.nativeCanvas.drawText(
                        label,
                        centerX,
                        bgTop + bgHeight / 2f + (textHeight / 4f),
                        paint
                    )
                }
            }
        }

        // Fills the box, and its draw lambda reads progress, isDragging and the view-model state,
        // so a change to any of them redraws the fader.
        Canvas(
            modifier = Modifier.fillMaxSize(),
            onDraw = drawContentScope
        )
    }
}
