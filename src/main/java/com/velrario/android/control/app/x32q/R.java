package com.velrario.android.control.app.x32q;

public final class R {
    private R() {
    }

    public static final class color {
        public static int HeaderGray = 2130968576;
        public static int PopUpGray = 2130968577;
        public static int PopUpHeaderGray = 2130968578;
        public static int PrimaryGray = 2130968579;
        public static int SecondaryGray = 2130968580;
        public static int ThemeYellow = 2130968581;
        public static int black = 2130968584;
        public static int ic_launcher_background = 2130968587;
        public static int recorder_type_selected_color = 2130968590;
        public static int white = 2130968593;

        private color() {
        }
    }

    public static final class dimen {
        public static int fab_margin = 2131034119;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int assign_button = 2131099649;
        public static int baseline_wifi_24 = 2131099650;
        public static int baseline_wifi__white_24 = 2131099651;
        public static int close_circle_white = 2131099652;
        public static int generic_bassclef_black = 2131099653;
        public static int generic_dca_black = 2131099654;
        public static int generic_effects_black = 2131099655;
        public static int generic_empty = 2131099656;
        public static int generic_group_black = 2131099657;
        public static int generic_input_jack_black = 2131099658;
        public static int generic_input_minijack_black = 2131099659;
        public static int generic_matrix3_black = 2131099660;
        public static int generic_matrix_black = 2131099661;
        public static int generic_mixbus_black = 2131099662;
        public static int generic_phonomale_black = 2131099663;
        public static int generic_smiley_black = 2131099664;
        public static int generic_trebleclef_black = 2131099665;
        public static int generic_xlr_black = 2131099666;
        public static int ic_amp_speakers_electric_combo_black = 2131099667;
        public static int ic_amp_speakers_electric_fullstack_black = 2131099668;
        public static int ic_amp_speakers_electric_halfstack_black = 2131099669;
        public static int ic_amp_speakers_floor_monitor_c_black = 2131099670;
        public static int ic_amp_speakers_main_linearray_black = 2131099671;
        public static int ic_amp_speakers_speaker_ceiling_mounted_left_black = 2131099672;
        public static int ic_amp_speakers_speaker_ceiling_mounted_right_black = 2131099673;
        public static int ic_amp_speakers_speaker_pole_mounted_black = 2131099674;
        public static int ic_arrow_back = 2131099675;
        public static int ic_arrow_forward = 2131099676;
        public static int ic_check_circle = 2131099683;
        public static int ic_cowbell_black = 2131099684;
        public static int ic_drum_hihat_black = 2131099685;
        public static int ic_drum_kick_black = 2131099686;
        public static int ic_drum_kickfront_black = 2131099687;
        public static int ic_drum_snare_fat_black = 2131099688;
        public static int ic_drum_snare_slim_t_black = 2131099689;
        public static int ic_drum_toms_floor_black = 2131099690;
        public static int ic_drum_toms_high_black = 2131099691;
        public static int ic_drum_toms_low_black = 2131099692;
        public static int ic_drum_toms_mid_black = 2131099693;
        public static int ic_generic_dca_black = 2131099694;
        public static int ic_generic_effects = 2131099695;
        public static int ic_generic_effects_black = 2131099696;
        public static int ic_generic_group_black = 2131099697;
        public static int ic_generic_input_jack_black = 2131099698;
        public static int ic_generic_input_minijack_black = 2131099699;
        public static int ic_generic_matrix3_black = 2131099700;
        public static int ic_generic_matrix_black = 2131099701;
        public static int ic_generic_mixbus_black = 2131099702;
        public static int ic_generic_phonomale_black = 2131099703;
        public static int ic_generic_smiley_black = 2131099704;
        public static int ic_generic_xlr = 2131099705;
        public static int ic_generic_xlr_black = 2131099706;
        public static int ic_hihat_black = 2131099707;
        public static int ic_inver_color = 2131099708;
        public static int ic_keyboards_deepmind_black = 2131099709;
        public static int ic_keyboards_electro_piano_black = 2131099710;
        public static int ic_keyboards_grand_piano_black = 2131099711;
        public static int ic_keyboards_jp_black = 2131099712;
        public static int ic_keyboards_m1_black = 2131099713;
        public static int ic_keyboards_obx_black = 2131099714;
        public static int ic_keyboards_synth_black = 2131099715;
        public static int ic_keyboards_upright_piano_black = 2131099716;
        public static int ic_keyboards_wurlitzer_black = 2131099717;
        public static int ic_launcher_background = 2131099718;
        public static int ic_launcher_foreground = 2131099719;
        public static int ic_mic_vocal_background_choir_black = 2131099720;
        public static int ic_mic_vocal_condenser_large_black = 2131099721;
        public static int ic_mic_vocal_condenser_small_black = 2131099722;
        public static int ic_mic_vocal_condenser_small_right_black = 2131099723;
        public static int ic_mic_vocal_mic_wired_black = 2131099724;
        public static int ic_mic_vocal_mic_wireless_black = 2131099725;
        public static int ic_mic_vocal_speech_podium_black = 2131099726;
        public static int ic_mic_vocal_vox_female_black = 2131099727;
        public static int ic_mic_vocal_vox_male_black = 2131099728;
        public static int ic_mr12 = 2131099729;
        public static int ic_mr18 = 2131099730;
        public static int ic_mx_mixer = 2131099731;
        public static int ic_percussions_bongos_black = 2131099732;
        public static int ic_percussions_congas_black = 2131099733;
        public static int ic_percussions_drum_fullset_black = 2131099734;
        public static int ic_percussions_drum_snare_slim_b = 2131099735;
        public static int ic_percussions_drum_toms_low_black = 2131099736;
        public static int ic_router = 2131099737;
        public static int ic_special_audience_black = 2131099738;
        public static int ic_special_inear_monitor_black = 2131099739;
        public static int ic_special_outboard_equipment_black = 2131099740;
        public static int ic_special_pcaudio_black = 2131099741;
        public static int ic_special_recorder_black = 2131099742;
        public static int ic_special_talkback_a_black = 2131099743;
        public static int ic_special_talkback_b_black = 2131099744;
        public static int ic_specialauxl_black = 2131099745;
        public static int ic_specialauxr_black = 2131099746;
        public static int ic_specialjackinputr_black = 2131099747;
        public static int ic_specialjackjnputl_black = 2131099748;
        public static int ic_supported_devices = 2131099749;
        public static int ic_tambourine_black = 2131099750;
        public static int ic_vibes_black = 2131099751;
        public static int ic_wind_bass_electric1_black = 2131099752;
        public static int ic_wind_bass_electric2_black = 2131099753;
        public static int ic_wind_bass_upright_black = 2131099754;
        public static int ic_wind_guit_acoustic_black = 2131099755;
        public static int ic_wind_guit_electric_lp_black = 2131099756;
        public static int ic_wind_guit_electric_strat_black = 2131099757;
        public static int ic_wind_guit_electric_v_black = 2131099758;
        public static int ic_wind_saxsoprano_black = 2131099759;
        public static int ic_wind_saxtenor_black = 2131099760;
        public static int ic_wind_trombone_black = 2131099761;
        public static int ic_wind_trumpet_black = 2131099762;
        public static int ic_wind_violin_black = 2131099763;
        public static int ic_wind_violoncello_black = 2131099764;
        public static int ic_x18 = 2131099765;
        public static int ic_x32_new = 2131099766;
        public static int ic_xr12 = 2131099767;
        public static int ic_xr16 = 2131099768;
        public static int ic_xr18 = 2131099769;
        public static int images_logo_x32_x = 2131099770;
        public static int invert = 2131099771;
        public static int logo = 2131099772;
        public static int logo_m32 = 2131099773;
        public static int logo_x = 2131099774;
        public static int m32 = 2131099775;
        public static int m32c = 2131099776;
        public static int m32live = 2131099777;
        public static int m32r = 2131099778;
        public static int m32r_live = 2131099779;
        public static int mr12 = 2131099780;
        public static int mr18 = 2131099781;
        public static int scanneractive = 2131099795;
        public static int tick_circle_yellow = 2131099796;
        public static int transparent = 2131099797;
        public static int x18 = 2131099798;
        public static int x32 = 2131099799;
        public static int x32_compact = 2131099800;
        public static int x32_console = 2131099801;
        public static int x32_core = 2131099802;
        public static int x32_producer = 2131099803;
        public static int x32_rack = 2131099804;
        public static int xr12 = 2131099805;
        public static int xr12_console = 2131099806;
        public static int xr16 = 2131099807;
        public static int xr18 = 2131099808;

        private drawable() {
        }
    }

    public static final class font {
        public static int corporate_bold = 2131165184;
        public static int ds_digi = 2131165185;
        public static int flamasemicondensed = 2131165186;
        public static int flamasemicondensed_bold = 2131165187;
        public static int flamasemicondensed_medium = 2131165188;
        public static int flamasemicondensed_semibold = 2131165189;

        private font() {
        }
    }

    public static final class layout {
        public static int dialog_custom_layout = 2131361793;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131427328;
        public static int ic_launcher_foreground = 2131427329;
        public static int ic_launcher_round = 2131427330;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_logo = 2131558401;
        public static int app_name = 2131558402;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131558413;
        public static int com_google_firebase_crashlytics_version_control_info = 2131558414;
        public static int demo = 2131558418;
        public static int device_image = 2131558419;
        public static int first_fragment_label = 2131558421;
        public static int gcm_defaultSenderId = 2131558422;
        public static int google_api_key = 2131558423;
        public static int google_app_id = 2131558424;
        public static int google_crash_reporting_api_key = 2131558425;
        public static int google_storage_bucket = 2131558426;
        public static int lorem_ipsum = 2131558429;
        public static int manual = 2131558487;
        public static int next = 2131558489;
        public static int previous = 2131558491;
        public static int project_id = 2131558492;
        public static int rescan = 2131558495;
        public static int scanning_for_consoles = 2131558496;
        public static int second_fragment_label = 2131558497;

        private string() {
        }
    }

    public static final class style {
        public static int CustomDialogTheme = 2131623936;
        public static int Theme_MXQ = 2131623947;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131755008;
        public static int data_extraction_rules = 2131755009;

        private xml() {
        }
    }
}
