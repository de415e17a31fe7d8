package android.support.transition;

public final class R {
    public static final class id {
        public static final int action_container = 2131296272;
        public static final int action_divider = 2131296275;
        public static final int action_image = 2131296279;
        public static final int action_text = 2131296294;
        public static final int actions = 2131296296;
        public static final int async = 2131296307;
        public static final int blocking = 2131296312;
        public static final int chronometer = 2131296329;
        public static final int forever = 2131296402;
        public static final int ghost_view = 2131296407;
        public static final int icon = 2131296415;
        public static final int icon_group = 2131296416;
        public static final int info = 2131296421;
        public static final int italic = 2131296424;
        public static final int line1 = 2131296438;
        public static final int line3 = 2131296439;
        public static final int normal = 2131296505;
        public static final int notification_background = 2131296506;
        public static final int notification_main_column = 2131296507;
        public static final int notification_main_column_container = 2131296508;
        public static final int parent_matrix = 2131296516;
        public static final int right_icon = 2131296556;
        public static final int right_side = 2131296557;
        public static final int save_image_matrix = 2131296560;
        public static final int save_non_transition_alpha = 2131296561;
        public static final int save_scale_type = 2131296562;
        public static final int tag_transition_group = 2131296616;
        public static final int text = 2131296618;
        public static final int text2 = 2131296619;
        public static final int time = 2131296630;
        public static final int title = 2131296632;
        public static final int transition_current_scene = 2131296644;
        public static final int transition_layout_save = 2131296645;
        public static final int transition_position = 2131296646;
        public static final int transition_scene_layoutid_cache = 2131296647;
        public static final int transition_transform = 2131296648;
    }
}
