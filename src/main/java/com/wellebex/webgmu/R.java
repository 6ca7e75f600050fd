package com.wellebex.webgmu;

public final class R {
	private R() {
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 2131099723;

		private dimen() {
		}
	}
	public static final class drawable {
		public static final int hlwg_custom_header_search = 2131165412;
		public static final int hlwg_loading = 2131165413;
		public static final int hlwg_share = 2131165414;
		public static final int hlwg_test_logo = 2131165415;

		private drawable() {
		}
	}
	public static final class id {
		public static final int cancelButton = 2131230793;
		public static final int customSearchLL = 2131230822;
		public static final int dot1 = 2131230837;
		public static final int dot2 = 2131230838;
		public static final int dot3 = 2131230839;
		public static final int dots = 2131230840;
		public static final int hlwg_activity_content = 2131230899;
		public static final int hlwg_activity_scrollview = 2131230900;
		public static final int hlwg_mp_loading_view = 2131230901;
		public static final int iv_logo = 2131230935;
		public static final int lv_dialog = 2131230959;
		public static final int searchEditText = 2131231031;
		public static final int searchFrame = 2131231032;
		public static final int searchImageView = 2131231033;
		public static final int searchInitEditText = 2131231034;
		public static final int searchInitImageView = 2131231035;
		public static final int tv_title = 2131231131;

		private id() {
		}
	}
	public static final class layout {
		public static final int hlwg_activity = 2131427439;
		public static final int hlwg_custom_dialog = 2131427440;
		public static final int hlwg_search_custom_header_clicked = 2131427441;
		public static final int hlwg_search_custom_init_header = 2131427442;
		public static final int hswg_mp_loading_view = 2131427443;

		private layout() {
		}
	}
	public static final class string {
		public static final int jsapi_app = 2131623995;
		public static final int jsapi_badge = 2131623996;
		public static final int jsapi_base = 2131623997;
		public static final int jsapi_device = 2131624000;
		public static final int jsapi_head = 2131624004;
		public static final int jsapi_native = 2131624007;
		public static final int jsapi_navigate = 2131624018;
		public static final int jsapi_screen = 2131624024;
		public static final int jsapi_slide = 2131624027;
		public static final int jsapi_stream_fetchURL = 2131624031;
		public static final int webgmu_app_name = 2131624054;
		public static final int webgmu_page_close = 2131624055;

		private string() {
		}
	}
	public static final class style {
		public static final int hlwg_CustomDialog = 2131690022;

		private style() {
		}
	}
}
