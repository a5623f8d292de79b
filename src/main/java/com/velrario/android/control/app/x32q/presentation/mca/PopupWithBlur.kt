/*
 * Edits the name, colour and icon of one MCA group in a dimmed full-screen popup, and provides the
 * text field and icon lookups that editor uses. PopupWithBlur copies the group's stored name,
 * colour and icon from MajorViewModel.state into local holders. It then hands those holders, the
 * state and onEvent to PopupWithBlurColumnContent, which renders the editor inside a card. The
 * Done button writes the edited name back into the group's config, sends UpdateMCAJSON and
 * dismisses. ClearableTextField is a stateless single-line field with a placeholder and a clear
 * button. getIconForChannel and getIconNameForChannel convert between drawable names and stored
 * icon numbers in opposite directions.
 */
package com.velrario.android.control.app.x32q.presentation.mca

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velrario.android.control.app.x32q.R
import com.velrario.android.control.app.x32q.Utils
import com.velrario.android.control.app.x32q.presentation.main.MajorViewEvent
import com.velrario.android.control.app.x32q.presentation.main.MajorViewModel

/** Done button content with checkmark icon */
val popupWithBlurDoneButtonContent: @Composable RowScope.() -> Unit = {
    Text("Done", fontSize = 18.sp, color = Color.White)
    Spacer(modifier = Modifier.width(4.dp))
    Icon(painterResource(id = R.drawable.ic_check_circle), "Done", modifier = Modifier.size(22.dp), tint = Color.White)
}

/** Gray clear (X) icon. */
val popupWithBlurClearIconContent: @Composable () -> Unit = {
    Icon(Icons.Filled.Clear, contentDescription = "Clear text", tint = Color.Gray)
}

/**
 * mcaIndex only seeds a saveable holder, so a different mcaIndex passed after the first
 * composition does not change which group is being edited.
 */
@Composable
fun PopupWithBlur(
    mcaIndex: Int = 0,
    model: MajorViewModel = hiltViewModel(),
    onDismiss: () -> Unit
) {

    // The State holder is kept undelegated, so the load effect and the Done click read state.value
    // at the moment they run, not a value captured when the popup composed.
    val state = model.state.collectAsState()
    val event = model::onEvent
    val context = LocalContext.current
    // The colour, the selected index, the icon name and the inverted flag use plain remember, so
    // they are lost on rotation. The load effect refills colour, icon and inversion only when
    // mcaIndexState changes, and selectedIndex goes back to -1.
    val selectedColor = remember { mutableStateOf(0) }
    val selectedIndex = remember { mutableStateOf(-1) }
    val selectedIconName = remember { mutableStateOf("") }
    val isInverted = remember { mutableStateOf(false) }

    // This is the only saveable holder here, and changing its value restarts the load effect below
    // with the new group's values.
    val mcaIndexState = rememberSaveable { mutableIntStateOf(mcaIndex) }
    // The name starts empty and is filled by the load effect. Edits then stay local until Done
    // writes them back.
    val textState = remember { mutableStateOf("") }


    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT

    // Load the name, color, and icon of the selected MCA
    LaunchedEffect(mcaIndexState.intValue) {
        // The effect is keyed only on the index, so it does not run again when mcaGroups changes
        // in the state. A missing group, config or name leaves the text as the empty string.
        val mca = state.value.mcaGroups[mcaIndexState.intValue]
        textState.value = mca?.config?.name?.get() ?: ""

        // Load current color; values above 9 mark the inverted variant
        val mca2 = state.value.mcaGroups[mcaIndexState.intValue]
        // For example, a stored colour of 13 sets isInverted to true and selectedColor to 3, while
        // a stored 7 gives false and 7. A missing config gives 0 and is not inverted.
        val currentColor = mca2?.config?.color?.get() ?: 0
        isInverted.value = currentColor > 9
        selectedColor.value = if (isInverted.value) currentColor - 10 else currentColor

        // Load current icon
        val mca3 = state.value.mcaGroups[mcaIndexState.intValue]
        // A missing icon reads as 0, which getIconNameForChannel turns into "unknown".
        val currentIcon = mca3?.config?.icon?.get() ?: 0
        selectedIconName.value = getIconNameForChannel(currentIcon)
    }



    // The outer layer adds a 10% black tint and the inner layer a 90% black one, so the screen
    // below is almost hidden.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = .1f))
    ) {
        // The empty tap handler consumes taps on the backdrop, so tapping outside the card neither
        // dismisses the popup nor reaches the views beneath.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = .9f))
                // Intercept touches on the dimmed background
                .pointerInput(Unit) { detectTapGestures { } },
            contentAlignment = Alignment.Center
        ) {

            // The width is a fixed 500dp whatever the screen size, and only the height depends on
            // the device and orientation.
            Card(
                modifier = Modifier
                    .width(500.dp)  // Set desired card width
                    .then(  // Conditional height modifier
                        if (Utils.isTablet() || isPortrait) {
                            Modifier.fillMaxHeight(0.7f) // Tablets and portrait orientation
                        } else {
                            // Only a phone in landscape reaches this branch, so the card fills the
                            // full height.
                            Modifier.fillMaxHeight()
                        }
                    ),
                shape = RoundedCornerShape(6.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF2C2C2C
                )
                )
            ) {
                // The content reads and changes the popup's state holders directly.
                with(PopupWithBlurColumnContent(
                    textState,
                    state,
                    mcaIndexState,
                    event,
                    selectedIndex,
                    context,
                    selectedIconName,
                    selectedColor,
                    isInverted
                )) { Content() }
            }
        }

        // The name is written back only here and only if the field is non-empty. Clearing the
        // field and closing leaves the stored name unchanged. The groups are saved and the dismiss
        // callback runs whether or not the name changed.
        TextButton(
            onClick = {  if (textState.value.isNotEmpty())
            state.value.mcaGroups[mcaIndexState.intValue]
                ?.config?.name?.set(textState.value, this)
                event(MajorViewEvent.UpdateMCAJSON)
                onDismiss()}, // Save the name, then dismiss
            modifier = Modifier.padding(4.dp).align(Alignment.TopEnd),
        ) {
            // This is the same row layout as the MCA assign popup's Done button, defined
            // separately in this file.
            popupWithBlurDoneButtonContent()
        }
    }
}

/**
 * Uses the default mcaIndex of 0 and a Hilt-provided view model.
 */
@Preview
@Composable
fun PreviewPopup() {
    PopupWithBlur(onDismiss = { /* Do nothing in preview */ })
}

/**
 * Holds no text state of its own: the caller owns text and must feed back each value sent to
 * onTextChange, including the empty string from the clear button.
 */
@Composable
fun ClearableTextField(
    text: String,
    onTextChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val backgroundColor = Color.Black
    val textFieldBackgroundColor = Color(0xFF000000)
    val placeholderTextColor = Color.Gray
    val textColor = Color.White
    val cursorColor = Color(0xFFD2CB1B)

    // The caller's modifier comes first in the chain, and padding(0.dp), fillMaxWidth and the
    // black background are applied after it.
    Column(
        modifier = modifier
            .padding(0.dp)
            .fillMaxWidth()
            .background(backgroundColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The box is 40dp high with 10dp vertical padding, which leaves 20dp of height for its
        // children. The placeholder, the field and the clear button are stacked on top of one
        // another in this box.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .background(textFieldBackgroundColor, RoundedCornerShape(8.dp))
                .padding(horizontal = 10.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Drawn before the field, so the field lies on top of the placeholder, which appears
            // only while the text is empty.
            if (text.isEmpty()) {
                Text(
                    text = "Type here...",
                    style = TextStyle(color = placeholderTextColor),
                    modifier = Modifier.align(Alignment.CenterStart)
                )
            }
            // onValueChange passes each edit straight to the caller, so the field shows only the
            // text that comes back through text.
            BasicTextField(
                value = text,
                onValueChange = onTextChange,
                textStyle = TextStyle(color = textColor),
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Text),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                cursorBrush = SolidColor(cursorColor)
            )
            // The clear button appears only when there is text and sits at the centre-end over the
            // field's right side. Clearing sends the empty string, which makes the placeholder
            // show again and the button disappear.
            if (text.isNotEmpty()) {
                IconButton(
                    onClick = { onTextChange("") },
                    modifier = Modifier.align(Alignment.CenterEnd),
                ) {
                    popupWithBlurClearIconContent()
                }
            }
        }
    }
}


// Generic X32 channel icons
fun createGenericIcons(): List<Int> {
    // Returns drawable resource IDs in a fixed order, starting with the transparent drawable, as a
    // MutableList exposed through the read-only List type.
    return mutableListOf(
        R.drawable.transparent,
        R.drawable.generic_smiley_black,
        R.drawable.generic_mixbus_black,
        R.drawable.generic_matrix3_black,
        R.drawable.generic_matrix_black,
        R.drawable.generic_group_black,
        R.drawable.generic_effects_black,
        R.drawable.generic_dca_black,
        R.drawable.generic_input_jack_black,
        R.drawable.generic_xlr_black
    )
}

/**
 * With empty text the preview shows the placeholder and no clear button.
 */
@Preview(showBackground = true, backgroundColor = 0xFF000000)
@Composable
fun PreviewClearableTextField() {
    ClearableTextField(text = "", onTextChange = {})
}


/**
 * Matches the drawable name exactly and case-sensitively, and returns its stored icon number, for
 * example "generic_dca_black" gives 70 and "transparent" gives 1. Any name not listed returns 0,
 * the same number that getIconNameForChannel turns into "unknown".
 */
fun getIconForChannel(iconName: String): Int {
    return when (iconName) {

        "ic_percussions_drum_fullset_black" ->  11
        "ic_specialjackinputr_black" ->  57
        "ic_percussions_congas_black" ->  14
        "generic_dca_black" ->  70
        "ic_amp_speakers_speaker_ceiling_mounted_right_black" ->  65
        "ic_mic_vocal_speech_podium_black" ->  52
        "ic_keyboards_grand_piano_black" ->  27
        "transparent" ->  1
        "ic_drum_kick_black" ->  2
        "ic_wind_saxtenor_black" ->  37
        "ic_mic_vocal_mic_wired_black" ->  50
        "ic_wind_trombone_black" ->  36
        "ic_wind_guit_acoustic_black" ->  23
        "ic_hihat_black" ->  9
        "ic_amp_speakers_speaker_ceiling_mounted_left_black" ->  64
        "ic_keyboards_deepmind_black" ->  32
        "ic_cowbell_black" ->  12
        "ic_special_outboard_equipment_black" ->  68
        "ic_amp_speakers_electric_halfstack_black" ->  25
        "ic_keyboards_electro_piano_black" ->  30
        "ic_wind_guit_electric_strat_black" ->  21
        "ic_vibes_black" ->  16
        "ic_keyboards_m1_black" ->  33
        "ic_specialauxl_black" ->  58
        "ic_drum_toms_mid_black" ->  7
        "ic_amp_speakers_speaker_pole_mounted_black" ->  67
        "ic_keyboards_obx_black" ->  31
        "generic_matrix3_black" ->  73
        "ic_drum_snare_slim_t_black" ->  4
        "ic_amp_speakers_electric_fullstack_black" ->  26
        "ic_mic_vocal_vox_female_black" ->  42
        "generic_input_jack_black" ->  55
        "ic_mic_vocal_background_choir_black" ->  43
        "ic_special_recorder_black" ->  60
        "ic_special_inear_monitor_black" ->  53
        "ic_special_pcaudio_black" ->  62
        "ic_wind_violin_black" ->  39
        "ic_drum_toms_floor_black" ->  8
        "generic_group_black" ->  69
        "ic_wind_bass_upright_black" ->  19
        "ic_special_talkback_a_black" ->  45
        "ic_drum_hihat_black" ->  10
        "ic_wind_saxsoprano_black" ->  38
        "ic_specialauxr_black" ->  59
        "ic_drum_toms_high_black" ->  6
        "generic_smiley_black" ->  74
        "ic_keyboards_synth_black" ->  34
        "ic_wind_guit_electric_v_black" ->  22
        "generic_effects_black" ->  61
        "ic_amp_speakers_electric_combo_black" ->  24
        "ic_percussions_drum_snare_slim_b" ->  5
        "ic_amp_speakers_main_linearray_black" ->  66
        "ic_mic_vocal_mic_wireless_black" ->  51
        "ic_special_talkback_b_black" ->  46
        "ic_tambourine_black" ->  15
        "ic_percussions_bongos_black" ->  13
        "ic_mic_vocal_condenser_small_right_black" ->  49
        "ic_wind_bass_electric1_black" ->  17
        "ic_special_audience_black" ->  44
        "generic_matrix_black" ->  72
        "ic_ic_mic_vocal_vox_male_black" ->  41
        "ic_wind_guit_electric_lp_black" ->  20
        "generic_mixbus_black" ->  71
        "ic_keyboards_upright_piano_black" ->  28
        "generic_xlr_black" ->  54
        "ic_wind_violoncello_black" ->  40
        "ic_specialjackjnputl_black" ->  56
        "ic_mic_vocal_condenser_large_black" ->  47
        "ic_drum_kickfront_black" ->  3
        "ic_wind_trumpet_black" ->  35
        "ic_wind_bass_electric2_black" ->  18
        "ic_amp_speakers_floor_monitor_c_black" ->  63
        "ic_mic_vocal_condenser_small_black" ->  48
        "ic_keyboards_wurlitzer_black" ->  29
        else -> 0
    }
}

/**
 * This is the reverse lookup of getIconForChannel, from stored icon number to drawable name.
 * Numbers outside 1..74, including 0, return "unknown". Each name here has to match the key
 * getIconForChannel uses for the same number, or the selection shown will not round-trip to the
 * stored value.
 */
private fun getIconNameForChannel(icon: Int): String {
    // For example, a stored 70 gives "generic_dca_black", and getIconForChannel maps that name
    // back to 70.
    return when (icon) {
        // 1 gives the transparent drawable, which is also the first entry of createGenericIcons.
        1 -> "transparent"
        2 -> "ic_drum_kick_black"
        3 -> "ic_drum_kickfront_black"
        4 -> "ic_drum_snare_slim_t_black"
        5 -> "ic_percussions_drum_snare_slim_b"
        6 -> "ic_drum_toms_high_black"
        7 -> "ic_drum_toms_mid_black"
        8 -> "ic_drum_toms_floor_black"
        9 -> "ic_hihat_black"
        10 -> "ic_drum_hihat_black"
        11 -> "ic_percussions_drum_fullset_black"
        12 -> "ic_cowbell_black"
        13 -> "ic_percussions_bongos_black"
        14 -> "ic_percussions_congas_black"
        15 -> "ic_tambourine_black"
        16 -> "ic_vibes_black"
        17 -> "ic_wind_bass_electric1_black"
        18 -> "ic_wind_bass_electric2_black"
        19 -> "ic_wind_bass_upright_black"
        20 -> "ic_wind_guit_electrlp_black"
        21 -> "ic_wind_guit_electric_strat_black"
        22 -> "ic_wind_guit_electric_v_black"
        23 -> "ic_wind_guit_acoustic_black"
        24 -> "ic_amp_speakers_electric_combo_black"
        25 -> "ic_amp_speakers_electric_halfstack_black"
        26 -> "ic_amp_speakers_electric_fullstack_black"
        27 -> "ic_keyboards_grand_piano_black"
        28 -> "ic_keyboards_upright_piano_black"
        29 -> "ic_keyboards_wurlitzer_black"
        30 -> "ic_keyboards_electro_piano_black"
        31 -> "ic_keyboards_obx_black"
        32 -> "ic_keyboards_deepmind_black"
        33 -> "ic_keyboards_m1_black"
        34 -> "ic_keyboards_synth_black"
        35 -> "ic_wind_trumpet_black"
        36 -> "ic_wind_trombone_black"
        37 -> "ic_wind_saxtenor_black"
        38 -> "ic_wind_saxsoprano_black"
        39 -> "ic_wind_violin_black"
        40 -> "ic_wind_violoncello_black"
        41 -> "ic_ic_mic_vocal_vox_male_black"
        42 -> "ic_mic_vocal_vox_female_black"
        43 -> "ic_mic_vocal_background_choir_black"
        44 -> "ic_special_audience_black"
        45 -> "ic_special_talkback_a_black"
        46 -> "ic_special_talkback_b_black"
        47 -> "ic_mic_vocal_condenser_large_black"
        48 -> "ic_mic_vocal_condenser_small_black"
        49 -> "ic_mic_vocal_condenser_small_right_black"
        50 -> "ic_mic_vocal_mic_wired_black"
        51 -> "ic_mic_vocal_mic_wireless_black"
        52 -> "ic_mic_vocal_speech_podium_black"
        53 -> "ic_special_inear_monitor_black"
        54 -> "generic_xlr_black"
        55 -> "generic_input_jack_black"
        56 -> "ic_specialjackjnputl_black"
        57 -> "ic_specialjackinputr_black"
        58 -> "ic_specialauxl_black"
        59 -> "ic_specialauxr_black"
        60 -> "ic_special_recorder_black"
        61 -> "generic_effects_black"
        62 -> "ic_special_pcaudio_black"
        63 -> "ic_amp_speakers_floor_monitor_c_black"
        64 -> "ic_amp_speakers_speaker_ceiling_mounted_left_black"
        65 -> "ic_amp_speakers_speaker_ceiling_mounted_right_black"
        66 -> "ic_amp_speakers_main_linearray_black"
        67 -> "ic_amp_speakers_speaker_pole_mounted_black"
        68 -> "ic_special_outboard_equipment_black"
        69 -> "generic_group_black"
        70 -> "generic_dca_black"
        71 -> "generic_mixbus_black"
        72 -> "generic_matrix_black"
        73 -> "generic_matrix3_black"
        74 -> "generic_smiley_black"
        else -> "unknown"
    }
}
