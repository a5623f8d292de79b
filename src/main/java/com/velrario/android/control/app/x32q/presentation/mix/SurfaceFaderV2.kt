/*
 * A vertical fader control that draws a dB scale, a track, a fill and a thumb on a Canvas, and
 * turns vertical drags into new levels between 0 and 1 passed to onValueChange. The shown position
 * comes from either the channel's fader flow or a send level flow. The control never writes that
 * value itself, so the thumb only moves once the callback's effect reaches the flow. The gesture
 * loop and the Canvas share isDragging, which shows a dB label next to the thumb while a vertical
 * drag is active.
 */
package com.velrario.android.control.app.x32q.presentation.mix

import android.content.res.Configuration
import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velrario.android.control.app.x32q.Utils
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel
import com.velrario.android.control.app.x32q.presentation.main.MajorViewModel
import kotlin.math.abs

/**
 * isFader chooses between the channel fader and the send picked by sendIndex. compact scales drag
 * sensitivity, and trackBorderColor fills the pill-shaped container behind the track.
 */
@Composable
fun SurfaceFaderV2(
    modifier: Modifier = Modifier,
    channel: BaseChannel,
    sendIndex: Int,
    isFader: Boolean,
    reserved: Color,
    compact: Boolean = false,
    model: MajorViewModel = hiltViewModel(),
    onValueChange: (Float) -> Unit,
    trackBorderColor: Color,
) {
    // Collecting the model state makes the control recompose when the console appears or changes,
    // so the send adapters are looked up again.
    val state = model.state.collectAsState()
    val event = remember(model) { model::onEvent }
    // This is null while no console is loaded or no adapter exists for this channel and send
    // index.
    val sendAdapters = state.value.console?.getSendAdapters(channel, sendIndex)
    // The displayed position comes from the fader or send level flow. When the console or adapter
    // is absent, a fixed 0 is shown and drags start from 0 until it appears.
    val value = if (!isFader) sendAdapters?.level?.valueFlow?.collectAsState() ?: remember { mutableFloatStateOf(0f) }
    else channel.fader?.valueFlow?.collectAsState() ?: remember { mutableFloatStateOf(0f) }
    // Set only by the gesture loop and read only by the Canvas to decide whether to draw the level
    // label.
    val isDragging = remember { mutableStateOf(false) }
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    // These are positions on the 0..1 scale. Index 2 is drawn as the bright, thicker line, and on
    // non-tablets it is the only mark drawn.
    val markList =
        listOf(1f, 0.875f, 0.75f, 0.625f, 0.5f, 0.375f, 0.25f, 0.125f) // 10, 5, 0, -5, -10, -20, -30, -50
    val dbList = listOf("10", "5", "0", "-5", "-10", "-20", "-30", "-50")

    // Define UI parameters
    val thumbHeight =
        if (Utils.isTablet()) 60.dp else if (isPortrait) 40.dp else 35.dp
    val trackWidth = 5.dp
    val trackColor = Color.Black
    val selectedTrackColor = Color.White
    val thumbWidth = if (Utils.isTablet()) 40.dp else if (isPortrait) 30.dp else 25.dp
    // Tablets draw every mark in markList; other devices draw only the index 2 line.
    val fullMeter: Boolean = Utils.isTablet()

    // Drag deltas are multiplied by this factor. On a 400px-tall control, a 100px upward drag adds
    // 0.25 normally, or 0.175 when compact.
    val mouseRatio = if (compact) 0.7f else 1f
    val density = LocalDensity.current

    BoxWithConstraints(
        modifier = modifier
            .pointerInput(mouseRatio) {
                detectTapGestures(
                    onDoubleTap = { },
                )
            }
            .pointerInput(mouseRatio, value) {
                awaitPointerEventScope {
                    // Each pass handles one touch, from the first down until release or until the
                    // drag is rejected as horizontal.
                    while (true) {
                        // reset the drag state
                        var dragDistanceY = 0f
                        var dragDistanceX = 0f
                        var dragActive = false

                        // Wait for the first touch down event
                        var change = awaitFirstDown(requireUnconsumed = false)
                        while (change.pressed) {
                            val event = awaitPointerEvent()
                            // With no change in the event there is nothing to track, so the
                            // gesture ends.
                            change = event.changes.firstOrNull() ?: break
                            // The totals are used only to lock the direction. After that, only
                            // each event's own movement changes the value.
                            dragDistanceX += change.positionChange().x
                            dragDistanceY += change.positionChange().y
                            // If we have not determined the direction yet, check thresholds.
                            if (!dragActive) {
                                // Whichever axis first passes 10px while being larger than the
                                // other wins. For example, dx 4 and dy -12 starts a drag, while dx
                                // 15 and dy 3 abandons the touch.
                                if (abs(dragDistanceY) > 10.0f && abs(dragDistanceY) > abs(dragDistanceX)) {
                                    isDragging.value = true
                                    dragActive = true
                                } else if (abs(dragDistanceX) > 10.0f && abs(dragDistanceX) > abs(dragDistanceY)) {
                                    // If horizontal drag exceeds the threshold first, break out (ignore drag)
                                    break
                                }
                            }
                            // Only the current event's movement is applied, including on the event
                            // that activates the drag. Movement before activation, up to about
                            // 10px, is never added to the level.
                            if (dragActive) {
                                // Compute drag delta ratio
                                val deltaY = (-change.positionChange().y / size.height) * mouseRatio
                                // Update value with the drag delta and consume the change.
                                onValueChange((value.value + deltaY).coerceIn(0f, 1f))
                                // Consuming the change keeps parent scroll or gesture handlers
                                // from also acting on a vertical drag.
                                change.consume()
                            }
                        }
                        // Pointer released: reset drag flag
                        isDragging.value = false
                    }
                }
            }
    ) {
        val maxHeightPx = with(density) { maxHeight.toPx() }
        val adjustedAreaHeight = value.value

        // The Canvas reads value and isDragging, so it redraws on every level change and whenever
        // a drag starts or ends.
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Compute basic dimensions every time Canvas is redrawn
            val centerX = size.width / 2f
            // The track is this wide, and the border container adds 4dp padding on each side.
            val trackWidthPx = trackWidth.toPx()
            val trackPadding = 4.dp.toPx()
            val totalTrackWidth = trackWidthPx + trackPadding * 2
            // The track fills the canvas less the thumb height in pixels.
            val trackHeight = this.size.height - thumbHeight.toPx()

            // Define the top position of the track
            val trackTop = trackPadding
            // Compute the thumb's top position
            val thumbTop = trackPadding + (1f - value.value) * trackHeight
            val thumbHeightPx = thumbHeight.toPx()
            // The thumb center runs from thumbHeightPx / 2 at level 1 to trackHeight +
            // thumbHeightPx / 2 at level 0, so the whole thumb stays inside the canvas. With a
            // 300px canvas and a 40px thumb, trackHeight is 260, and level 0.75 puts the center at
            // 65 + 20 = 85.
            val thumbCenterY = (1f - value.value) * trackHeight + thumbHeightPx / 2

            // Marks use the same formula as the thumb center, so the thumb's center line sits on a
            // mark when the level equals that mark's value.
            markList.forEachIndexed { index, markValue ->
                if (fullMeter) {
                    val pointY = (1f - markValue) * trackHeight + thumbHeightPx / 2
                    drawLine(
                        color = if (index == 2) Color.White else Color.Gray,
                        start = Offset(size.width * 0.1f, pointY),
                        end = Offset(size.width * 0.9f, pointY),
                        strokeWidth = if (index == 2) 3f else 1.5f,
                    )
                } else if (index == 2) {
                    // Only index 2 reaches this branch, so it always draws white at 3f.
                    val pointY = (1f - markValue) * trackHeight + thumbHeightPx / 2
                    drawLine(
                        color = if (index == 2) Color.White else Color.Gray,
                        start = Offset(size.width * 0.1f, pointY),
                        end = Offset(size.width * 0.9f, pointY),
                        strokeWidth = if (index == 2) 3f else 1.5f,
                    )
                }
            }

            // Draw the container for the slide
            val halfTotalTrackWidth = totalTrackWidth / 2f
            // The container starts at the canvas top and spans the track plus padding above and
            // below. A corner radius of half its width gives it rounded ends.
            drawRoundRect(
                color = trackBorderColor,
                topLeft = Offset(centerX - halfTotalTrackWidth, 0f),
                size = Size(totalTrackWidth, trackHeight + trackPadding * 2),
                cornerRadius = CornerRadius(halfTotalTrackWidth, halfTotalTrackWidth)
            )

            // Draw the background track
            val trackRadius = trackWidthPx / 2
            // The track is inset by trackPadding, matching the container's padding.
            drawRoundRect(
                color = trackColor,
                topLeft = Offset(centerX - trackWidthPx / 2, trackTop),
                size = Size(trackWidthPx, trackHeight),
                cornerRadius = CornerRadius(trackRadius, trackRadius)
            )

            // Draw the selected portion of the track
            val selectedTrackHeight = trackTop + trackHeight - thumbTop
            drawRoundRect(
                color = selectedTrackColor,
                topLeft = Offset(centerX - trackWidthPx / 2, thumbTop),
                size = Size(trackWidthPx, selectedTrackHeight),
                cornerRadius = CornerRadius(trackRadius, trackRadius)
            )

            // Draw the thumb
            drawRoundRect(
                color = Color.LightGray,
                topLeft = Offset(centerX - thumbWidth.toPx() / 2, thumbCenterY - thumbHeightPx / 2),
                size = Size(thumbWidth.toPx(), thumbHeightPx),
                cornerRadius = CornerRadius(2.dp.toPx(), 2.dp.toPx())
            )
            // Draw the center line of the thumb
            drawRoundRect(
                color = Color.Black,
                topLeft = Offset(centerX - thumbWidth.toPx() / 2, thumbCenterY - 2.dp.toPx() / 2),
                size = Size(thumbWidth.toPx(), 2.dp.toPx()),
                cornerRadius = CornerRadius(1.dp.toPx(), 1.dp.toPx())
            )

            // The label is drawn only while a vertical drag is active, not during taps or rejected
            // horizontal moves.
            if (isDragging.value) {
                // With no console or converter the text is empty, and the background box is still
                // drawn at its padding size.
                val text = state.value.console?.converter?.dBConverter?.getLabel(value.value) ?: ""

                // Fixed vertical padding for label spacing.
                val padding = 16.dp.toPx()

                // Prepare text metrics
                val paint = androidx.compose.ui.graphics.Paint().asFrameworkPaint().apply {
                    isAntiAlias = true
                    textSize = 12.sp.toPx()
                    color = android.graphics.Color.BLACK
                    // With CENTER alignment, the x given to drawText is the text's horizontal
                    // middle, so centerX centers the text over the thumb.
                    textAlign = Paint.Align.CENTER
                }
                val textWidth = paint.measureText(text)
                val metrics = paint.fontMetrics
                // Ascent is negative in font metrics, so this difference is the full line height.
                val textHeight = metrics.descent - metrics.ascent

                // Add some padding around text
                val textPadding = 10.dp.toPx()
                val backgroundWidth = textWidth + textPadding * 2
                // Width gets padding on both sides, while height gets one textPadding in total,
                // split as half above and half below.
                val backgroundHeight = textHeight + textPadding

                // Decide where to place the label: above or below the thumb.
                val space = padding
                val topPosUp = thumbCenterY - (thumbHeight.toPx() / 2) - space - backgroundHeight
                val topPosDown = thumbCenterY + (thumbHeight.toPx() / 2) + space
                // The label goes above the thumb unless its top would fall above the canvas top.
                // For example, with the thumb center at 30 and a 40px thumb, topPosUp is negative,
                // so the box is placed at 30 + 20 + 16 = 66.
                val boxTop = if (topPosUp < 0f) topPosDown else topPosUp

                val cornerRadius = 6.dp.toPx()

                // Draw the semi-transparent rounded rectangle background for the label.
                drawRoundRect(
                    color = Color.White.copy(alpha = 0.75f),
                    topLeft = Offset(centerX - backgroundWidth / 2, boxTop),
                    size = Size(backgroundWidth, backgroundHeight),
                    cornerRadius = CornerRadius(cornerRadius, cornerRadius)
                )

                // Draw the text label, centered within the background rectangle.
                drawIntoCanvas { canvas ->
                    val textYPos = boxTop + backgroundHeight / 2 + (textHeight / 4)
                    // The baseline sits a quarter of the text height below the box center, which
                    // roughly centers the glyphs vertically in the box.
                    canvas.nativeCanvas.drawText(
                        text,
                        centerX,
                        textYPos,
                        paint
                    )
                }
            }
        }
    }
}
