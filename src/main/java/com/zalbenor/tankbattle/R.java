package com.zalbenor.tankbattle;

public final class R {

    public static final class drawable {
        public static final int emo_im_wtf = 2131034134;
        public static final int rttexts_bg = 2131034165;
        public static final int sound_on = 2131034166;
        public static final int star_off = 2131034189;
        public static final int star_on = 2131034190;
        public static final int lookat_on = 2131034193;
        public static final int lookat_off = 2131034194;
        public static final int sound_off = 2131034195;
    }

    public static final class id {
        public static final int move_pad = 2131099664;
        public static final int turn_pad = 2131099665;
        public static final int dialog_panel = 2131099671;
        public static final int sceneView = 2131099672;
        public static final int dialog_message = 2131099692;
        public static final int button_cancel = 2131099693;
        public static final int button_ok = 2131099703;
        public static final int dialog_star1 = 2131099713;
        public static final int dialog_star2 = 2131099714;
        public static final int dialog_star3 = 2131099715;
        public static final int dialog_action_icon = 2131099717;
        public static final int statusView = 2131099718;
        public static final int glView = 2131099720;
        public static final int look_button = 2131099727;
        public static final int button_voice = 2131099728;
        public static final int dialog_icon = 2131099729;
    }

    public static final class layout {
        public static final int tank = 2131230723;
        public static final int tank2d = 2131230724;
    }

    public static final class string {
        public static final int admob_interstitial_id = 2131427343;
    }
}
