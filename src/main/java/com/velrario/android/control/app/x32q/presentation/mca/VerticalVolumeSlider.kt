/*
 * Renders a mixer channel strip and the vertical faders it can use. MixerChannelStrip turns a
 * channel's config flows (name, color, icon) and its fader's GroupFloatAdapter flows (value,
 * min/max, limit flags) into local Compose state. It passes that state into MCAGroupFader and
 * sends fader changes back through the adapter's set. MCAVolumeSlider and VerticalVolumeSliderOld
 * are stateless sliders: they map a vertical drag to a 0..1 progress, report it through
 * onValueChange, and draw only the progress the caller passes back in. MixerChannelPreview
 * composes the strip with no channel, so every value comes from the fallbacks.
 */
package com.velrario.android.control.app.x32q.presentation.mca

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velrario.android.control.app.x32q.Utils
import com.velrario.android.control.app.x32q.data.network.console.adapters.groups.ExtremeFlags
import com.velrario.android.control.app.x32q.data.network.console.adapters.groups.GroupFloatAdapter
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseInternalMCA
import com.velrario.android.control.app.x32q.presentation.main.MajorViewModel
import kotlin.math.roundToInt

/**
 * Lays out a clickable header above the fader column. A null mca, or a fader that is not a
 * GroupFloatAdapter, leaves every value on its remembered default so the strip still renders.
 */
@Composable
fun MixerChannelStrip(
    modifier: Modifier = Modifier,
    mca: BaseInternalMCA?,
    onChannelClick: () -> Unit,
    model: MajorViewModel = hiltViewModel())
{
    val state = model.state.collectAsState()
    val event = remember(model) { model::onEvent }
    val groupFloat: GroupFloatAdapter? = mca?.fader as? GroupFloatAdapter
    // Each config field collects its valueFlow when present and otherwise uses a remembered
    // constant. The name falls back to the config's fallback text, or to an empty string when mca
    // itself is null.
    val mcaName = mca?.config?.name?.valueFlow?.collectAsState() ?: remember { mutableStateOf(mca?.config?.name?.fallback ?: "") }
    // When mca is null, the safe call yields null, and toString on null produces the text "null",
    // which is shown as the number.
    val mcaNr = mca?.number.toString()
    // Color and icon default to index 6 when no flow exists. Only the Utils lookups below
    // interpret the index.
    val mcaColor = mca?.config?.color?.valueFlow?.collectAsState() ?: remember { mutableStateOf(6) }
    val mcaIcon = mca?.config?.icon?.valueFlow?.collectAsState() ?: remember { mutableStateOf(6) }
    // Color codes above 9 select the inverted style: a black box with text tinted from the code
    // minus 10. For example, 13 gives a black background and text colored Utils.getMCAColor(3).
    val bIsTwoDigit = mcaColor.value > 9

    // These hold local copies of the adapter's flows, written only by the two effects below. They
    // start at 0 and an empty 0..0 range until the first emissions arrive.
    val faderValue = remember { mutableFloatStateOf(0f) }
    val minMaxValue = remember { mutableStateOf(GroupFloatAdapter.MinMax(0f, 0f)) }
    val overflow =
        groupFloat?.extremeIndicators?.collectAsState()
            ?: remember { mutableStateOf(ExtremeFlags(topLimitReached = false, bottomLimitReached = false)) }

    // Keyed on groupFloat, so switching to another adapter cancels the old collection. Resetting
    // to 0 first keeps the previous channel's value from showing until the new flow emits.
    LaunchedEffect(groupFloat) {
        faderValue.floatValue = 0f
        groupFloat?.valueFlow?.collect{ faderValue.floatValue = it }
    }
    // A collect call suspends until its flow completes, so the range gets its own coroutine and
    // can update alongside the value.
    LaunchedEffect(groupFloat) {
        groupFloat?.minMax?.collect { minMaxValue.value = it }
    }

    Column(
        modifier = modifier
            .background(Color.DarkGray)
            .fillMaxWidth()
            .fillMaxHeight(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.fillMaxWidth()
                .background(Color.Black)
                .clickable{
                    onChannelClick()
                }
        ){
            // The channel icon is only shown on tablets. Phones get just the number and name.
            if(Utils.isTablet()){
                val iconRes = Utils.getChannelIconRes(mcaIcon.value)
                Image(
                    painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(32.dp).padding(4.dp),
                    colorFilter = ColorFilter.tint(Color.White))
            }

            Text(
                text = mcaNr,
                modifier = Modifier,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )



            //setting background & border color
            val bgColor = if (bIsTwoDigit) Color.Black else Utils.getMCAColor(mcaColor.value)
            // Codes 7 and 17 force white text. For 17, bIsTwoDigit is true, so the box is black
            // and the text is white rather than Utils.getMCAColor(7). Any other code above 9 takes
            // the tinted branch, and the rest get black text on their own color.
            val textColor = when {
                mcaColor.value == 7 || mcaColor.value == 17 -> Color.White
                bIsTwoDigit -> Utils.getMCAColor(mcaColor.value - 10) //colored text on black background
                else -> Color.Black
            }
            // Only code 7 gets a visible border, 0.5dp wide and white. Every other code draws a
            // 0dp transparent border.
            val borderColor = if (mcaColor.value == 7) Color.White else Color.Transparent

            //Name within colored box
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally)
                    .padding(start = 1.dp, end = 1.dp, top = 4.dp, bottom = 0.dp)
                    .border(if (mcaColor.value == 7) 0.5.dp else 0.dp, borderColor)
                    .background(bgColor, RoundedCornerShape(0.dp)),
            ) {
                Text(
                    text = mcaName.value,
                    modifier = Modifier.fillMaxWidth(),
                    color = textColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
                )

            }
        }

        //fader
        Column(
            modifier = Modifier
                .background(Color.DarkGray)
                .fillMaxWidth()
                .fillMaxHeight(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // The fader receives the collected value, range and limit flags on each recomposition.
            // When groupFloat is null, the change callback does nothing, so drags are dropped.
            MCAGroupFader(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth()
                    .padding(20.dp),
                progress = faderValue.floatValue,
                minValue = minMaxValue.value.min,
                maxValue = minMaxValue.value.max,
                onValueChange = { newValue ->
                    groupFloat?.set(newValue, this)
                },
                showTopRedIndicator = overflow.value.topLimitReached,
                showBottomRedIndicator = overflow.value.bottomLimitReached)

        }
    }
}

/**
 * Keeps no value of its own: a drag only calls onValueChange, and the fill and thumb move once the
 * caller supplies a new progress.
 */
@Composable
fun MCAVolumeSlider(
    modifier: Modifier = Modifier,
    progress: Float, // 0.0f to 1.0f
    onValueChange: (Float) -> Unit
) {
    val trackWidth = 5.dp
    val thumbHeight = 34.dp
    val trackColor = Color.Black
    val progressColor = Color.Blue
    val trackBorderColor = Color(0xFF333333)
    // This flag is set by the drag start, end and cancel callbacks. It exists only to show the dB
    // popup while the finger is down.
    var isDragging by remember { mutableStateOf(false) }
    val density = LocalDensity.current

    BoxWithConstraints(
        modifier = modifier
            .pointerInput(Unit) {
                // The y position is measured from the top and inverted, with the ratio clamped
                // before subtracting. For a 400px height, y=100 gives 1 - 0.25 = 0.75, and a drag
                // above or below the box gives 1 or 0.
                detectVerticalDragGestures(
                    onDragStart = { isDragging = true },
                    onDragEnd = { isDragging = false },
                    onDragCancel = { isDragging = false },
                    onVerticalDrag = { change, _ ->
                        val newValue = 1f - (change.position.y / size.height).coerceIn(0f, 1f)
                        onValueChange(newValue)
                    }
                )
            }
    ) {
        // The thumb's center line sits at (1 - progress) of the full height. With 400px and
        // progress 0.75, thumbTop is 100px.
        val trackHeightPx = with(density) { maxHeight.toPx() }
        val thumbTop = trackHeightPx * (1f - progress)

        // Draw the fader track and progress
        Canvas(modifier = Modifier.fillMaxSize()) {
            val centerX = size.width / 2
            val trackWidthPx = trackWidth.toPx()
            // A 4dp border is kept at the top and bottom, so the fill maps onto the inner height
            // only. With a 400px height and a 10px border, the inner height is 380. Progress 0.5
            // puts the fill top at 10 + 190 = 200 with height 10 + 380 - 200 = 190, ending at the
            // inner bottom edge, 390.
            val borderWidthPx = 4.dp.toPx()
            val outerWidthPx = trackWidthPx + (borderWidthPx * 2)
            val innerHeightPx = size.height - (borderWidthPx * 2) // adjust height to account for top/bottom border
            val innerProgressTopPx = borderWidthPx + (1f - progress) * innerHeightPx

            // Draw outer border (Height of track stays the same)
            drawRoundRect(
                color = trackBorderColor,
                topLeft = Offset(centerX - outerWidthPx / 2, 0f),
                size = Size(outerWidthPx, size.height),
                cornerRadius = CornerRadius(outerWidthPx / 2, outerWidthPx / 2)
            )

            // Draw inner background with top and bottom padding
            drawRoundRect(
                color = trackColor,
                topLeft = Offset(centerX - trackWidthPx / 2, borderWidthPx),
                size = Size(trackWidthPx, innerHeightPx),
                cornerRadius = CornerRadius(trackWidthPx / 2, trackWidthPx / 2)
            )

            // Draw progress with same top and bottom padding (dynamic height)
            drawRoundRect(
                color = progressColor,
                topLeft = Offset(centerX - trackWidthPx / 2, innerProgressTopPx),
                size = Size(trackWidthPx, borderWidthPx + innerHeightPx - innerProgressTopPx),
                cornerRadius = CornerRadius(trackWidthPx / 2, trackWidthPx / 2)
            )
        }
        // Draw fader thumb
        Box(
        modifier = Modifier
        .offset {
            // Subtracting half the thumb height centers the thumb on thumbTop instead of hanging
            // it below. Because the fill uses the inner height, the two line up only
            // approximately.
            IntOffset(
                x = 0,
                y = thumbTop.roundToInt() - with(density) { (thumbHeight.toPx() / 2).roundToInt() }
            )
        }
        .align(Alignment.TopCenter)
        .size(width = 100.dp, height = thumbHeight)
        .background(Color.LightGray, shape = RoundedCornerShape(3.dp))
        ) {
            // Line in the center of the fader
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .height(2.dp) // thickness of the middle line
                    .background(Color.Black, shape = RoundedCornerShape(1.dp))
            )
        }

        // Popup while dragging
        if (isDragging) {
            // The popup sits at a fixed 100px above the box's top, not next to the thumb. It is
            // composed only while isDragging is true.
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset { IntOffset(0, -100) }
                    .padding(top = 0.dp)
                    .width(60.dp)
                    .background(Color.White, shape = RoundedCornerShape(6.dp))
                    .padding(vertical = 4.dp),
                contentAlignment = Alignment.Center
            ) {
                // Progress maps linearly onto -60..0 dB. For example, 0.75 gives (0.75 - 1) * 60 =
                // -15.0 dB, and 0 gives -60.0 dB.
                Text(
                    text = "%.1f dB".format((progress - 1f) * 60f),
                    color = Color.Black,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}


/**
 * Uses the same drag mapping and thumb centering as MCAVolumeSlider, but has no drag state or
 * popup, a wider 8dp track and a smaller thumb.
 */
@Composable
fun VerticalVolumeSliderOld(
    modifier: Modifier = Modifier,
    progress: Float, // 0.0f to 1.0f
    onValueChange: (Float) -> Unit
) {
    val trackWidth = 8.dp
    val thumbHeight = 24.dp
    val trackColor = Color.Black
    val progressColor = Color.Blue
    val thumbColor = Color.LightGray
    val density = LocalDensity.current

    BoxWithConstraints(
        modifier = modifier
            .pointerInput(Unit) {
                detectVerticalDragGestures(
                    onVerticalDrag = { change, _ ->
                        val newValue = 1f - (change.position.y / size.height).coerceIn(0f, 1f)
                        onValueChange(newValue)
                    }
                )
            }
    ) {
        val trackHeightPx = with(density) { maxHeight.toPx() }
        val thumbTop = trackHeightPx * (1f - progress)

        // Draw the fader track and progress
        Canvas(modifier = Modifier.fillMaxSize()) {
            val centerX = size.width / 2
            val strokeWidthPx = trackWidth.toPx()
            // The inner track is narrower by 2dp in total but spans the full height. The gray
            // outer rect therefore only shows at its sides.
            val innerPaddingPx = 2.dp.toPx() // Padding inside the border

            // Draw the outer border
            drawRoundRect(
                color = Color.Gray,
                topLeft = Offset(centerX - strokeWidthPx / 2, 0f),
                size = Size(strokeWidthPx, size.height),
                cornerRadius = CornerRadius(strokeWidthPx / 2, strokeWidthPx / 2)
            )

            // Draw the inner track (inside the border)
            drawRoundRect(
                color = trackColor,
                topLeft = Offset(centerX - (strokeWidthPx - innerPaddingPx) / 2, 0f),
                size = Size(strokeWidthPx - innerPaddingPx, size.height),
                cornerRadius = CornerRadius(strokeWidthPx / 2, strokeWidthPx / 2)
            )

            // Draw progress (filled part from bottom)
            drawRoundRect(
                color = progressColor,
                topLeft = Offset(centerX - strokeWidthPx / 2, thumbTop),
                size = Size(strokeWidthPx, size.height - thumbTop),
                cornerRadius = CornerRadius(strokeWidthPx / 2, strokeWidthPx / 2)
            )
        }

        // Draw fader thumb
        Box(
            modifier= Modifier
                .offset {
                    // Here the progress fill starts at thumbTop, the same point as the thumb's
                    // center, so the fill runs from the thumb's middle to the bottom.
                    IntOffset(
                        x = 0,
                        y = thumbTop.roundToInt() - with(density) { (thumbHeight.toPx() / 2).roundToInt() }
                    )
                }
                .align(Alignment.TopCenter)
                .size(width = 40.dp, height = thumbHeight)
                .background(thumbColor, shape = RoundedCornerShape(6.dp))
        )
    }
}

/**
 * Passes a null mca, so the number reads "null" and all other values use their fallbacks.
 * weight(1f) is available through the enclosing Column's scope.
 */
@Composable
fun MixerChannelPreview(){
    Column(horizontalAlignment = Alignment.Start) {
        MixerChannelStrip(
            modifier = Modifier.padding(1.dp).weight(1f),
            mca = null,
            onChannelClick = {
                println("SHOW popup")
            }
        )
    }
}
