/*
 * Draws one mixer channel strip in Compose, plus vertical fader sliders of the kind it sits
 * beside. FaderMixStrip reads the shared console state from MajorViewModel and picks value flows
 * either on the channel or on its send adapters for the given sendIndex. It collects those flows
 * so the strip recomposes whenever the console reports a new value. Where a flow is absent, a
 * remembered default takes its place. Changes leave only through callbacks or view-model events.
 * The two sliders keep no value of their own: they report a 0..1 drag position and move only when
 * the value passed back to them changes.
 */
package com.velrario.android.control.app.x32q.presentation.mix

import android.content.res.Configuration
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velrario.android.control.app.x32q.Utils
import com.velrario.android.control.app.x32q.Utils.isX32
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel
import com.velrario.android.control.app.x32q.presentation.main.MajorViewEvent
import com.velrario.android.control.app.x32q.presentation.main.MajorViewModel
import kotlinx.coroutines.flow.flowOf
import kotlin.math.roundToInt

/**
 * Shows a colour-coded name box, a pan bar, the fader with level meters, and a mute button for one
 * channel, or for one send of it. isSend switches several sources: which mute flow is read, how
 * pan is written, and whether mute is usable on non-X32 consoles.
 */
@Composable
fun FaderMixStrip(
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.DarkGray,
    onValueChange: (Float) -> Unit,
    onMuteClicked: (Boolean) -> Unit,
    channel: BaseChannel,
    model: MajorViewModel = hiltViewModel(),
    sendIndex: Int,
    isSend: Boolean,
    faderColor: Color = Color.DarkGray
) {
    val state by model.state.collectAsState()
    val event = model::onEvent
    val console = state.console
    // Null while no console is loaded; every read below then falls through to its remembered
    // default.
    val sendAdapters = console?.getSendAdapters(channel, sendIndex)

    // Picks which boolean flow drives the mute button. On an X32 console, isSend reads the
    // channel's own on flow, and otherwise the toGroup flow of mix send sendIndex. On any other
    // console, or with no console, the channel on flow is always used. If that flow is missing,
    // the default false makes the strip look muted.
    val isUnmuted by if (console != null && console.isX32()){
        if (isSend)
            channel.on?.valueFlow?.collectAsState()?:remember {mutableStateOf(false)}
        else {
            channel.mix?.sends?.get(sendIndex)?.toGroup?.valueFlow?.collectAsState()?:remember {mutableStateOf(false)}
        }
    }
    else {
        channel.on?.valueFlow?.collectAsState()?:remember {mutableStateOf(false)}
    }
    val panValue by sendAdapters?.pan?.valueFlow?.collectAsState() ?: remember { mutableFloatStateOf(0F)}
    val name by channel.config?.name?.valueFlow?.collectAsState()?: remember { mutableStateOf("") }
    // Fallback name, shown when the live name flow holds an empty string.
    val faderName = channel.config?.name?.fallback.orEmpty()
    val colorIndex by channel.config?.color?.valueFlow?.collectAsState()?: remember { mutableIntStateOf(0) }
    val icon by channel.config?.icon?.valueFlow?.collectAsState()?: remember { mutableIntStateOf(0) }

    // -90 stands in as the level when the channel has no meter flow, both as the initial value and
    // as the only emitted value.
    val meterInputLevelL by (channel.meterInputL?.flow ?: flowOf(-90F)).collectAsState(initial = -90F)
    val meterInputLevelR by (channel.meterInputR?.flow ?: flowOf(-90F)).collectAsState(initial = -90F)

    val config = androidx.compose.ui.platform.LocalConfiguration.current
    // Meter alignment and the mute box weight and alignment below take their first branch in
    // landscape.
    val isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The linked channel is found at busOffset + sendIndex in the console channel list. For
    // example, with busOffset 32 and sendIndex 3 it is entry 35. Its link state sets whether the
    // pan bar is visible.
    val outputOffset = console?.information?.channelCount?.busOffset ?: 0
    val linkedChannel = console?.channels?.get(outputOffset + sendIndex)
    // If there is no console or no link adapter, this stays false and the pan bar is hidden. A
    // missing channel ID asks for link adapter 0.
    val isChannelLinked by console?.getChannelLinkAdapter(linkedChannel?.information?.channelID ?: 0)?.valueFlow?.collectAsState()?: remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .background(color = Color.Black)
            .fillMaxWidth()
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only tablets show the number row. It is the 0-based channelID plus one, so ID 0 shows
        // "1". For sends the text stays empty, but the Text still takes its row height.
        var chNumber = ""
        if(Utils.isTablet()){
            if (!isSend) {
                chNumber = "" + ((channel.information?.channelID ?: 0) + 1)
            }
            Text(
                text = chNumber,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )
        }
        // colorIndex comes straight from the console flow, defaulting to 0, and must be a valid
        // index into colorList.
        val mixerColor = state.colorList[colorIndex]
        // A colour counts as inverted when its name contains "inv" in any letter case.
        val isInverted = mixerColor.name.lowercase().contains("inv");
        val background = mixerColor.backgroundColor
        val foreground = mixerColor.foregroundColorNew
        // Holds only for a non-inverted colour whose foreground is exactly opaque black,
        // 0xFF000000. The box is then filled black, so the name is drawn white.
        val isTextWhite = !isInverted && mixerColor.foregroundColorNew == 0xFF000000

        // Inverted colours give a black box, with border and text in the background colour.
        // Otherwise the box and border use the foreground colour.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally)
                .padding(top = 4.dp, bottom = 8.dp)
                .background(
                    color = if (isInverted) Color.Black else Color(foreground),
                    shape = RoundedCornerShape(0.dp)
                )
                .border(
                    width = 1.dp,
                    color = if (isInverted) Color(background) else Color(foreground)
                )
                .padding(vertical = 2.dp, horizontal = 0.dp)

        ) {
            val dispName = if (name.isNotEmpty()){
                name
            }else {
                faderName
            }
            Text(
                text = dispName,
                maxLines = 1,
                color = if (isInverted) Color(background) else if (isTextWhite)  Color.White else Color.Black,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .fillMaxWidth()
            )
        }
        val isBusVisible = isChannelLinked
        // alpha 0 hides the pan bar while keeping its 22dp of layout space, so faders line up
        // across strips. The label truncates panValue*100 toward zero: 0.5 shows "Pan: 50", and
        // -0.257 shows "Pan: -25".
        BusPanView(
            modifier = Modifier
                .height(22.dp)
                .padding(start = 12.dp, end = 12.dp, bottom = 7.dp)
                .alpha(if (isBusVisible)  1f else 0f),
            panValue = panValue,
            onPanValueChanged = { newValue ->
                if (isSend){
                    // With isSend set, pan goes out as a view-model event for the channel itself.
                    event(
                        MajorViewEvent.UpdatePan(
                            channel,
                            newValue
                        )
                    )
                } else {
                    // Otherwise pan is written directly to this send's pan adapter. When there is
                    // no console or no adapter, the write is skipped.
                    sendAdapters?.pan?.set(newValue, this@Column)
                }
            },
            onPanStart = { },
            onPanStop = { },
            onTap = { },
            disabled = false,
            label = "Pan: ${(panValue * 100).toInt()}",
            borderColor = Color.White,
            fillColor = Color.Gray,
            panColor = Color.Black
        )

        // Holds the fader row and the mute box. Their weights, 0.9 with 0.1 or 0.2, split the
        // remaining height between them.
        Column(
            modifier = modifier
                .background(color = backgroundColor)
                .fillMaxWidth()
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier
                    .weight(0.9f)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // isFader receives isSend, and faderColor is passed as the track border colour.
                SurfaceFaderV2(
                    modifier = Modifier
                        .weight(0.9f)
                        .fillMaxWidth()
                        .padding(top = 20.dp, bottom = 10.dp),
                    channel = channel, sendIndex = sendIndex, isFader = isSend,
                    reserved = backgroundColor,
                    onValueChange = onValueChange,
                    trackBorderColor = faderColor
                )

                // In portrait on a phone, the meter is centred at 90% of the row height. On a
                // tablet or in landscape, it sits at the top at half height.
                val alignModifier =  if (isLandscape  || Utils.isTablet())Modifier.align(Alignment.Top).fillMaxHeight(0.5f)
                else Modifier.align(Alignment.CenterVertically)
                    .fillMaxHeight(0.9f)
                // Stereo channels show left and right on a 14dp meter. Mono channels show the left
                // level only, on a 9dp meter.
                if (channel.information?.isStereo == true) {
                    LedVolumeMeterStereo(
                        level1 = meterInputLevelL,
                        level2 = meterInputLevelR,
                        modifier = Modifier
                            .padding(top=15.dp, end = 5.dp)
                            .width(14.dp)
                            .then(alignModifier)
                    )

                } else {
                    LedVolumeMeter(
                        level = meterInputLevelL,
                        modifier = Modifier
                            .padding(top=15.dp, end = 5.dp)
                            .width(9.dp)
                            .then( alignModifier)

                    )
                }
            }
            Box(
                modifier = Modifier
                    .weight(if (Utils.isTablet() || isLandscape) 0.1f else 0.2f),
                contentAlignment = if (isLandscape) Alignment.Center else Alignment.BottomCenter
            ) {
            // On an X32 console mute is always usable. With no console or another model, only send
            // strips allow it. A disabled button is made invisible and also drops its clicks.
            val isMuteEnabled = if (console == null || !console.isX32()) isSend else true
                // checked is the inverse of the on state, so a checked button means the channel is
                // muted.
                MuteButton(
                    modifier = Modifier
                        .wrapContentHeight()
                        .padding(2.dp)
                        .fillMaxWidth()
                        .alpha(if (isMuteEnabled) 1F else 0F),
                    checked = !isUnmuted,
                    onClicked = {
                        if (isMuteEnabled)
                            onMuteClicked(it)
                    }
                )
            }
        }
    }
}


/**
 * Draws a fader whose shown value is the send level when sendIndex is not -1, and the channel
 * fader otherwise. Drags are reported through onValueChange and never stored here, so the thumb
 * moves only after the caller writes the value back into that flow.
 */
@Composable
fun VerticalVolumeSlider(
    modifier: Modifier = Modifier,
    channel: BaseChannel,
    sendIndex: Int, color:Color,
    model: MajorViewModel = hiltViewModel(),
    onValueChange: (value: Float) -> Unit,
) {

    val state by model.state.collectAsState()
    val event = model::onEvent
    val sendAdapters = state.console?.getSendAdapters(channel, sendIndex)

    val faderValue = channel.fader?.valueFlow
    val value by if (sendIndex != -1) sendAdapters?.level?.valueFlow?.collectAsState() ?: remember { mutableFloatStateOf(0F) }
    else  channel.fader?.valueFlow?.collectAsState()?: remember { mutableFloatStateOf(0F) }

    val config = androidx.compose.ui.platform.LocalConfiguration.current


    val faderWidth = 5.dp
    val fillColor = Color.Blue
    val trackBgColor = Color.Black
    // True only between drag start and drag end or cancel; it drives the dB tooltip.
    var isPressed by remember { mutableStateOf(false) }

    val trackBorder = Color(0xFF333333)
    val thumbHeight = if (Utils.isTablet()) 60.dp else 35.dp
    val thumbWidth = if (Utils.isTablet()) 40.dp else 25.dp
    val thumbColor = Color.LightGray
    val thumbLine = Color.Black
    val density = LocalDensity.current
    BoxWithConstraints(
        modifier = modifier
            .pointerInput(Unit) {
                // Touch y is divided by the component height, clamped, then inverted, so the top
                // maps to 1 and the bottom to 0. For example, y = 100 on a 400px height gives 1 -
                // 0.25 = 0.75. Drags above or below the bounds clamp to 1 or 0.
                detectVerticalDragGestures(
                    onDragStart = { isPressed = true },
                    onDragEnd = { isPressed = false },
                    onDragCancel = { isPressed = false },
                    onVerticalDrag = { change, _ ->
                        val y = change.position.y
                        val newProgress = 1f - (y / size.height).coerceIn(0f, 1f)
                        onValueChange(newProgress)
                    }
                )
            }
    ) {
        val canvasHeightPx = with(density) { maxHeight.toPx() }
        // The thumb centre uses the full component height, whereas the blue fill below uses the
        // height inset by 4dp at each end.
        val thumbYOffsetPx = canvasHeightPx * (1f - value)

        // Scale lines
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Eleven lines give ten equal gaps, from the top edge (i = 0) to the bottom edge (i =
            // 10). Line i = 2 sits 20% down, where value is 0.8, and is drawn gray rather than in
            // the given colour.
            val steps = 11
            val stepSpacing = size.height / (steps - 1)

            for (i in 0 until steps) {
                val y = i * stepSpacing
                drawLine(
                    color = if (i == 2) Color.Gray else color,
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = 1.dp.toPx()
                )
            }
        }


        Canvas(modifier = Modifier.fillMaxSize()) {
            val centerX = size.width / 2
            val borderPx = faderWidth.toPx()
            val paddingPx = 4.dp.toPx()

            val outerWidth = borderPx + paddingPx * 2
            val innerWidth = borderPx
            // The outer track is 5dp plus 4dp on each side, 13dp wide, over the full height. The
            // 5dp inner track is inset 4dp at top and bottom.
            val innerHeight = size.height - paddingPx * 2

            // Compute fill splitting point (progress from bottom)
            val fillStartY = paddingPx + (1f - value) * innerHeight

            // Draw outer border track
            drawRoundRect(
                color = trackBorder,
                topLeft = Offset(centerX - outerWidth / 2, 0f),
                size = Size(outerWidth, size.height),
                cornerRadius = CornerRadius(outerWidth / 2)
            )

            // Draw inner track background
            drawRoundRect(
                color = trackBgColor,
                topLeft = Offset(centerX - innerWidth / 2, paddingPx),
                size = Size(innerWidth, innerHeight),
                cornerRadius = CornerRadius(innerWidth / 2)
            )

            // Draw solid blue fill from progress line to bottom
            drawRoundRect(
                color = fillColor,
                topLeft = Offset(centerX - innerWidth / 2, fillStartY),
                size = Size(innerWidth, paddingPx + innerHeight - fillStartY),
                cornerRadius = CornerRadius(innerWidth / 2)
            )

        }


        // Subtracting half the thumb height centres the thumb on the value line. At value 1, half
        // the thumb therefore extends above the top edge.
        Box(
            modifier = Modifier
                .offset {
                    IntOffset(
                        0,
                        thumbYOffsetPx.roundToInt() - (with(density) { thumbHeight.toPx() } / 2).roundToInt()
                    )
                }
                .align(Alignment.TopCenter)
                .size(thumbWidth, thumbHeight)
                .background(thumbColor, shape = RoundedCornerShape(2.dp))
        ) {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .height(2.dp)
                    .background(thumbLine, shape = RoundedCornerShape(1.dp))
            )
        }

        // Floating dB tooltip while dragging
        if (isPressed) {
            // The tooltip floats a fixed 100 pixels, not dp, above the slider top, whatever the
            // thumb position.
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset {
                        IntOffset(
                            x = 0,
                            y = -100
                        )
                    }
                    .padding(top = 0.dp)
                    .width(60.dp)
                    .background(Color.White, shape = RoundedCornerShape(6.dp))
                    .padding(vertical = 4.dp),
                contentAlignment = Alignment.Center
            ) {
                // Nothing is shown when the console, converter or dB converter is missing.
                val dbText = state.console?.converter?.dBConverter?.getLabel(value)
                if (dbText != null) {
                    Text(
                        text = dbText,
                        color = Color.Black,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

/**
 * Simpler slider driven by an explicit progress value from 0 to 1. Its drag mapping matches
 * VerticalVolumeSlider, with no press state and no tooltip.
 */
@Composable
fun VerticalVolumeSliderOld(
    modifier: Modifier = Modifier,
    progress: Float,
    onValueChange: (Float) -> Unit
) {
    val trackWidth = 8.dp
    val progressColor = Color.Blue
    val trackBgColor = Color.Black
    val trackBorder = Color.Gray
    val thumbHeight = 24.dp
    val thumbColor = Color.LightGray
    val density = LocalDensity.current
    BoxWithConstraints(
        modifier = modifier
            .pointerInput(Unit) {
                detectVerticalDragGestures { change, _ ->
                    val y = change.position.y
                    val newProgress = 1f - (y / size.height).coerceIn(0f, 1f)
                    onValueChange(newProgress)
                }
            }
    ) {
        val canvasHeightPx = with(density) { maxHeight.toPx() }
        val thumbYOffsetPx = canvasHeightPx * (1f - progress)

        // Draw the progress track manually
        Canvas(modifier = Modifier.fillMaxSize()) {
            val centerX = size.width / 2
            val borderPx = trackWidth.toPx()
            // Despite its name, this is the inner track width: 8dp minus 2dp, giving 6dp.
            val paddingPx = borderPx - 2.dp.toPx()

            drawRoundRect(
                color = trackBorder,
                topLeft = Offset(centerX - borderPx / 2, 0f),
                size = Size(borderPx, size.height),
                cornerRadius = CornerRadius(borderPx / 2)
            )

            drawRoundRect(color = trackBgColor,
                topLeft = Offset(centerX - paddingPx / 2, 0f),
                size = Size(paddingPx, size.height),
                cornerRadius = CornerRadius(borderPx / 2)
            )

            // Unlike the newer slider, the fill starts exactly at the thumb centre and runs to the
            // bottom edge at the full 8dp width, so it covers the inner track. For example, at
            // progress 0.25 on 400px, it starts at 300px and is 100px tall.
            drawRoundRect(
                color = progressColor,
                topLeft = Offset(centerX - borderPx / 2, thumbYOffsetPx),
                size = Size(borderPx, size.height - thumbYOffsetPx),
                cornerRadius = CornerRadius(borderPx / 2)
            )
        }


        // A 40dp by 24dp thumb, centred on the progress line in the same way as the newer slider.
        Box(
            modifier = Modifier
                .offset {
                    IntOffset(
                        0,
                        thumbYOffsetPx.roundToInt() - (with(density) { thumbHeight.toPx() } / 2).roundToInt()
                    )
                }
                .align(Alignment.TopCenter)
                .size(40.dp, thumbHeight)
                .background(thumbColor, shape = RoundedCornerShape(6.dp))
        )
    }
}
