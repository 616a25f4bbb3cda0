package com.jk.dailytext;

public final class R {
    public static final class array {
        public static final int fonts = 2131427329;
        public static final int font_values = 2131427330;
        public static final int manual = 2131427331;
        public static final int widget_fonts = 2131427328;
    }

    public static final class attr {
        public static final int supportsAlpha = 2130771968;
    }

    public static final class bool {
        public static final int is_post_api_11 = 2131099651;
        public static final int is_pre_api_11 = 2131099650;
        public static final int use_activity = 2131099648;
        public static final int use_provider = 2131099649;
    }

    public static final class color {
        public static final int black = 2131361792;
        public static final int green = 2131361796;
        public static final int lightgray = 2131361794;
        public static final int material_green = 2131361798;
        public static final int red = 2131361795;
        public static final int transparent = 2131361797;
        public static final int white = 2131361793;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165190;
        public static final int activity_vertical_margin = 2131165191;
        public static final int ambilwarna_hsvHeight = 2131165186;
        public static final int ambilwarna_hsvWidth = 2131165187;
        public static final int ambilwarna_hueWidth = 2131165188;
        public static final int ambilwarna_spacer = 2131165189;
        public static final int list_item_padding = 2131165185;
        public static final int list_padding = 2131165184;
    }

    public static final class drawable {
        public static final int ambilwarna_alphacheckered = 2130837504;
        public static final int ambilwarna_alphacheckered_tiled = 2130837505;
        public static final int ambilwarna_arrow_down = 2130837506;
        public static final int ambilwarna_arrow_right = 2130837507;
        public static final int ambilwarna_cursor = 2130837508;
        public static final int ambilwarna_hue = 2130837509;
        public static final int ambilwarna_target = 2130837510;
        public static final int globe = 2130837511;
        public static final int ic_chooser = 2130837512;
        public static final int ic_file = 2130837513;
        public static final int ic_folder = 2130837514;
        public static final int ic_launcher = 2130837515;
        public static final int ic_notification = 2130837516;
        public static final int ic_provider = 2130837517;
    }

    public static final class id {
        public static final int action_settings = 2131558495;
        public static final int add = 2131558430;
        public static final int advanced_buttons = 2131558457;
        public static final int again = 2131558424;
        public static final int ambilwarna_alphaCheckered = 2131558443;
        public static final int ambilwarna_alphaCursor = 2131558446;
        public static final int ambilwarna_color1 = 2131558432;
        public static final int ambilwarna_color2 = 2131558433;
        public static final int ambilwarna_color3 = 2131558434;
        public static final int ambilwarna_color4 = 2131558435;
        public static final int ambilwarna_color5 = 2131558436;
        public static final int ambilwarna_color6 = 2131558437;
        public static final int ambilwarna_color7 = 2131558438;
        public static final int ambilwarna_cursor = 2131558445;
        public static final int ambilwarna_dialogView = 2131558431;
        public static final int ambilwarna_newColor = 2131558450;
        public static final int ambilwarna_oldColor = 2131558449;
        public static final int ambilwarna_overlay = 2131558444;
        public static final int ambilwarna_pref_widget_box = 2131558451;
        public static final int ambilwarna_show = 2131558439;
        public static final int ambilwarna_state = 2131558448;
        public static final int ambilwarna_target = 2131558447;
        public static final int ambilwarna_viewContainer = 2131558440;
        public static final int ambilwarna_viewHue = 2131558442;
        public static final int ambilwarna_viewSatBri = 2131558441;
        public static final int big_button = 2131558455;
        public static final int close = 2131558415;
        public static final int comment = 2131558408;
        public static final int comment_monospaced = 2131558491;
        public static final int comment_sans = 2131558490;
        public static final int comment_serif = 2131558492;
        public static final int container = 2131558400;
        public static final int content = 2131558405;
        public static final int date = 2131558483;
        public static final int date_monospaced = 2131558486;
        public static final int date_sans = 2131558484;
        public static final int date_serif = 2131558485;
        public static final int day_back = 2131558411;
        public static final int day_forward = 2131558419;
        public static final int favorite = 2131558404;
        public static final int favorite_container = 2131558425;
        public static final int favorite_delete = 2131558461;
        public static final int favorite_dialog = 2131558416;
        public static final int favorite_expand = 2131558463;
        public static final int favorite_expanded = 2131558464;
        public static final int favorite_preview = 2131558462;
        public static final int footer = 2131558410;
        public static final int go_back = 2131558421;
        public static final int header = 2131558401;
        public static final int huge_button = 2131558456;
        public static final int iv = 2131558467;
        public static final int iv_expanded = 2131558470;
        public static final int language_change = 2131558412;
        public static final int language_list = 2131558422;
        public static final int layout = 2131558427;
        public static final int listViewWidget = 2131558474;
        public static final int list_row = 2131558482;
        public static final int manual_explanation = 2131558466;
        public static final int manual_icon = 2131558465;
        public static final int no_connection = 2131558423;
        public static final int normal_button = 2131558454;
        public static final int notification_big_expanded = 2131558473;
        public static final int notification_text = 2131558468;
        public static final int notification_text_expanded = 2131558472;
        public static final int notification_web = 2131558469;
        public static final int notification_web_expanded = 2131558471;
        public static final int number_display = 2131558459;
        public static final int open = 2131558429;
        public static final int passage = 2131558407;
        public static final int passage_monospaced = 2131558488;
        public static final int passage_sans = 2131558487;
        public static final int passage_serif = 2131558489;
        public static final int place_holder = 2131558409;
        public static final int place_holder_widget = 2131558475;
        public static final int read_later = 2131558414;
        public static final int scroll_view = 2131558420;
        public static final int send = 2131558428;
        public static final int settings = 2131558418;
        public static final int share = 2131558403;
        public static final int show_advanced_buttons = 2131558452;
        public static final int small_button = 2131558453;
        public static final int start_downloader = 2131558402;
        public static final int sub = 2131558458;
        public static final int test = 2131558426;
        public static final int textView1 = 2131558460;
        public static final int text_container = 2131558406;
        public static final int today = 2131558413;
        public static final int web = 2131558417;
        public static final int widget_content = 2131558494;
        public static final int widget_day_back = 2131558476;
        public static final int widget_day_forward = 2131558481;
        public static final int widget_head = 2131558493;
        public static final int widget_language_change = 2131558477;
        public static final int widget_open_main = 2131558480;
        public static final int widget_today = 2131558478;
        public static final int widget_web = 2131558479;
    }

    public static final class layout {
        public static final int activity_dialog = 2130903040;
        public static final int activity_download = 2130903041;
        public static final int activity_favorite = 2130903042;
        public static final int activity_font_installer = 2130903043;
        public static final int activity_link_handler = 2130903044;
        public static final int activity_translate = 2130903045;
        public static final int ambilwarna_dialog = 2130903046;
        public static final int ambilwarna_pref_widget = 2130903047;
        public static final int button_size_preference = 2130903048;
        public static final int color_picker_preference = 2130903049;
        public static final int favorite_list_row = 2130903050;
        public static final int file = 2130903051;
        public static final int manual_list_row = 2130903052;
        public static final int notification = 2130903053;
        public static final int notification_expanded = 2130903054;
        public static final int number_picker_preference = 2130903055;
        public static final int widget_list = 2130903056;
        public static final int widget_list_row = 2130903057;
        public static final int widget_old = 2130903058;
    }

    public static final class menu {
        public static final int download = 2131492864;
        public static final int favorite = 2131492865;
        public static final int main = 2131492866;
    }

    public static final class raw {
        public static final int strings = 2131034112;
        public static final int stringsde = 2131034113;
        public static final int urls = 2131034114;
    }

    public static final class string {
        public static final int action_settings = 2131230728;
        public static final int again = 2131230731;
        public static final int app_name = 2131230727;
        public static final int cancel = 2131230781;
        public static final int choose_file = 2131230722;
        public static final int choose_source_language = 2131230732;
        public static final int choose_ttf_file = 2131230734;
        public static final int down = 2131230725;
        public static final int empty_directory = 2131230720;
        public static final int error_selecting_file = 2131230723;
        public static final int hello_world = 2131230822;
        public static final int ic_back = 2131230797;
        public static final int ic_check = 2131230810;
        public static final int ic_close = 2131230805;
        public static final int ic_delete = 2131230803;
        public static final int ic_down = 2131230812;
        public static final int ic_download = 2131230802;
        public static final int ic_expand = 2131230806;
        public static final int ic_favorite = 2131230807;
        public static final int ic_favorite_filled = 2131230808;
        public static final int ic_forward = 2131230798;
        public static final int ic_globe = 2131230801;
        public static final int ic_home = 2131230804;
        public static final int ic_language = 2131230800;
        public static final int ic_later = 2131230809;
        public static final int ic_open = 2131230816;
        public static final int ic_send = 2131230814;
        public static final int ic_settings = 2131230799;
        public static final int ic_share = 2131230815;
        public static final int ic_today = 2131230811;
        public static final int ic_up = 2131230813;
        public static final int ic_update = 2131230817;
        public static final int internal_storage = 2131230724;
        public static final int license = 2131230818;
        public static final int loading = 2131230729;
        public static final int m_added_to_favorites = 2131230789;
        public static final int m_after_update = 2131230796;
        public static final int m_delete_favorite = 2131230792;
        public static final int m_delete_question = 2131230787;
        public static final int m_deleted_from_favorites = 2131230790;
        public static final int m_download_completed = 2131230786;
        public static final int m_download_failed = 2131230785;
        public static final int m_error_getting_daily_text = 2131230793;
        public static final int m_error_not_ttf = 2131230795;
        public static final int m_error_saving_translation = 2131230794;
        public static final int m_no_connection = 2131230784;
        public static final int m_no_daily_text_in_main_language = 2131230788;
        public static final int m_no_favorites = 2131230791;
        public static final int m_no_language = 2131230783;
        public static final int no = 2131230779;
        public static final int no_connection = 2131230730;
        public static final int ok = 2131230780;
        public static final int open_downloader = 2131230782;
        public static final int set_target_language = 2131230733;
        public static final int storage_removed = 2131230721;
        public static final int summary_preference_dialog_enabled = 2131230774;
        public static final int summary_preference_expanded_notification_enabled = 2131230776;
        public static final int summary_preference_feedback = 2131230777;
        public static final int summary_preference_notification_enabled = 2131230775;
        public static final int title_activity_dialog = 2131230735;
        public static final int title_activity_download = 2131230736;
        public static final int title_activity_favorite = 2131230819;
        public static final int title_activity_font_installer = 2131230823;
        public static final int title_activity_link_handler = 2131230821;
        public static final int title_activity_translate = 2131230820;
        public static final int title_later_dialog = 2131230737;
        public static final int title_preference_background_color = 2131230751;
        public static final int title_preference_button_color = 2131230753;
        public static final int title_preference_button_size = 2131230749;
        public static final int title_preference_category_dialog = 2131230743;
        public static final int title_preference_category_favorites = 2131230746;
        public static final int title_preference_category_main = 2131230742;
        public static final int title_preference_category_miscellaneous = 2131230747;
        public static final int title_preference_category_notification = 2131230744;
        public static final int title_preference_category_widget = 2131230745;
        public static final int title_preference_dialog_enabled = 2131230760;
        public static final int title_preference_expanded_notification_enabled = 2131230762;
        public static final int title_preference_favorites_enabled = 2131230757;
        public static final int title_preference_feedback = 2131230769;
        public static final int title_preference_font = 2131230755;
        public static final int title_preference_language_enabled = 2131230759;
        public static final int title_preference_license = 2131230770;
        public static final int title_preference_link_color = 2131230754;
        public static final int title_preference_main_language = 2131230764;
        public static final int title_preference_main_language_dialog = 2131230765;
        public static final int title_preference_manual = 2131230771;
        public static final int title_preference_menu_color = 2131230752;
        public static final int title_preference_notification_enabled = 2131230761;
        public static final int title_preference_notification_persistent = 2131230763;
        public static final int title_preference_share_enabled = 2131230756;
        public static final int title_preference_text_color = 2131230750;
        public static final int title_preference_text_size = 2131230748;
        public static final int title_preference_time = 2131230773;
        public static final int title_preference_translate = 2131230772;
        public static final int title_preference_web_enabled = 2131230758;
        public static final int title_preference_widget_comment_enabled = 2131230766;
        public static final int title_preference_widget_date_enabled = 2131230767;
        public static final int title_preference_widget_open_on_click = 2131230768;
        public static final int title_send_feedback = 2131230741;
        public static final int title_widget_medium = 2131230739;
        public static final int title_widget_normal = 2131230740;
        public static final int title_widget_small = 2131230738;
        public static final int up = 2131230726;
        public static final int yes = 2131230778;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296257;
        public static final int AppTheme = 2131296258;
        public static final int DialogTheme = 2131296259;
        public static final int MainTheme = 2131296260;
        public static final int NotificationText = 2131296261;
        public static final int NotificationTitle = 2131296262;
        public static final int fileChooserName = 2131296256;
    }

    public static final class styleable {
        public static final int AmbilWarnaPreference_supportsAlpha = 0;
        public static final int[] AmbilWarnaPreference = new int[]{R.attr.supportsAlpha};
    }

    public static final class xml {
        public static final int appwidgetinfo = 2130968576;
        public static final int appwidgetinfo_medium = 2130968577;
        public static final int appwidgetinfo_small = 2130968578;
        public static final int mimetypes = 2130968579;
        public static final int preferences = 2130968580;
    }
}
