package com.wellebex.filegmu;

public final class R {

	private R() { }

	/**
	 *	存放Layout布局id的内部类
	 */
	public static final class layout {
	    // 文件菜单列表
	    public static final int hlfl_item_file = 2131427378;
	    // 文件选择框
	    public static final int hlfl_select_activity = 2131427379;
	    // tbs 初始化提醒
	    public static final int noticeview = 2131427446;
	    private layout() { }
	}

	/**
	 * 	声明控件id的内部类
	 */
	public static final class id {
		public static final int file_icon = 2131230852;
		public static final int file_selector_view = 2131230855;
		public static final int file_path = 2131230854;
		public static final int hlfl_back = 2131230888;
		public static final int txt_cur_path = 2131231134;
		private id() { }
	}

	/**
	 *	存放图片id的内部类
	 */
	public static final class drawable {
		private drawable() {}
		public static final int hlfl_back = 2131165292;
		public static final int hlfl_common_file = 2131165293;
		public static final int hlfl_file_item_click = 2131165294;
		public static final int hlfl_folder = 2131165295;
		public static final int hlfl_folder_back = 2131165296;
		public static final int hlfl_rotating = 2131165297;
	}

	/**
	 * 	存放字符串id的内部类
	 */
	public static final class string {
	    public static final int app_name = 2131623975;
	    public static final int jsapi_file = 2131624002;
	    private string() { }
	}

	/**
	 * 存放Color颜色值内部类
	 */
	public static final class color {
	    public static final int hlfl_item_pressed = 2131034191;
	    public static final int hlfl_item_unpressed = 2131034192;
	    private color() { }
	}

	/**
	 * 	存放xml资源id的内部类
	 */    
	public static final class xml {
		public static final int filegmu_provider = 2131820544;
		private xml() { }
	}
}
