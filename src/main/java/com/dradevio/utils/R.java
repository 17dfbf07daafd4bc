package com.dradevio.utils;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130837620;
        public static final int fontProviderAuthority = 2130837622;
        public static final int fontProviderCerts = 2130837623;
        public static final int fontProviderFetchStrategy = 2130837624;
        public static final int fontProviderFetchTimeout = 2130837625;
        public static final int fontProviderPackage = 2130837626;
        public static final int fontProviderQuery = 2130837627;
        public static final int fontStyle = 2130837628;
        public static final int fontWeight = 2130837629;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968893;
        public static final int notification_icon_bg_color = 2130968894;
        public static final int notification_material_background_media_default_color = 2130968895;
        public static final int primary_text_default_material_dark = 2130968900;
        public static final int ripple_material_light = 2130968906;
        public static final int secondary_text_default_material_dark = 2130968907;
        public static final int secondary_text_default_material_light = 2130968908;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034186;
        public static final int compat_button_inset_vertical_material = 2131034187;
        public static final int compat_button_padding_horizontal_material = 2131034188;
        public static final int compat_button_padding_vertical_material = 2131034189;
        public static final int compat_control_corner_material = 2131034190;
        public static final int notification_action_icon_size = 2131034447;
        public static final int notification_action_text_size = 2131034448;
        public static final int notification_big_circle_margin = 2131034449;
        public static final int notification_content_margin_start = 2131034450;
        public static final int notification_large_icon_height = 2131034451;
        public static final int notification_large_icon_width = 2131034452;
        public static final int notification_main_column_padding_top = 2131034453;
        public static final int notification_media_narrow_margin = 2131034454;
        public static final int notification_right_icon_size = 2131034455;
        public static final int notification_right_side_padding_top = 2131034456;
        public static final int notification_small_icon_background_padding = 2131034457;
        public static final int notification_small_icon_size_as_large = 2131034458;
        public static final int notification_subtext_size = 2131034459;
        public static final int notification_top_pad = 2131034460;
        public static final int notification_top_pad_large_text = 2131034461;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131099768;
        public static final int notification_bg = 2131099769;
        public static final int notification_bg_low = 2131099770;
        public static final int notification_bg_low_normal = 2131099771;
        public static final int notification_bg_low_pressed = 2131099772;
        public static final int notification_bg_normal = 2131099773;
        public static final int notification_bg_normal_pressed = 2131099774;
        public static final int notification_icon_background = 2131099775;
        public static final int notification_template_icon_bg = 2131099776;
        public static final int notification_template_icon_low_bg = 2131099777;
        public static final int notification_tile_bg = 2131099778;
        public static final int notify_panel_notification_icon_bg = 2131099779;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131165190;
        public static final int action_container = 2131165198;
        public static final int action_divider = 2131165200;
        public static final int action_image = 2131165201;
        public static final int action_text = 2131165207;
        public static final int actions = 2131165208;
        public static final int async = 2131165214;
        public static final int blocking = 2131165216;
        public static final int cancel_action = 2131165220;
        public static final int chronometer = 2131165222;
        public static final int end_padder = 2131165238;
        public static final int forever = 2131165241;
        public static final int icon = 2131165244;
        public static final int icon_group = 2131165245;
        public static final int info = 2131165248;
        public static final int italic = 2131165249;
        public static final int line1 = 2131165250;
        public static final int line3 = 2131165251;
        public static final int media_actions = 2131165257;
        public static final int normal = 2131165263;
        public static final int notification_background = 2131165264;
        public static final int notification_main_column = 2131165265;
        public static final int notification_main_column_container = 2131165266;
        public static final int right_icon = 2131165272;
        public static final int right_side = 2131165273;
        public static final int status_bar_latest_event_content = 2131165301;
        public static final int text = 2131165308;
        public static final int text2 = 2131165309;
        public static final int time = 2131165312;
        public static final int title = 2131165314;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230722;
        public static final int status_bar_notification_info_maxnum = 2131230724;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131296306;
        public static final int notification_action_tombstone = 2131296307;
        public static final int notification_media_action = 2131296308;
        public static final int notification_media_cancel_action = 2131296309;
        public static final int notification_template_big_media = 2131296310;
        public static final int notification_template_big_media_custom = 2131296311;
        public static final int notification_template_big_media_narrow = 2131296312;
        public static final int notification_template_big_media_narrow_custom = 2131296313;
        public static final int notification_template_custom_big = 2131296314;
        public static final int notification_template_icon_group = 2131296315;
        public static final int notification_template_lines_media = 2131296316;
        public static final int notification_template_media = 2131296317;
        public static final int notification_template_media_custom = 2131296318;
        public static final int notification_template_part_chronometer = 2131296319;
        public static final int notification_template_part_time = 2131296320;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131427362;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131493116;
        public static final int TextAppearance_Compat_Notification_Info = 2131493117;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131493118;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493119;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131493120;
        public static final int TextAppearance_Compat_Notification_Media = 2131493121;
        public static final int TextAppearance_Compat_Notification_Time = 2131493122;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131493123;
        public static final int TextAppearance_Compat_Notification_Title = 2131493124;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131493125;
        public static final int Widget_Compat_NotificationActionContainer = 2131493229;
        public static final int Widget_Compat_NotificationActionText = 2131493230;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130837622, 2130837623, 2130837624, 2130837625, 2130837626, 2130837627};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int[] FontFamilyFont = new int[]{2130837620, 2130837628, 2130837629};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {
        }
    }
}
