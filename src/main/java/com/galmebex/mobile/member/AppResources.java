/*
 * Gathers named int identifiers into ten nested holder classes, one per kind of item: strings,
 * mipmaps, ids, drawables, dimensions, colors, styles, attributes, layouts and arrays. Callers
 * then write AppResources.kind.name instead of a bare number. No type here holds state or does
 * work: the outer class and every nested class are final with a private constructor, and every
 * field is a public static final int set from a literal. Each field is therefore a compile-time
 * constant, which javac copies into every class that reads it, so a changed value only reaches
 * callers once they are recompiled. The ten groups use numeric ranges that do not overlap, so
 * every value in the file is distinct and a value alone tells which group it came from.
 */
package com.galmebex.mobile.member;

/**
 * Serves only as a namespace for the nested groups. It is final and has no instance members, so
 * there is nothing to subclass or construct.
 */
public final class AppResources
{
	/**
	 * This is the only constructor and it is private, so no code outside the class can create an
	 * instance. Nothing inside the class creates one either, and every member is reached
	 * statically.
	 */
	private AppResources()
	{
	}

	/**
	 * Holds the 107 string identifiers. Listed in name order, they rise from 2131951660 (app_id)
	 * to 2131952860 (user_database_name), but not one by one. For example, bind_info_title is
	 * 2131951673 and the next entry, bind_success_body, is 2131951679. Never derive one id by
	 * adding an offset to another; look each up by name. The lowercase class name is part of every
	 * qualified reference such as AppResources.string.app_id, so renaming it breaks every caller.
	 */
	public static final class string
	{
		/**
		 * Private, like every nested constructor here, so the group cannot be instantiated and is
		 * used only through its static fields.
		 */
		private string()
		{
		}

		/**
		 * A literal-initialised static final int is a constant expression, so it can serve as a
		 * case label in a switch. No two values in the file are equal, so even a switch that mixes
		 * labels from different groups compiles without a duplicate-label error.
		 */
		public static final int app_id = 2131951660;
		public static final int app_id_for_sns_login = 2131951661;
		/**
		 * Three separate identifiers, 2131951665, 2131951666 and 2131951667. Code that chooses
		 * between them chooses one int from three, and the group keeps no rule that ties them
		 * together beyond their names.
		 */
		public static final int aws_identity_id = 2131951665;
		public static final int aws_identity_id_for_prod_api = 2131951666;
		public static final int aws_identity_id_for_test_api = 2131951667;
		public static final int aws_kms_key_id = 2131951668;
		public static final int bind_fail_body = 2131951669;
		public static final int bind_fail_title = 2131951670;
		public static final int bind_info_action = 2131951671;
		public static final int bind_info_body = 2131951672;
		public static final int bind_info_title = 2131951673;
		public static final int bind_success_body = 2131951679;
		public static final int bind_success_title = 2131951680;
		public static final int business_library_forget_pwd = 2131951721;
		public static final int business_library_forget_pwd_msg = 2131951722;
		public static final int business_library_forget_pwd_msg_fail = 2131951723;
		public static final int business_library_forget_pwd_msg_success = 2131951724;
		public static final int business_library_login_fail = 2131951725;
		public static final int business_library_source_description = 2131951726;
		public static final int business_member_device_dialog_message = 2131951748;
		public static final int business_member_device_dialog_title = 2131951749;
		public static final int business_valid_class_gift_receiver_msg_send_check = 2131951754;
		/**
		 * The debug and release variants of this name are far apart, 2131951978 here and
		 * 2131952763 further down. They are not neighbours, so neither can be reached from the
		 * other by arithmetic.
		 */
		public static final int debug_google_web_client_id = 2131951978;
		public static final int fb_login_protocol_scheme = 2131952079;
		public static final int line_id = 2131952168;
		public static final int member_alert_device_limit_confirm = 2131952222;
		public static final int member_alert_device_limit_message = 2131952223;
		public static final int member_apple = 2131952224;
		public static final int member_binded_body = 2131952233;
		public static final int member_binded_button = 2131952234;
		public static final int member_binded_title = 2131952244;
		public static final int member_business_default_button = 2131952262;
		public static final int member_business_default_title = 2131952263;
		public static final int member_business_library_button = 2131952264;
		public static final int member_business_library_title = 2131952265;
		public static final int member_business_login_failed = 2131952266;
		public static final int member_business_login_loading = 2131952267;
		public static final int member_business_login_success = 2131952268;
		public static final int member_business_summary = 2131952269;
		public static final int member_china = 2131952270;
		public static final int member_code_verification_error = 2131952271;
		public static final int member_device_confirm_text = 2131952272;
		public static final int member_device_current_text = 2131952273;
		public static final int member_device_delete_dialog_cancel = 2131952274;
		public static final int member_device_delete_dialog_confirm = 2131952275;
		public static final int member_device_delete_dialog_message = 2131952276;
		public static final int member_device_delete_dialog_title = 2131952277;
		public static final int member_device_dialog_delete = 2131952278;
		public static final int member_device_dialog_message = 2131952279;
		public static final int member_device_dialog_title = 2131952280;
		public static final int member_device_dialog_view = 2131952281;
		public static final int member_device_error_text = 2131952282;
		public static final int member_device_msg_ok = 2131952283;
		public static final int member_device_success_text = 2131952284;
		public static final int member_device_time_text = 2131952285;
		public static final int member_device_title = 2131952286;
		public static final int member_device_warning_text = 2131952287;
		public static final int member_error = 2131952288;
		public static final int member_facebook = 2131952289;
		public static final int member_fail = 2131952290;
		public static final int member_fail_msg = 2131952291;
		public static final int member_google = 2131952292;
		public static final int member_last_login = 2131952293;
		public static final int member_loading = 2131952299;
		public static final int member_loading_default = 2131952300;
		public static final int member_login_again = 2131952301;
		public static final int member_midtitle = 2131952302;
		public static final int member_name = 2131952304;
		public static final int member_new_udn_body = 2131952306;
		public static final int member_new_udn_button = 2131952307;
		public static final int member_new_udn_title = 2131952308;
		public static final int member_old_body = 2131952309;
		public static final int member_old_msg_action = 2131952310;
		public static final int member_old_msg_body_1 = 2131952311;
		public static final int member_old_msg_body_2 = 2131952312;
		public static final int member_old_msg_title = 2131952313;
		public static final int member_old_title = 2131952314;
		public static final int member_phone = 2131952349;
		public static final int member_phone_confirm = 2131952350;
		public static final int member_phone_country = 2131952351;
		public static final int member_phone_countrycode = 2131952352;
		public static final int member_phone_description = 2131952353;
		public static final int member_phone_getkey = 2131952354;
		public static final int member_phone_key = 2131952355;
		public static final int member_phone_name = 2131952356;
		public static final int member_phone_number_2 = 2131952357;
		public static final int member_phone_resend = 2131952358;
		public static final int member_phone_verification_error = 2131952359;
		public static final int member_service = 2131952371;
		public static final int member_service_msg = 2131952372;
		public static final int member_success = 2131952374;
		public static final int member_title = 2131952375;
		public static final int member_udn = 2131952376;
		public static final int member_udn_account_1 = 2131952377;
		public static final int member_udn_login = 2131952397;
		public static final int member_udn_login_title = 2131952404;
		public static final int member_udn_name = 2131952407;
		public static final int member_udn_password_1 = 2131952408;
		/**
		 * These two fields hold identifiers of string entries, not the text of those entries. The
		 * name pref_user_key is a Java field name, and the int it holds is all this class
		 * supplies.
		 */
		public static final int pref_user_key = 2131952749;
		public static final int pref_user_uid = 2131952750;
		public static final int release_google_web_client_id = 2131952763;
		public static final int service_name = 2131952783;
		public static final int theme_name_dark = 2131952853;
		public static final int theme_name_light = 2131952854;
		public static final int udn_page_forgot_password_button = 2131952857;
		public static final int udn_page_register_button = 2131952858;
		/**
		 * The highest string value, 2131952860. Even so it stays below the lowest style value,
		 * 2132017152, which keeps the two ranges apart.
		 */
		public static final int user_database_name = 2131952860;
	}

	/**
	 * Holds 68 mipmap identifiers, from 2131755030 (deco_gift) to 2131755236 (status_ok). The
	 * whole range lies above the highest layout value, 2131558735, and below the lowest string
	 * value, 2131951660. Some names look like drawable names, for example icon_back here against
	 * icon_back_light in drawable. They are different fields in different groups with unrelated
	 * values.
	 */
	public static final class mipmap
	{
		/**
		 * Private constructor with no body. It only blocks construction.
		 */
		private mipmap()
		{
		}

		public static final int deco_gift = 2131755030;
		public static final int footer_grad_darkbg = 2131755041;
		public static final int footer_grad_lightbg = 2131755042;
		public static final int icon_addtolist = 2131755047;
		public static final int icon_adjust = 2131755048;
		public static final int icon_article = 2131755051;
		public static final int icon_back = 2131755052;
		public static final int icon_clock = 2131755071;
		public static final int icon_complete = 2131755072;
		public static final int icon_complete_s = 2131755073;
		public static final int icon_courselist = 2131755076;
		public static final int icon_delete = 2131755079;
		public static final int icon_down = 2131755083;
		public static final int icon_download = 2131755085;
		public static final int icon_download_s = 2131755086;
		public static final int icon_downloadingstop = 2131755087;
		public static final int icon_favorite = 2131755091;
		public static final int icon_gift = 2131755096;
		public static final int icon_locked = 2131755103;
		public static final int icon_member_s = 2131755106;
		public static final int icon_menu = 2131755107;
		public static final int icon_more_vert = 2131755111;
		public static final int icon_oktick = 2131755120;
		public static final int icon_panelclose = 2131755123;
		public static final int icon_panelpause = 2131755124;
		public static final int icon_panelplay = 2131755125;
		public static final int icon_play_s = 2131755127;
		public static final int icon_play_s2 = 2131755128;
		public static final int icon_playlist = 2131755130;
		public static final int icon_radiobutton_delete_darkbg = 2131755132;
		public static final int icon_radiobutton_delete_lightbg = 2131755133;
		public static final int icon_radiobutton_disable_darkbg = 2131755134;
		public static final int icon_radiobutton_disable_lightbg = 2131755135;
		public static final int icon_radiobutton_off = 2131755136;
		public static final int icon_radiobutton_on = 2131755137;
		public static final int icon_reorder = 2131755144;
		public static final int icon_search = 2131755148;
		public static final int icon_share = 2131755150;
		public static final int icon_statuschecked = 2131755152;
		public static final int icon_swap = 2131755154;
		public static final int icon_swap_s = 2131755155;
		public static final int icon_textfield = 2131755164;
		public static final int img_see_more = 2131755176;
		/**
		 * Plain and _dbg variants are consecutive, 2131755181 and 2131755182 for login_apple and
		 * 2131755185 and 2131755186 for login_guest. Each is still its own constant and should be
		 * chosen by name.
		 */
		public static final int login_apple = 2131755181;
		public static final int login_apple_dbg = 2131755182;
		public static final int login_facebook = 2131755183;
		public static final int login_google = 2131755184;
		public static final int login_guest = 2131755185;
		public static final int login_guest_dbg = 2131755186;
		public static final int login_phone = 2131755187;
		public static final int login_udn = 2131755188;
		public static final int logo_1 = 2131755189;
		public static final int logo_darkbg = 2131755190;
		public static final int logo_lightbg = 2131755191;
		public static final int player_forward = 2131755194;
		public static final int player_next = 2131755195;
		public static final int player_play = 2131755198;
		public static final int player_play_darkbg = 2131755199;
		public static final int player_previous = 2131755201;
		public static final int player_replay = 2131755202;
		public static final int snslogo_fb_s = 2131755203;
		public static final int snslogo_google_s = 2131755204;
		public static final int snslogo_phone = 2131755205;
		public static final int snslogo_phone_s = 2131755206;
		public static final int snslogo_udn = 2131755207;
		public static final int snslogo_udn_s = 2131755208;
		public static final int status_fail = 2131755231;
		public static final int status_ok = 2131755236;
	}

	/**
	 * Holds 99 identifiers for views and other named ids, from 2131361892 to 2131363646. Several
	 * simple names also occur in other groups. adapter_business_login_button is 2131361892 here
	 * but 2131558448 in layout, so a static import of both groups' fields makes the bare name
	 * ambiguous; qualify it with the group.
	 */
	public static final class id
	{
		/**
		 * Private and empty, so the group cannot be instantiated.
		 */
		private id()
		{
		}

		/**
		 * Shares its simple name with layout.adapter_business_login_button, but the two values
		 * differ. Passing this one where a layout identifier is expected names a different item.
		 */
		public static final int adapter_business_login_button = 2131361892;
		public static final int adapter_business_login_summary = 2131361893;
		public static final int adapter_business_login_title = 2131361894;
		public static final int adapter_library_cardView = 2131361931;
		public static final int adapter_library_img = 2131361932;
		public static final int adapter_library_loginBtn = 2131361933;
		public static final int adapter_library_title = 2131361934;
		public static final int adapter_library_titleLayout = 2131361935;
		public static final int bindButton = 2131362094;
		public static final int bindMemberLayout = 2131362095;
		public static final int bindUdnMemberLoginCardView = 2131362096;
		public static final int bind_instruction_layout = 2131362097;
		public static final int btn_delete_device = 2131362121;
		public static final int btn_forgot_password = 2131362122;
		public static final int btn_library_confirm_password = 2131362123;
		public static final int btn_login = 2131362124;
		public static final int btn_login_confirm = 2131362125;
		public static final int btn_phone_confirm = 2131362126;
		public static final int btn_phone_verification = 2131362127;
		public static final int btn_register = 2131362128;
		public static final int business_library_confirmLayout = 2131362132;
		public static final int business_library_loginCardView = 2131362133;
		public static final int business_library_login_account = 2131362134;
		public static final int business_library_login_account_remind = 2131362135;
		public static final int business_library_login_confirm = 2131362136;
		public static final int business_library_login_forgetPassword = 2131362137;
		public static final int business_library_login_identity = 2131362138;
		public static final int business_library_login_img = 2131362139;
		public static final int business_library_login_password = 2131362140;
		public static final int business_library_login_password_remind = 2131362141;
		public static final int business_library_login_title = 2131362142;
		public static final int business_library_login_titleLayout = 2131362143;
		public static final int closeImg = 2131362204;
		public static final int container = 2131362223;
		public static final int device_model = 2131362280;
		public static final int device_name = 2131362281;
		public static final int dialog_image = 2131362283;
		public static final int dialog_progress = 2131362284;
		public static final int dialog_text = 2131362285;
		public static final int edit_country_code = 2131362327;
		public static final int edit_layout_phone_number = 2131362328;
		public static final int edit_layout_phone_verification = 2131362329;
		public static final int edit_layout_udn_account = 2131362330;
		public static final int edit_layout_udn_password = 2131362331;
		public static final int edit_library_account = 2131362332;
		public static final int edit_library_forget_password = 2131362333;
		public static final int edit_library_password = 2131362334;
		public static final int edit_phone_number = 2131362335;
		public static final int edit_phone_verification = 2131362336;
		public static final int edit_udn_account = 2131362339;
		public static final int edit_udn_password = 2131362340;
		public static final int facebookLoginImg = 2131362421;
		public static final int foldImg = 2131362447;
		public static final int fragment = 2131362451;
		public static final int fragment_business_login_recyclerView = 2131362479;
		public static final int fragment_library_recyclerView = 2131362622;
		public static final int fragment_webView = 2131362934;
		public static final int googleLoginImg = 2131362946;
		public static final int guideline = 2131362952;
		public static final int img_phone_icon = 2131362999;
		public static final int img_udn_icon = 2131363000;
		public static final int instructionStepFlow = 2131363007;
		public static final int instructionSubTitle = 2131363008;
		public static final int instructionTitle = 2131363009;
		public static final int layout_country_code = 2131363053;
		public static final int layout_device_list = 2131363055;
		public static final int licenseTv = 2131363071;
		/**
		 * linearLayout7 and linearLayout8 are kept as they stand. Their values, 2131363077 and
		 * 2131363078, follow linearLayout at 2131363076.
		 */
		public static final int linearLayout = 2131363076;
		public static final int linearLayout7 = 2131363077;
		public static final int linearLayout8 = 2131363078;
		public static final int loginButtonLayout = 2131363085;
		public static final int newMemberLayout = 2131363261;
		public static final int oldMemberLayout = 2131363273;
		public static final int oldMemberTitleLayout = 2131363274;
		public static final int phoneLoginImg = 2131363326;
		public static final int progressBar = 2131363342;
		public static final int radio_country_code = 2131363353;
		public static final int radio_device = 2131363354;
		public static final int recyclerView_country_code = 2131363393;
		public static final int recycler_view_devices = 2131363394;
		public static final int text_country_code = 2131363549;
		public static final int text_country_name = 2131363550;
		public static final int text_message = 2131363554;
		public static final int time_content = 2131363563;
		public static final int time_title = 2131363564;
		public static final int toast_layout = 2131363582;
		public static final int toolbar = 2131363584;
		public static final int tv_bindMemberTitle = 2131363602;
		public static final int tv_description = 2131363603;
		public static final int tv_description_detail = 2131363604;
		public static final int tv_libraryLogin = 2131363605;
		public static final int tv_login = 2131363606;
		public static final int tv_login_title = 2131363607;
		public static final int tv_newMemberTitle = 2131363608;
		public static final int tv_phone_description = 2131363609;
		public static final int tv_title = 2131363610;
		public static final int udnLoginImg = 2131363615;
		public static final int udnMemberLoginCardView = 2131363617;
		public static final int view = 2131363646;
	}

	/**
	 * Holds 25 drawable identifiers, from 2131230843 (bg_2b_btn_selector) to 2131231373
	 * (shape_gradient_bottom_shadow). The range sits between the dimen values and the id values.
	 */
	public static final class drawable
	{
		/**
		 * Private, empty constructor; drawable is a constant-only holder like its siblings.
		 */
		private drawable()
		{
		}

		public static final int bg_2b_btn_selector = 2131230843;
		public static final int bg_btn_selector = 2131230844;
		public static final int bg_dark_2b_login_view = 2131230845;
		public static final int bg_dark_main = 2131230846;
		public static final int bg_light_2b_login_view = 2131230847;
		public static final int bg_shape_black10 = 2131230848;
		public static final int bg_shape_gray = 2131230849;
		public static final int bg_shape_navy = 2131230850;
		public static final int bg_shape_squash = 2131230851;
		public static final int dark_style_dialog_background = 2131230970;
		public static final int dot_blue = 2131230985;
		public static final int dot_yellow = 2131230986;
		public static final int icon_back_light = 2131231122;
		public static final int icon_light_panel_close = 2131231130;
		public static final int icon_light_sns_fb = 2131231131;
		public static final int icon_light_sns_phone = 2131231132;
		/**
		 * The _dark and _light selector pairs are adjacent numbers, for example 2131231137 and
		 * 2131231138. Each side still has its own constant, and code picking one by theme picks
		 * between two ints.
		 */
		public static final int icon_radio_delete_selector_dark = 2131231137;
		public static final int icon_radio_delete_selector_light = 2131231138;
		public static final int icon_radio_off_dark = 2131231139;
		public static final int icon_radio_off_light = 2131231140;
		public static final int icon_radio_on_dark = 2131231141;
		public static final int icon_radio_on_light = 2131231142;
		public static final int icon_radio_selector_dark = 2131231143;
		public static final int icon_radio_selector_light = 2131231144;
		public static final int shape_gradient_bottom_shadow = 2131231373;
	}

	/**
	 * The smallest named group, with two consecutive identifiers, 2131165414 and 2131165415. They
	 * identify dimension entries and do not hold any length, so treating 2131165414 as a size in
	 * pixels would give a meaningless number.
	 */
	public static final class dimen
	{
		/**
		 * Private, empty constructor.
		 */
		private dimen()
		{
		}

		public static final int login_button_elevation_dark = 2131165414;
		public static final int login_button_elevation_light = 2131165415;
	}

	/**
	 * Holds 25 color identifiers, from 2131099691 to 2131100616. Each int names a color entry and
	 * is not itself a packed color value, so don't use one where the color value is expected.
	 */
	public static final class color
	{
		/**
		 * Private, empty constructor.
		 */
		private color()
		{
		}

		/**
		 * Numeric suffixes such as _01 or _60 are part of the names only. The suffix does not
		 * appear in the values: black_01 is 2131099691 and black_10 is 2131099693.
		 */
		public static final int black_01 = 2131099691;
		public static final int black_10 = 2131099693;
		public static final int black_60 = 2131099700;
		public static final int black_66 = 2131099701;
		public static final int black_80 = 2131099702;
		public static final int black_87 = 2131099703;
		public static final int black_99 = 2131099704;
		public static final int dark_blue_grey = 2131099764;
		public static final int facebook_blue = 2131099826;
		public static final int light_gray = 2131099848;
		public static final int light_navy = 2131099850;
		public static final int light_navy_01 = 2131099851;
		public static final int orange = 2131100551;
		public static final int red = 2131100564;
		public static final int squash = 2131100574;
		public static final int teal_blue = 2131100589;
		public static final int white = 2131100601;
		public static final int white_0 = 2131100602;
		public static final int white_005 = 2131100603;
		public static final int white_07 = 2131100604;
		public static final int white_10 = 2131100606;
		public static final int white_60 = 2131100613;
		public static final int white_66 = 2131100614;
		public static final int white_80 = 2131100615;
		public static final int white_99 = 2131100616;
	}

	/**
	 * Holds 19 style identifiers, the highest in the file, from 2132017152 to 2132017527. Listing
	 * order does not match numeric order here: AppTheme_FullScreenDialog (2132017170) comes before
	 * AppTheme_TextFloatLabelAppearance_Dark (2132017169). Code that searches or sorts these
	 * values must not assume the fields are ascending. The top value leaves 2147483647 −
	 * 2132017527 = 15466120 before Integer.MAX_VALUE, so every value here is a positive int.
	 */
	public static final class style
	{
		/**
		 * Private, empty constructor.
		 */
		private style()
		{
		}

		/**
		 * ActionBarStyle and ActionBarStyle_Dark are consecutive, 2132017152 and 2132017153. The
		 * suffix is the only link between them.
		 */
		public static final int ActionBarStyle = 2132017152;
		public static final int ActionBarStyle_Dark = 2132017153;
		public static final int AppTheme_FullScreenDialog = 2132017170;
		public static final int AppTheme_TextFloatLabelAppearance_Dark = 2132017169;
		public static final int DarkDialogTheme = 2132017457;
		public static final int DialogTheme = 2132017459;
		public static final int EditTextErrorStyle_Dark = 2132017461;
		public static final int EditTextErrorStyle_Light = 2132017462;
		/**
		 * H1 to H8 form an unbroken run from 2132017510 to 2132017517. Nothing here ties a number
		 * to the digit in the name, so look each style up by name rather than computing 2132017509
		 * + n.
		 */
		public static final int FontStyle_H1 = 2132017510;
		public static final int FontStyle_H2 = 2132017511;
		public static final int FontStyle_H3 = 2132017512;
		public static final int FontStyle_H4 = 2132017513;
		public static final int FontStyle_H5 = 2132017514;
		public static final int FontStyle_H6 = 2132017515;
		public static final int FontStyle_H7 = 2132017516;
		public static final int FontStyle_H8 = 2132017517;
		/**
		 * The base theme and its _Dark and _Light forms are consecutive at 2132017525, 2132017526
		 * and 2132017527. Each is a distinct constant.
		 */
		public static final int LoginPageTheme = 2132017525;
		public static final int LoginPageTheme_Dark = 2132017526;
		public static final int LoginPageTheme_Light = 2132017527;
	}

	/**
	 * Holds 54 attribute identifiers, from 2130968714 to 2130970181, the second-lowest range after
	 * array. Each int identifies an attribute and carries no value of its own.
	 */
	public static final class attr
	{
		/**
		 * Private, empty constructor.
		 */
		private attr()
		{
		}

		public static final int black_60_white_60 = 2130968714;
		public static final int black_80_white_80 = 2130968715;
		public static final int black_87_white = 2130968716;
		public static final int device_warning_text_color = 2130969047;
		/**
		 * The fifteen login_page_ entries run without a gap from 2130969447 to 2130969461, one
		 * value per name in alphabetical order. Adding a field in the middle of this list would
		 * not renumber the others here, because each value is a separate literal.
		 */
		public static final int login_page_apple_icon = 2130969447;
		public static final int login_page_background = 2130969448;
		public static final int login_page_button_background = 2130969449;
		public static final int login_page_button_elevation = 2130969450;
		public static final int login_page_button_text_color = 2130969451;
		public static final int login_page_facebook_icon = 2130969452;
		public static final int login_page_google_icon = 2130969453;
		public static final int login_page_guest_icon = 2130969454;
		public static final int login_page_icon = 2130969455;
		public static final int login_page_license_background = 2130969456;
		public static final int login_page_license_text_color = 2130969457;
		public static final int login_page_midTitle = 2130969458;
		public static final int login_page_phone_icon = 2130969459;
		public static final int login_page_title = 2130969460;
		public static final int login_page_udn_icon = 2130969461;
		public static final int member_business_library_button_color = 2130969554;
		public static final int member_business_library_checkbox_color = 2130969555;
		public static final int member_business_library_main_color = 2130969556;
		public static final int member_business_library_view_color = 2130969557;
		public static final int member_business_login_button_text_color = 2130969558;
		public static final int member_business_login_line_color = 2130969559;
		public static final int member_business_login_summary_color = 2130969560;
		public static final int member_business_login_title_color = 2130969561;
		public static final int member_business_login_view_color = 2130969562;
		/**
		 * The phone_ attributes occupy 2130969706 to 2130969717, and the udn_page_ ones 2130970139
		 * to 2130970146. Both blocks follow the alphabetical listing.
		 */
		public static final int phone_country_code_page_name_code_color = 2130969706;
		public static final int phone_country_code_page_name_text_color = 2130969707;
		public static final int phone_country_code_page_radio_icon = 2130969708;
		public static final int phone_page_country_code_text_color = 2130969709;
		public static final int phone_page_country_code_title_color = 2130969710;
		public static final int phone_page_description_text_color = 2130969711;
		public static final int phone_page_error_style = 2130969712;
		public static final int phone_page_icon_background_color = 2130969713;
		public static final int phone_page_number_text_color = 2130969714;
		public static final int phone_page_number_title_color = 2130969715;
		public static final int phone_page_verification_text_color = 2130969716;
		public static final int phone_page_verification_title_color = 2130969717;
		/**
		 * theme_name is an attribute identifier at 2130970047. It is a different field with a
		 * different value from string.theme_name_dark and string.theme_name_light.
		 */
		public static final int theme_name = 2130970047;
		public static final int title_text_color = 2130970093;
		public static final int toolbar_icon_back = 2130970101;
		public static final int toolbar_icon_close = 2130970102;
		public static final int toolbar_text_color = 2130970103;
		public static final int udn_page_account_text_color = 2130970139;
		public static final int udn_page_account_title_color = 2130970140;
		public static final int udn_page_description_text_color = 2130970141;
		public static final int udn_page_error_style = 2130970142;
		public static final int udn_page_forgot_password_text_color = 2130970143;
		public static final int udn_page_password_text_color = 2130970144;
		public static final int udn_page_password_title_color = 2130970145;
		public static final int udn_page_register_text_color = 2130970146;
		public static final int white_white_10 = 2130970181;
	}

	/**
	 * Holds 23 layout identifiers, from 2131558432 to 2131558735. Several names repeat names in id
	 * with other values, for example adapter_business_login_button.
	 */
	public static final class layout
	{
		/**
		 * Private, empty constructor.
		 */
		private layout()
		{
		}

		public static final int activity_business_member = 2131558432;
		public static final int activity_member = 2131558436;
		/**
		 * The layout with this name is 2131558448, and the id with the same name is 2131361892.
		 * Keep the group qualifier whenever both are used in one file.
		 */
		public static final int adapter_business_login_button = 2131558448;
		public static final int adapter_business_login_introduce = 2131558449;
		public static final int adapter_country_code = 2131558457;
		public static final int adapter_device = 2131558461;
		public static final int adapter_library_button = 2131558469;
		public static final int adapter_library_introduce = 2131558470;
		public static final int button_library = 2131558503;
		public static final int button_login = 2131558504;
		public static final int fragment_business_login = 2131558555;
		public static final int fragment_device_list = 2131558563;
		public static final int fragment_library = 2131558576;
		public static final int fragment_library_forget_password = 2131558577;
		public static final int fragment_library_login = 2131558578;
		public static final int fragment_login = 2131558579;
		public static final int fragment_phone = 2131558598;
		public static final int fragment_phone_country_code = 2131558599;
		public static final int fragment_udn = 2131558613;
		public static final int fragment_webview = 2131558619;
		public static final int grid_login_item = 2131558620;
		public static final int layout_login_dialog = 2131558627;
		public static final int udn_link_instruction_frag = 2131558735;
	}

	/**
	 * Holds three array identifiers, the lowest values in the file: 2130903040, 2130903041 and
	 * 2130903042. Each names a separate array entry, and nothing here relates the elements of one
	 * array to those of another.
	 */
	public static final class array
	{
		/**
		 * Private, empty constructor, which closes the last constant group.
		 */
		private array()
		{
		}

		/**
		 * Identifier of the array entry only. The element values are not held in this class.
		 */
		public static final int china_login_accounts = 2130903040;
		public static final int china_login_ids = 2130903041;
		public static final int china_login_passwords = 2130903042;
	}
}
