package android.support.transition;

public final class R {
    public static final class id {
        public static final int action_container = 2131296272;
        public static final int action_divider = 2131296274;
        public static final int action_image = 2131296275;
        public static final int action_text = 2131296287;
        public static final int actions = 2131296288;
        public static final int async = 2131296303;
        public static final int blocking = 2131296310;
        public static final int chronometer = 2131296354;
        public static final int forever = 2131296413;
        public static final int ghost_view = 2131296430;
        public static final int icon = 2131296459;
        public static final int icon_group = 2131296461;
        public static final int info = 2131296471;
        public static final int italic = 2131296472;
        public static final int line1 = 2131296529;
        public static final int line3 = 2131296530;
        public static final int normal = 2131296653;
        public static final int notification_background = 2131296654;
        public static final int notification_main_column = 2131296655;
        public static final int notification_main_column_container = 2131296656;
        public static final int parent_matrix = 2131296663;
        public static final int right_icon = 2131296736;
        public static final int right_side = 2131296737;
        public static final int save_image_matrix = 2131296775;
        public static final int save_non_transition_alpha;
        public static final int save_scale_type = 2131296777;
        public static final int tag_transition_group = 2131296861;
        public static final int text = 2131296862;
        public static final int text2 = 2131296863;
        public static final int time = 2131296891;
        public static final int title = 2131296894;
        public static final int transition_current_scene;
        public static final int transition_layout_save;
        public static final int transition_position = 2131296907;
        public static final int transition_scene_layoutid_cache = 2131296908;
        public static final int transition_transform = 2131296909;

        static {
            save_non_transition_alpha = 2131296776;
            transition_current_scene = 2131296905;
            transition_layout_save = 2131296906;
        }
    }
}
