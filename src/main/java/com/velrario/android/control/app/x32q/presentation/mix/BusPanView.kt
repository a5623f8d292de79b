/*
 * Draws a horizontal pan control and turns horizontal drags into pan values. The caller owns a
 * value in 0..1, which the control holds as positionX in -1..1, with 0 at the center. Each drag
 * step updates positionX, converts it back to 0..1 and reports it through onPanValueChanged,
 * between onPanStart and onPanStop calls. A new panValue from the caller overwrites positionX. The
 * Canvas draws a bar from the center to the position, zero-position triangles, a center line and a
 * marker.
 */
package com.velrario.android.control.app.x32q.presentation.mix

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.input.pointer.pointerInput
import kotlin.math.abs

@Composable
fun BusPanView(
    modifier: Modifier = Modifier,
    panValue: Float,
    onPanValueChanged: (Float) -> Unit,
    onTap: () -> Unit,
    onPanStart: () -> Unit,
    onPanStop: () -> Unit,
    disabled: Boolean = false,
    borderColor: Color,
    fillColor: Color,
    panColor: Color,
    label: String = ""
) {
    // Range of positionX; its width of 2 also scales drag distance into position change.
    val minPanValue : Float = -1f
    val maxPanValue : Float = 1f

    // Maps 0..1 onto -1..1, so 0.75 becomes 0.5 and 0 becomes -1.
    val positionX = remember {
        mutableStateOf((panValue - 0.5f) * 2f)
    }

    // Runs again on each new panValue, so a value from the caller replaces the position; while the
    // caller passes the same value, positionX keeps what the drag set.
    LaunchedEffect(key1 = panValue) {
        positionX.value = (panValue - 0.5f) * 2f
    }

    val isPanning = remember { mutableStateOf(false) }
    // The gesture handlers below start once; they call the latest callbacks through these holders.
    val currentOnTap by rememberUpdatedState(onTap)
    val currentOnPanStart by rememberUpdatedState(onPanStart)
    val currentOnPanStop by rememberUpdatedState(onPanStop)
    val currentOnPanValueChanged by rememberUpdatedState(onPanValueChanged)

    // This component is always enabled

        Box(
            modifier = modifier.then(
                Modifier
                    .pointerInput(Unit) {
                        // Because onDoubleTap is supplied, onTap only fires after the double-tap
                        // timeout has passed, and a double tap reaches neither callback.
                        detectTapGestures(onDoubleTap = {}, onTap = {
                            currentOnTap()
                        })
                    }
                    .pointerInput(Unit) {
                        // Cancel also reports stop, so every onPanStart is followed by one
                        // onPanStop.
                        detectDragGestures(
                            onDragStart = {
                                isPanning.value = true
                                currentOnPanStart()
                            },
                            onDragEnd = {
                                isPanning.value = false
                                currentOnPanStop()
                            },
                            onDragCancel = {
                                isPanning.value = false
                                currentOnPanStop()
                            }
                        ) { change, dragAmount ->
                            positionX.value = (positionX.value + (dragAmount.x)/size.width*(maxPanValue-minPanValue))
                                .coerceIn(minPanValue, maxPanValue)

                            // On a 200 px wide control, a 50 px drag adds 50 / 200 * 2 = 0.5,
                            // moving 0 to 0.5, which is reported as 0.75. A drag across the full
                            // width covers the whole range, and clamping stops it at either end.
                            val panValueNew = (positionX.value / 2 + 0.5f).coerceIn(0f, 1f)
                            currentOnPanValueChanged(panValueNew)
                        }
                    }
            )
        ) {
            // Draw the pan slider element
            Canvas(modifier = Modifier.fillMaxSize()) {
                val w = size.width
                val h = size.height
                // All margins derive from height; for h = 70 and w = 200, inset is 10, halfInset
                // 5, innerRight 190, innerBottom 65, innerWidth 180 and innerHeight 55.
                val halfInset = h / 7 / 2
                val halfWidth = w / 2
                val innerBottom = h - halfInset
                val inset = h / 7
                val innerRight = w - h / 7
                val innerWidth = innerRight - inset
                val innerHeight = innerBottom - inset

                drawRect(
                    color = fillColor,
                    topLeft = Offset(inset, inset),
                    size = Size(innerWidth, innerHeight)
                )
                // Paints the half on the side of the position again; at exactly 0 neither half is
                // painted a second time.
                if (positionX.value < 0f) {
                    drawRect(
                        color = fillColor,
                        topLeft = Offset(inset, inset),
                        size = Size(halfWidth - h / 7, innerHeight)
                    )
                } else if (positionX.value > 0f) {
                    drawRect(
                        color = fillColor,
                        topLeft = Offset(halfWidth, inset),
                        size = Size(innerRight - halfWidth, innerHeight)
                    )
                }

                // Width of the scale from the center, proportional to the pan amount
                val scaleWidth = innerWidth / 2 * abs(positionX.value)
                // The bar grows outward from the center: with innerWidth 180, halfWidth 100 and
                // positionX -0.5, it spans 55 to 100.
                val scaleStart: Float = if (positionX.value < 0f) halfWidth - scaleWidth else halfWidth
                val scaleEnd: Float = if (positionX.value < 0f) halfWidth else halfWidth + scaleWidth

                // Scale
                drawRect(
                    color = borderColor,
                    topLeft = Offset(scaleStart, inset),
                    size = Size(scaleEnd - scaleStart, innerHeight)
                )

                // Triangles indicating zero position
                val path = Path()
                // The base sits 1 px below the inner area, and the apex points up to 2 * inset
                // above innerBottom at the center.
                path.moveTo(inset, innerBottom + 1f)
                path.lineTo(innerRight, innerBottom + 1f)
                path.lineTo(halfWidth, innerBottom - 2 * inset)
                path.close()
                // inset - inset is 0, so this triangle starts at the left edge rather than at
                // the inset.
                path.moveTo(inset - inset, inset - 1)
                path.lineTo(innerRight, inset - 1)
                // The apex points down to 3 * inset from the top at the center.
                path.lineTo(halfWidth, 2 * inset + inset)
                path.close()
                drawPath(
                    path = path,
                    color = panColor
                )

                // Center line indicating zero position
                drawRect(
                    color = panColor,
                    topLeft = Offset(halfWidth - 2 * halfInset, inset),
                    size = Size(4 * halfInset, innerHeight)
                )

                // The marker sits on the outer end of the bar, so it follows the position. It is
                // inset wide and runs from halfInset down to the full height.
                val markerX: Float = if (positionX.value == 0f) halfWidth
                else if (positionX.value < 0f) scaleStart
                else scaleEnd

                // Draw the position marker
                drawRect(
                    color = borderColor.copy(alpha=0.7f),
                    topLeft = Offset(markerX - halfInset, inset - halfInset),
                    size = Size(2 * halfInset, innerHeight + 2 * halfInset)
                )
            }
        }
}
