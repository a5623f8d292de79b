/*
 * Gathers stateless UI helpers for the console app. It has a Compose check for tablet-sized
 * screens and a model-string test on BaseConsole. It has lookup tables that turn numeric icon
 * codes into drawable resource IDs and a palette indexed by color code. It builds grouped icon
 * lists for category pickers, plus a View visibility helper and a linear range conversion. The two
 * code-to-icon lookups fall back to the transparent drawable for any code they do not list.
 * getMCAColor indexes a fixed list with no fallback, so its caller must keep the code in range.
 */
package com.velrario.android.control.app.x32q

import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole

object Utils {

    /**
     * Reads LocalConfiguration, so it must run inside composition and is read again when the
     * configuration changes. It takes the smaller of width and height in dp, so rotation does not
     * change the answer. For example, an 800x480 dp screen gives 480, which is below 600, so the
     * result is false. Exactly 600 counts as a tablet.
     */
    @Composable
    fun isTablet(): Boolean {
        val configuration = LocalConfiguration.current
        val smallestWidth = minOf(
            configuration.screenWidthDp,
            configuration.screenHeightDp
        )
        return smallestWidth >= 600
    }

    /**
     * True when consoleModel contains "32" anywhere in the string, which both an "X32" and an
     * "X32RACK" model string satisfy. Both tests run because `or` on Booleans evaluates both
     * sides.
     */
    fun BaseConsole.isX32() = consoleModel.contains("32") or consoleModel.contains("32RACK")

    /**
     * Covers a subset of the channel codes. For 4, 5, 10 and 41–73 it returns the same drawables
     * as getChannelIconRes. Code 2 differs: here it gives the smiley, which getChannelIconRes
     * gives for 74 and not for 2. Code 1 and any unlisted code both yield the transparent
     * drawable.
     */
    fun getMCAIconRes(value: Int) = when (value) {
        1 -> R.drawable.transparent
        2 -> R.drawable.ic_generic_smiley_black
        4 -> R.drawable.ic_drum_snare_fat_black
        5 -> R.drawable.ic_percussions_drum_snare_slim_b
        10 -> R.drawable.ic_drum_hihat_black
        41 -> R.drawable.ic_mic_vocal_vox_male_black
        42 -> R.drawable.ic_mic_vocal_vox_female_black
        43 -> R.drawable.ic_mic_vocal_background_choir_black
        47 -> R.drawable.ic_mic_vocal_condenser_large_black
        48 -> R.drawable.ic_mic_vocal_condenser_small_black
        50 -> R.drawable.ic_mic_vocal_mic_wired_black
        51 -> R.drawable.ic_mic_vocal_mic_wireless_black
        52 -> R.drawable.ic_mic_vocal_speech_podium_black
        54 -> R.drawable.ic_generic_xlr_black
        57 -> R.drawable.ic_specialjackinputr_black
        61 -> R.drawable.ic_generic_effects_black
        69 -> R.drawable.ic_generic_group_black
        70 -> R.drawable.ic_generic_dca_black
        71 -> R.drawable.ic_generic_mixbus_black
        72 -> R.drawable.ic_generic_matrix_black
        73 -> R.drawable.ic_generic_matrix3_black
        else -> R.drawable.transparent
    }

    /**
     * Every code from 1 to 74 has an entry. Code 1 and anything outside 2–74, such as 0, 75 or a
     * negative value, return the transparent drawable, so callers always get a valid resource ID.
     */
    fun getChannelIconRes(value: Int) = when (value) {
        1 -> R.drawable.transparent
        2 -> R.drawable.ic_drum_kick_black
        3 -> R.drawable.ic_drum_kickfront_black
        4 -> R.drawable.ic_drum_snare_fat_black
        5 -> R.drawable.ic_percussions_drum_snare_slim_b
        6 -> R.drawable.ic_drum_toms_high_black
        7 -> R.drawable.ic_drum_toms_mid_black
        8 -> R.drawable.ic_drum_toms_floor_black
        9 -> R.drawable.ic_hihat_black
        10 -> R.drawable.ic_drum_hihat_black
        11 -> R.drawable.ic_percussions_drum_fullset_black
        12 -> R.drawable.ic_cowbell_black
        13 -> R.drawable.ic_percussions_bongos_black
        14 -> R.drawable.ic_percussions_congas_black
        15 -> R.drawable.ic_tambourine_black
        16 -> R.drawable.ic_vibes_black
        17 -> R.drawable.ic_wind_bass_electric1_black
        18 -> R.drawable.ic_wind_bass_electric2_black
        19 -> R.drawable.ic_wind_bass_upright_black
        20 -> R.drawable.ic_wind_guit_electric_lp_black
        21 -> R.drawable.ic_wind_guit_electric_strat_black
        22 -> R.drawable.ic_wind_guit_electric_v_black
        23 -> R.drawable.ic_wind_guit_acoustic_black
        24 -> R.drawable.ic_amp_speakers_electric_combo_black
        25 -> R.drawable.ic_amp_speakers_electric_halfstack_black
        26 -> R.drawable.ic_amp_speakers_electric_fullstack_black
        27 -> R.drawable.ic_keyboards_grand_piano_black
        28 -> R.drawable.ic_keyboards_upright_piano_black
        29 -> R.drawable.ic_keyboards_wurlitzer_black
        30 -> R.drawable.ic_keyboards_electro_piano_black
        31 -> R.drawable.ic_keyboards_obx_black
        32 -> R.drawable.ic_keyboards_deepmind_black
        33 -> R.drawable.ic_keyboards_m1_black
        34 -> R.drawable.ic_keyboards_synth_black
        35 -> R.drawable.ic_wind_trumpet_black
        36 -> R.drawable.ic_wind_trombone_black
        37 -> R.drawable.ic_wind_saxtenor_black
        38 -> R.drawable.ic_wind_saxsoprano_black
        39 -> R.drawable.ic_wind_violin_black
        40 -> R.drawable.ic_wind_violoncello_black
        41 -> R.drawable.ic_mic_vocal_vox_male_black
        42 -> R.drawable.ic_mic_vocal_vox_female_black
        43 -> R.drawable.ic_mic_vocal_background_choir_black
        44 -> R.drawable.ic_special_audience_black
        45 -> R.drawable.ic_special_talkback_a_black
        46 -> R.drawable.ic_special_talkback_b_black
        47 -> R.drawable.ic_mic_vocal_condenser_large_black
        48 -> R.drawable.ic_mic_vocal_condenser_small_black
        49 -> R.drawable.ic_mic_vocal_condenser_small_right_black
        50 -> R.drawable.ic_mic_vocal_mic_wired_black
        51 -> R.drawable.ic_mic_vocal_mic_wireless_black
        52 -> R.drawable.ic_mic_vocal_speech_podium_black
        53 -> R.drawable.ic_special_inear_monitor_black
        54 -> R.drawable.ic_generic_xlr_black
        55 -> R.drawable.ic_generic_input_jack_black
        56 -> R.drawable.ic_specialjackjnputl_black
        57 -> R.drawable.ic_specialjackinputr_black
        58 -> R.drawable.ic_specialauxl_black
        59 -> R.drawable.ic_specialauxr_black
        60 -> R.drawable.ic_special_recorder_black
        61 -> R.drawable.ic_generic_effects_black
        62 -> R.drawable.ic_special_pcaudio_black
        63 -> R.drawable.ic_amp_speakers_floor_monitor_c_black
        64 -> R.drawable.ic_amp_speakers_speaker_ceiling_mounted_left_black
        65 -> R.drawable.ic_amp_speakers_speaker_ceiling_mounted_right_black
        66 -> R.drawable.ic_amp_speakers_main_linearray_black
        67 -> R.drawable.ic_amp_speakers_speaker_pole_mounted_black
        68 -> R.drawable.ic_special_outboard_equipment_black
        69 -> R.drawable.ic_generic_group_black
        70 -> R.drawable.ic_generic_dca_black
        71 -> R.drawable.ic_generic_mixbus_black
        72 -> R.drawable.ic_generic_matrix_black
        73 -> R.drawable.ic_generic_matrix3_black
        74 -> R.drawable.ic_generic_smiley_black
        else -> R.drawable.transparent
    }


    /**
     * Builds a new nine-entry list on each call and indexes it directly. Only 0–8 are valid, and
     * any other value throws IndexOutOfBoundsException. For example, 3 gives Blue. Codes 6 and 8
     * both give White.
     */
    fun getMCAColor(value: Int): Color = listOf(
        Color.Yellow,
        Color.Red,
        Color.Magenta,
        Color.Blue,
        Color.Cyan,
        Color.Green,
        Color.White,
        Color.Black,
        Color.White
    )[value]

    /**
     * Pairs a category label with the drawable resource IDs shown under it.
     */
    data class ChannelType(val name: String, val typeIcons: List<Int>)

    /**
     * Returns the seven categories in a fixed order, and callers see them in that order. Each call
     * creates fresh lists, so changes to one result do not affect another.
     */
    fun createGenericChannelType(): List<ChannelType> {
        val channelTypes: MutableList<ChannelType> = ArrayList()

        // Generic
        channelTypes.add(ChannelType("Generic", createGenericIcons()))

        // Mic & Vocal
        channelTypes.add(ChannelType("Mic & Vocal", createMicIcons()))

        // Percussions
        channelTypes.add(ChannelType("Percussions", createPercussionIcons()))

        // String & Wind
        channelTypes.add(ChannelType("String & Wind", createStringIcons()))

        // Keyboards
        channelTypes.add(ChannelType("Keyboards", createKeyboardsIcons()))

        // Amplifiers
        channelTypes.add(ChannelType("Amplifiers", createAmplifiersIcons()))

        // Speakers
        channelTypes.add(ChannelType("Loud Speakers", createSpeakersIcons()))

        return channelTypes
    }

    /**
     * These resource names lack the ic_ prefix used in getChannelIconRes, so they refer to
     * different drawable resources than the ic_generic_* entries there.
     */
    fun createGenericIcons() = buildList {
        add(R.drawable.transparent)
        add(R.drawable.generic_smiley_black)
        add(R.drawable.generic_mixbus_black)
        add(R.drawable.generic_matrix3_black)
        add(R.drawable.generic_matrix_black)
        add(R.drawable.generic_group_black)
        add(R.drawable.generic_effects_black)
        add(R.drawable.generic_dca_black)
        add(R.drawable.generic_input_jack_black)
        add(R.drawable.generic_xlr_black)
    }

    fun createMicIcons() = buildList {
        // Like every category list here, position 0 is the transparent drawable, so index 0 in any
        // category stands for no icon.
        add(R.drawable.transparent)
        add(R.drawable.ic_mic_vocal_vox_male_black)
        add(R.drawable.ic_mic_vocal_vox_female_black)
        add(R.drawable.ic_mic_vocal_background_choir_black)
        add(R.drawable.ic_mic_vocal_speech_podium_black)
        add(R.drawable.ic_mic_vocal_condenser_small_black)
        add(R.drawable.ic_mic_vocal_mic_wireless_black)
        add(R.drawable.ic_mic_vocal_mic_wired_black)
        add(R.drawable.ic_mic_vocal_condenser_large_black)
    }

    fun createPercussionIcons() = buildList {
        add(R.drawable.transparent)
        add(R.drawable.ic_drum_kick_black)
        add(R.drawable.ic_drum_kickfront_black)
        add(R.drawable.ic_percussions_drum_snare_slim_b)
        add(R.drawable.ic_drum_snare_slim_t_black)
        add(R.drawable.ic_drum_hihat_black)
        add(R.drawable.ic_drum_toms_floor_black)
        add(R.drawable.ic_drum_toms_high_black)
        add(R.drawable.ic_drum_toms_mid_black)
        add(R.drawable.ic_percussions_drum_fullset_black)
        add(R.drawable.ic_cowbell_black)
        add(R.drawable.ic_tambourine_black)
        add(R.drawable.ic_percussions_bongos_black)
        add(R.drawable.ic_percussions_congas_black)
        add(R.drawable.ic_vibes_black)
    }

    /**
     * The last six entries, saxophones through vibes, also appear in the same order in
     * createStringIcons. A drawable ID can therefore belong to more than one category, and a
     * position does not identify the category.
     */
    fun createKeyboardsIcons() = buildList {
        add(R.drawable.transparent)
        add(R.drawable.ic_keyboards_grand_piano_black)
        add(R.drawable.ic_keyboards_upright_piano_black)
        add(R.drawable.ic_keyboards_deepmind_black)
        add(R.drawable.ic_keyboards_m1_black)
        add(R.drawable.ic_keyboards_obx_black)
        add(R.drawable.ic_keyboards_synth_black)
        add(R.drawable.ic_keyboards_wurlitzer_black)
        add(R.drawable.ic_keyboards_electro_piano_black)
        add(R.drawable.ic_wind_saxsoprano_black)
        add(R.drawable.ic_wind_saxtenor_black)
        add(R.drawable.ic_wind_trombone_black)
        add(R.drawable.ic_wind_trumpet_black)
        add(R.drawable.ic_percussions_congas_black)
        add(R.drawable.ic_vibes_black)
    }

    /**
     * Shares its tail of six entries with createKeyboardsIcons. Among the other entries, the
     * fullstack/halfstack ordering seen in createAmplifiersIcons does not apply here; the guitar
     * entries start with acoustic rather than following channel codes 20–23.
     */
    fun createStringIcons() = buildList {
        add(R.drawable.transparent)
        add(R.drawable.ic_wind_bass_electric1_black)
        add(R.drawable.ic_wind_bass_electric2_black)
        add(R.drawable.ic_wind_guit_acoustic_black)
        add(R.drawable.ic_wind_guit_electric_lp_black)
        add(R.drawable.ic_wind_guit_electric_strat_black)
        add(R.drawable.ic_wind_guit_electric_v_black)
        add(R.drawable.ic_wind_violin_black)
        add(R.drawable.ic_wind_violoncello_black)
        add(R.drawable.ic_wind_saxsoprano_black)
        add(R.drawable.ic_wind_saxtenor_black)
        add(R.drawable.ic_wind_trombone_black)
        add(R.drawable.ic_wind_trumpet_black)
        add(R.drawable.ic_percussions_congas_black)
        add(R.drawable.ic_vibes_black)
    }

    /**
     * Lists fullstack before halfstack, which is the reverse of their channel codes 26 and 25 in
     * getChannelIconRes. List position therefore does not follow code order.
     */
    fun createAmplifiersIcons() = buildList {
        add(R.drawable.transparent)
        add(R.drawable.ic_amp_speakers_electric_combo_black)
        add(R.drawable.ic_amp_speakers_electric_fullstack_black)
        add(R.drawable.ic_amp_speakers_electric_halfstack_black)
    }

    /**
     * Used for the "Loud Speakers" category. It holds the audience, in-ear monitor and talkback
     * drawables and none of the ic_amp_speakers_ drawables.
     */
    fun createSpeakersIcons() = buildList {
        add(R.drawable.transparent)
        add(R.drawable.ic_special_audience_black)
        add(R.drawable.ic_special_inear_monitor_black)
        add(R.drawable.ic_special_talkback_a_black)
        add(R.drawable.ic_special_talkback_b_black)
    }


    /**
     * GONE removes the view from layout so it takes no space, unlike INVISIBLE, which keeps its
     * space.
     */
    fun View.makeGone() {
        this.visibility = View.GONE
    }

    /**
     * Maps inputValue linearly from the input range onto the display range. The result is not
     * clamped, so inputs outside the range extrapolate past the display bounds. A reversed display
     * range, with min greater than max, flips the direction.
     */
    fun getValue(
        inputMinRange: Float,
        inputMaxRange: Float,
        displayMinRange: Float,
        displayMaxRange: Float,
        inputValue: Float
    ): Float {

        // Scales the offset from inputMinRange by the ratio of the two range widths. For example,
        // input 0..1 onto display -90..10 with inputValue 0.75 gives -90 + 100/1 × 0.75 = -15. If
        // inputMaxRange equals inputMinRange, the Float division gives Infinity or NaN instead of
        // throwing.
        return displayMinRange + (displayMaxRange - displayMinRange) / (inputMaxRange - inputMinRange) * (inputValue - inputMinRange)
    }
}
