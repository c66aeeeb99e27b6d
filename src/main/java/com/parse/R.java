package com.parse;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130969054;
        public static final int fontProviderAuthority = 2130969056;
        public static final int fontProviderCerts = 2130969057;
        public static final int fontProviderFetchStrategy = 2130969058;
        public static final int fontProviderFetchTimeout = 2130969059;
        public static final int fontProviderPackage = 2130969060;
        public static final int fontProviderQuery = 2130969061;
        public static final int fontStyle = 2130969063;
        public static final int fontWeight = 2130969065;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131100028;
        public static final int notification_icon_bg_color = 2131100029;
        public static final int ripple_material_light = 2131100055;
        public static final int secondary_text_default_material_light = 2131100058;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165273;
        public static final int compat_button_inset_vertical_material = 2131165274;
        public static final int compat_button_padding_horizontal_material = 2131165275;
        public static final int compat_button_padding_vertical_material = 2131165276;
        public static final int compat_control_corner_material = 2131165277;
        public static final int notification_action_icon_size = 2131165854;
        public static final int notification_action_text_size = 2131165855;
        public static final int notification_big_circle_margin = 2131165856;
        public static final int notification_content_margin_start = 2131165857;
        public static final int notification_large_icon_height = 2131165858;
        public static final int notification_large_icon_width = 2131165859;
        public static final int notification_main_column_padding_top = 2131165860;
        public static final int notification_media_narrow_margin = 2131165861;
        public static final int notification_right_icon_size = 2131165862;
        public static final int notification_right_side_padding_top = 2131165863;
        public static final int notification_small_icon_background_padding = 2131165864;
        public static final int notification_small_icon_size_as_large = 2131165865;
        public static final int notification_subtext_size = 2131165866;
        public static final int notification_top_pad = 2131165867;
        public static final int notification_top_pad_large_text = 2131165868;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231489;
        public static final int notification_bg = 2131231490;
        public static final int notification_bg_low = 2131231491;
        public static final int notification_bg_low_normal = 2131231492;
        public static final int notification_bg_low_pressed = 2131231493;
        public static final int notification_bg_normal = 2131231494;
        public static final int notification_bg_normal_pressed = 2131231495;
        public static final int notification_icon_background = 2131231496;
        public static final int notification_template_icon_bg = 2131231497;
        public static final int notification_template_icon_low_bg = 2131231498;
        public static final int notification_tile_bg = 2131231499;
        public static final int notify_panel_notification_icon_bg = 2131231500;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131427416;
        public static final int action_divider = 2131427429;
        public static final int action_image = 2131427438;
        public static final int action_text = 2131427539;
        public static final int actions = 2131427544;
        public static final int async = 2131427566;
        public static final int blocking = 2131427703;
        public static final int chronometer = 2131427783;
        public static final int forever = 2131428143;
        public static final int icon = 2131428253;
        public static final int icon_group = 2131428255;
        public static final int info = 2131428264;
        public static final int italic = 2131428275;
        public static final int line1 = 2131428676;
        public static final int line3 = 2131428677;
        public static final int normal = 2131428787;
        public static final int notification_background = 2131428789;
        public static final int notification_main_column = 2131428790;
        public static final int notification_main_column_container = 2131428791;
        public static final int right_icon = 2131428923;
        public static final int right_side = 2131428924;
        public static final int tag_transition_group = 2131429194;
        public static final int text = 2131429256;
        public static final int text2 = 2131429257;
        public static final int time = 2131429285;
        public static final int title = 2131429286;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131492928;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131624200;
        public static final int notification_action_tombstone = 2131624201;
        public static final int notification_template_custom_big = 2131624208;
        public static final int notification_template_icon_group = 2131624209;
        public static final int notification_template_part_chronometer = 2131624213;
        public static final int notification_template_part_time = 2131624214;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2132024317;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2132083117;
        public static final int TextAppearance_Compat_Notification_Info = 2132083118;
        public static final int TextAppearance_Compat_Notification_Line2 = 2132083120;
        public static final int TextAppearance_Compat_Notification_Time = 2132083123;
        public static final int TextAppearance_Compat_Notification_Title = 2132083125;
        public static final int Widget_Compat_NotificationActionContainer = 2132083418;
        public static final int Widget_Compat_NotificationActionText = 2132083419;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
        public static final int[] FontFamily = {2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061,
                2130969062};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969054,
                2130969063, 2130969064, 2130969065, 2130969952};

        private styleable() {
        }
    }
}
