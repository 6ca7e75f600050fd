/*
 * Collects the string and int constants that GMU code uses as Bundle keys, JSON configuration
 * field names, GMU and service names, broadcast actions and numeric flag codes; the class holds no
 * state and no methods. Every field is a compile-time constant, so javac copies its value into
 * each class that reads it, and a changed value takes effect there only after that class is
 * recompiled. Several constants carry the same text, for example "titleColor", "backgroundColor",
 * "pageid", "icon", "editmystock" and "right_item", so data stored under one name is found under
 * the other. Keys are matched by their exact, case-sensitive text.
 */
package com.wellebex.gmubase.manager;

/**
 * 包含GMU使用过程中涉及到的Bundle Key, Broadcast Action
 * Constant Key
 * <p>
 * 注意,这里只包含GMU的Key,Action等, 不包含各自应用业务相关的定义
 */
public class GmuKeys {

    /**
     * Bundle key whose value is the constant name in lower case; many BUNDLE_KEY_ constants below
     * follow this pattern, which keeps them apart from the short JSON keys such as "type" or
     * "style".
     */
    public final static String BUNDLE_KEY_FRAGMENT_CLASS = "bundle_key_fragment_class";

    /**
     * 在AppInfo里的GMU文件放置路径
     */
    public static final String GMU_ASSETS_PATH = "assetspath";

    /**
     * Bare word with no prefix, unlike the bundle_key_ style keys, so a map that also holds
     * another key spelled "gmu" would mix the two.
     */
    public static final String GMU_FILE_NAME = "gmu";

    /**
     * Bare word key like GMU_FILE_NAME above; the text is matched exactly, so "Storage" would not
     * match it.
     */
    public static final String GMU_STORAGE = "storage";

    /**
     * 启动时是否同步请求
     */
    public static final String KEY_IS_SYNC = "issync";

    /**
     * 启动app bundle url，或者jumpto url对应的data json数据的key
     */
    public static final String KEY_GMU_OPENPARAMS = "GMU_JSON_OBJECT_PARAM";

    /**
     * CamelCase value; since lookups are case-sensitive, "gmuminisuffix" would not find it.
     */
    public static final String MINI_SUFFIX = "gmuMiniSuffix";

    /**
     * app启动的推送消息
     */
    public final static String KEY_PUSH_EXTRA = "push_extra";

    /**
     * 推送发送的要启动的mini app名称，内部使用
     */
    public final static String KEY_MINIAPP_NAME = "miniapp_name";

    /**
     * 对应的特殊名称GMU 登录
     */
    public final static String GMU_NAME_LOCK = "localauth";

    /**
     * GMU name, a plain lower-case word; callers compare a requested GMU name to this text
     * character by character.
     */
    public final static String GMU_NAME_SECURITY = "security";

    /**
     * Another plain GMU name; it differs from GMU_NAME_SERVICE and the others only by its text, so
     * each special GMU is told apart by one string.
     */
    public final static String GMU_NAME_FEEDBACK = "feedback";

    //二维码
    public final static String GMU_NAME_SCANNING = "scanning";

    //OCR识别
    public final static String GMU_NAME_OCR = "ocr";

    /**
     * 对应的特殊名称GMU 人脸
     */
    public final static String GMU_NAME_FACE = "face";

    /**
     * 对应的特殊名称GMU 文件
     */
    public final static String GMU_NAME_FILE = "file";

    /**
     * 对应的特殊名称GMU 聊天
     */
    public final static String GMU_NAME_CHAT = "chat";

    /**
     * 对应的特殊名称GMU 服务
     */
    public final static String GMU_NAME_SERVICE = "service";

    /**
     * 对应的特殊名 GMU 报价
     */
    public final static String GMU_NAME_QUOTATION = "globalquote";

    /**
     * 消息推送
     */
    public final static String GMU_NAME_PUSH = "push";

    /***
     * 对应的特殊名 GMU 分享
     */
    public final static String GMU_NAME_SHARE = "share";

    /***
     * 对应的特殊名 GMU 发现
     */
    public final static String GMU_NAME_DISCOVERY = "discovery";

    /**
     * 短信读取
     */
    public final static String GMU_NAME_SMS = "smsreader";

    /**
     * 主GMU
     */
    public final static String GMU_NAME_MAIN = "main";

    /**
     * 关于跳转时的特殊处理的key值
     */
    public static final String BUNDLE_KEY_JUMP_TO = "jumpto";

    /**
     * 关于网页gmu的原始url
     */
    public static final String BUNDLE_KEY_GMU_ORIGIN_URL = "bundle_key_origin_gmu_url";
    /**
     * 关于跳转时的特殊处理的key值，是否被缓存
     */
    public static final String BUNDLE_KEY_NEED_CACHE = "bundle_key_need_cache";

    /**
     * 关于跳转时的key，用于slidemenu功能
     */
    public static final String BUNDLE_KEY_MENU_FRAGMENT = "bundle_key_menu_fragment";

    /**
     * Uses the bundle_key_ prefix, so a Bundle can hold it next to a JSON "type" field
     * (JSON_KEY_TYPE) without the two clashing.
     */
    public static final String BUNDLE_KEY_TYPE = "bundle_key_type";

    /**
     * 行情
     */
    public static final String GMU_NAME_STOCK_DETAIL = "stock_detail";

    /**
     * 横屏行情
     */
    public static final String GMU_NAME_STOCK_DETAIL_LANDSCAPE = "stockdetaillandscape";

    /**
     * 自选股
     */
    public static final String GMU_NAME_MY_STOCK = "mystock";

    /**
     * 编辑我的自选页面
     */
    public final static String GMU_NAME_STOCK_EDIT = "editmystock";

    /**
     * 编辑我的自选页面
     */
    public final static String GMU_NAME_EDIT_MY_STOCK = "editmystock";

    /**
     * 股票搜索
     */
    public final static String GMU_NAME_STOCK_SEARCH = "search";

    /**
     * 对应的特殊名称GMU 设置
     */
    public final static String GMU_NAME_SETTINGS = "settings";

    /**
     * 网页
     */
    public final static String GMU_NAME_WEB_PAGE = "web";

    /**
     * 排行
     */
    public final static String GMU_NAME_RANK = "stock_rank";

    /**
     * 期货排行
     */
    public final static String GMU_NAME_FUTURE_RANK = "futurerank";

    /**
     * 排行榜单
     */
    public final static String GMU_NAME_RANK_STOCK_LIST = "stock_list";

    /**
     * 板块
     */
    public final static String GMU_NAME_BLOCK_DETAIL = "block_stocks";
    /**
     * Value "block_rank" is a separate GMU name from "block_stocks" and "blockstocks"; these
     * differ only in wording or an underscore and never match each other.
     */
    public final static String GMU_NAME_BLOCK_LIST = "block_rank";
    /**
     * "blockstocks" has no underscore while GMU_NAME_BLOCK_DETAIL is "block_stocks", so a lookup
     * for one does not find the other; pick the constant, not a retyped string.
     */
    public final static String GMU_NAME_BLOCK_STOCKS = "blockstocks";

    /**
     * 对应GMU 行情设置
     */
    public static final String GMU_NAME_QUOTESET = "quote_settings";

    /**
     * Distinct from GMU_NAME_QUOTESET ("quote_settings"); both are quote-related GMU names, but
     * they are separate entries.
     */
    public static final String GMU_NAME_EDITQUOTE = "editquote";

    /**
     * 对应页面沪港通
     */
    public static final String GMU_NAME_HUGANGTONG = "hugangtong";

    /**
     * 对应GMU K线设置
     */
    public static final String GMU_NAME_EDITKLINE = "kline_settings";

    /**
     * 下面属性配置的key值
     */
    /**
     * 1. value字段
     */
    public static final String JSON_KEY_VALUE = "value";

    /**
     * 2. Gmu头部标题
     */
    public static final String JSON_KEY_TITLE = "title";
    /**
     * 3. 打开页面类型
     */
    public static final String JSON_KEY_STYLE = "style";
    /**
     * 5. 页面类型
     */
    public static final String JSON_KEY_TYPE = "type";
    /**
     * 6. 页面title颜色
     */
    public static final String JSON_KEY_TITLE_COLOR = "titleColor";
    /**
     * 7. 背景颜色
     */
    public static final String JSON_KEY_BACKGROUND_COLOR = "backgroundColor";

    /**
     * "background" and "backgroundColor" are different JSON keys; reading one does not fall back
     * to the other.
     */
    public static final String JSON_KEY_BACKGROUND = "background";
    /**
     * 8. 字体颜色
     */
    public static final String JSON_KEY_TEXT_COLOR = "textColor";

    /**
     * 9. 是否是startPage【Gmu容器中的首页】
     */
    public static final String JSON_KEY_START_PAGE = "startPage";

    /**
     * 10. 弹出菜单
     */
    public static final String JSON_KEY_POP_MENUS = "popMenus";
    /**
     * 11. id
     */
    public static final String JSON_KEY_ID = "id";
    /**
     * 12. 图标
     */
    public static final String JSON_KEY_ICON = "icon";

    /**
     * Holds the same text as JSON_KEY_TABLE_CELL_HIGHLIGHTED_COLOR, so both constants read and
     * write the one JSON field "tableCellHighlightedColor".
     */
    public static final String JSON_KEY_SELECTED_BACKGROUND_COLOR = "tableCellHighlightedColor";

    /**
     * Same text as TITLE_SELECTED_COLOR further down; either name reaches the same JSON field.
     */
    public static final String JSON_KEY_TITLE_SELECTED_COLOR = "titleSelectedColor";

    /**
     * Same text as TABVIEW_SEPERATOR_LINE_COLOR, so page and tab view settings read one shared
     * field when both are looked up in the same JSON object.
     */
    public static final String JSON_KEY_SEPERATOR_LINE_COLOR = "seperatorLineColor";

    /**
     * CamelCase JSON key; it is separate from the highlighted-cell key, giving a cell one colour
     * key at rest and another when highlighted.
     */
    public static final String JSON_KEY_TABLE_CELL_BACKGROUND_COLOR = "tableCellBackgroundColor";

    /**
     * Shares its text with JSON_KEY_SELECTED_BACKGROUND_COLOR above; changing one value without
     * the other would split what is now a single key.
     */
    public static final String JSON_KEY_TABLE_CELL_HIGHLIGHTED_COLOR = "tableCellHighlightedColor";

    /**
     * Base tab bar colour key; the one below differs only by the trailing "2".
     */
    public static final String JSON_KEY_TABBAR_BACKGROUND_COLOR = "tabBarBackgroundColor";

    /**
     * The trailing "2" makes this a separate key from tabBarBackgroundColor, so the two may hold
     * different values.
     */
    public static final String JSON_KEY_TABBAR_BACKGROUND_COLOR2 = "tabBarBackgroundColor2";
    /**
     * 12. 选中的icon
     */
    public static final String JSON_KEY_SELECTED_ICON = "icon_sel";
    /**
     * 12.1 返回按钮
     */
    public static final String JSON_KEY_BACK_BUTTON = "backButton";
    /**
     * CamelCase JSON flag key; "disableback" in lower case would not match.
     */
    public static final String JSON_KEY_DISABLEBACK = "disableBack";
    /**
     * CamelCase JSON key, matched exactly like the others.
     */
    public static final String JSON_KEY_IMMERSIVEMODE = "immersiveMode";

    /**
     * The "HTML" part is upper case in the value, so the JSON field must be spelled
     * "disableHTMLTitle".
     */
    public static final String JSON_KEY_DISABLEHTMLTITLE = "disableHTMLTitle";

    /**
     * All lower case, unlike most JSON keys here, so "assistiveTouch" would not match.
     */
    public static final String JSON_KEY_ASSISTIVETOUCH = "assistivetouch";

    /**
     * Lower-case JSON key; the broadcast actions for the slide menu are separate constants further
     * down.
     */
    public static final String JSON_KEY_SLIDEMENU = "slidemenu";

    /**
     * Short generic key "menu"; it matches any field of that exact name in the JSON read with it.
     */
    public static final String JSON_KEY_MENU = "menu";

    /**
     * Generic key "top", paired with "bottom" below.
     */
    public static final String JSON_KEY_TOP = "top";

    /**
     * Generic key "bottom", the partner of JSON_KEY_TOP.
     */
    public static final String JSON_KEY_BOTTOM = "bottom";

    /**
     * 导航栏
     */
    public static final String JSON_KEY_NAVIGATION_BAR = "navigationbar";

    /**
     * 图标按钮
     */
    public static final String JSON_KEY_NAVIGATION_ICON = "icon";

    /**
     * 右侧图标和文本
     */
    public static final String JSON_KEY_NAVIGATION_RIGHT_ITEM = "right_item";


    /**
     * 页面跳转的key
     */
    public final static String BUNDLE_KEY_PAGE_ID = "pageid";

    /**
     * 是否使用自定义导航条,如果false，使用原生导航条，true使用h5编的
     */
    public static final String JSON_KEY_NONGMUSTYLE = "nongmustyle";

    /**
     * h5自定义控制导航条，显示样式的key
     */
    public static final String JSON_KEY_NAV_BAR_STYLE = "navBarStyle";

    /**
     * h5自定义控制导航条，类型的key
     */
    public static final String JSON_KEY_NAV_BAR_TYPE = "navBarType";

    /**
     * WEB调用APP时的编号
     */
    public final static String GLOBALJS_APPID = "appId";
    /**
     * JS的调用的Handler，传入客户端的参数
     */
    public final static String GLOBALJS_CALLBACKID = "callbackid";
    /**
     * 页面模版key
     */
    public static final String JSON_KEY_TEMPLATE = "template";

    /**
     * 自选股刷新时间key
     */
    public final static String MYSTOCK_REFRESH_TIME_GSM = "mystock_refresh_time_gsm";

    /**
     * 关于页面的头部Title背景颜色
     */
    public static final String TITLE_BACKGROUND_COLOR = "titleBackgroundColor";

    /**
     * 关于页面的头部Title 字体 颜色
     */
    public static final String TITLE_COLOR = "titleColor";

    /**
     * 关于Title按钮的背景颜色
     */
    public static final String TITLE_BUTTON_COLOR = "titleButtonColor";

    /**
     * 关于按钮的点击按钮的颜色，即选中状态颜色
     */
    public static final String TITLE_SELECTED_COLOR = "titleSelectedColor";


    /**
     * 关于TabView的背景颜色
     */
    public static final String TABVIEW_BACKGROUND_COLOR = "tabViewBackgroundColor";
    /**
     * 关于TabView的文字颜色
     */
    public static final String TABVIEW_TEXT_COLOR = "tabViewTextColor";
    /**
     * 关于TabView选中tab的文字颜色
     */
    public static final String TABVIEW_SELECTED_TAB_TEXT_COLOR = "tabViewSelectedTextColor";
    /**
     * 关于ContentView的背景颜色
     */
    public static final String TABVIEW_CONTENT_VIEW_BACKGROUND_COLOR = "backgroundColor";

    /**
     * 关于ContentView的标题的背景颜色
     */
    public static final String TABVIEW_CONTENT_HEADER_BACKGROUND_COLOR = "headerBackgroundColor";
    /**
     * 关于ContentView的标题的文字颜色
     */
    public static final String TABVIEW_CONTENT_HEADER_TEXT_COLOR = "headerTextColor";

    /**
     * 关于列表展示区域的分割线的颜色
     */
    public static final String TABVIEW_SEPERATOR_LINE_COLOR = "seperatorLineColor";

    /**
     * 指标
     */
    public static final String GMU_NAME_DOG = "dogset";

    /**
     * K线设置
     */
    public static final String GMU_NAME_KLINESET = "klineset";

    /**
     * 关于序列化时,涨颜色的标识key
     */
    public static final String RISE_COLOR = "riseColor";

    /**
     * 关于序列化时,跌颜色的标识key
     */
    public static final String FALL_COLOR = "fallColor";

    /**
     * 关于序列化时,平颜色的标识key
     */
    public static final String STABLE_COLOR = "stableColor";

    /**
     * 关于序列化时,信息颜色的标识key
     */
    public static final String STOCK_INFO_COLOR = "stockInfoColor";

    /**
     * 关于序列化时,代码颜色的标识key
     */
    public static final String STOCK_CODE_COLOR = "stockCodeColor";

    /**
     * 关于序列化时,名称颜色的标识key
     */
    public static final String STOCK_NAME_COLOR = "stockNameColor";

    //全局背景色
    public static final String BACKGROUND_COLOR = "backgroundColor";

    /**
     * 判断是否使用gmu自定义的转场动画
     */
    public final static String JSON_KEY_TRANSFORM = "transform";

    /**
     * 判断是否使用gmu自定义的转场动画中的，打开页面执行的动画
     */
    public final static String JSON_KEY_ANIM_IN = "anim_in";

    /**
     * 判断是否使用gmu自定义的转场动画中的，关闭页面执行的动画
     */
    public final static String JSON_KEY_ANIM_OUT = "anim_out";

    /**
     * Together with JSON_KEY_ANIM_IN and JSON_KEY_ANIM_OUT this makes four distinct animation
     * keys; each is a separate JSON field.
     */
    public final static String JSON_KEY_PREPAGE_ANIM_OUT = "prepage_anim_out";

    /**
     * The fourth animation key; "nextpage_anim_in" and "prepage_anim_out" use underscores while
     * the transform key itself is a single word.
     */
    public final static String JSON_KEY_NEXTPAGE_ANIM_IN = "nextpage_anim_in";

    /**
     * 页面跳转的时候使用默认Activity协议方式跳转
     */
    public static final String PROTOCOL_SCHEMA = "gmu://";

    /**
     * 页面跳转检测是否带参数的符号
     */
    public static final String PROTOCOL_ARGUMENT_PREFIX = "?";

    /**
     * 侧滑菜单广播
     */
    public static final String BC_SLIDEMENU = "com.wellebex.SlideMenu";

    /**
     * 关闭侧滑菜单的广播
     */
    public static final String BC_CLOSE_SLIDEMENU = "com.wellebex.closeSlideMenu";

    /**
     * 打开侧滑菜单的广播
     */
    public static final String BC_OPEN_SLIDEMENU = "com.wellebex.openSlideMenu";

    /**
     * Int code, unlike the string broadcast actions above, for places that take a numeric code;
     * 6101 and 6102 differ by one so open and close stay distinct.
     */
    public static final int KEY_OPEN_SLIDEMENU = 6101;
    /**
     * Close code 6102, one above the open code 6101.
     */
    public static final int KEY_CLOSE_SLIDEMENU = 6102;

    /**
     * 添加tabbar角标的广播
     */
    public static final String BC_ADD_TABBAR_BADGE = "com.wellebex.add_tabbarBadge";

    /**
     * 移除tabbar角标的广播
     */
    public static final String BC_REMOVE_TABBAR_BADGE = "com.wellebex.remove_tabbarBadge";

    /**
     * 页面名称key
     */
    public final static String GUM_PAGE_NAME = "gum_page_name";

    /**
     * 内容
     */
    public static final String JSON_KEY_CONTENT = "content";

    /**
     * 路径
     */
    public static final String JSON_KEY_PATH = "path";

    /**
     * 页面列表
     */
    public static final String JSON_KEY_PAGES = "pages";

    /**
     * Same text "main" as GMU_NAME_MAIN, used here as a JSON field name rather than a GMU name.
     */
    public static final String JSON_KEY_MAIN = "main";

    /**
     * 按钮颜色模式
     */
    public static final String JSON_KEY_TITLE_BUTTON_COLOR_MODE = "buttonColorMode";

    /**
     * 按钮颜色
     */
    public static final String JSON_KEY_TITLE_BUTTON_COLOR = "buttonColor";

    /**
     * Plain lower-case JSON key, matched exactly.
     */
    public static final String JSON_KEY_ADJECTIVE = "adjective";

    /**
     * Begins a group of four all-lower-case layout keys with no separators, e.g. "headerbarheight"
     * rather than "headerBarHeight".
     */
    public static final String JSON_KEY_NG_HEADERBARHEIGHT = "headerbarheight";

    /**
     * Lower-case layout key of the same group; "listItemHeight" would not match.
     */
    public static final String JSON_KEY_NG_LISTITEMHEIGHT = "listitemheight";

    /**
     * Left divider margin key; its partner below differs only in "left" and "right".
     */
    public static final String JSON_KEY_NG_DIVIDERMARGINLEFT = "dividermarginleft";

    /**
     * Right divider margin key, partner of the one above.
     */
    public static final String JSON_KEY_NG_DIVIDERMARGINRIGHT = "dividermarginright";
    /**
     * 条目列表
     */
    public static final String JSON_KEY_ITEMS = "items";

    /**
     * 角标index
     */
    public static final String JSON_KEY_INDEX = "index";
    /**
     * 角标页面
     */
    public static final String JSON_KEY_PAGE_ID = "pageid";
    /**
     * 小程序跳转查询参数
     */
    public final static String JSON_KEY_MINIAPP_JUMPTO_QUERY = "lmajumpquery";
    /**
     * 小程序跳转附加数据
     */
    public final static String JSON_KEY_MINIAPP_JUMPTO_EXTRADATA = "lmajumpdata";
    /**
     * 来源appId
     */
    public static final String JSON_KEY_MINIAPP_FROMAPPID = "fromAppId";

    /**
     * 来源包类型
     */
    public static final String JSON_KEY_MINIAPP_FROM_PACKAGETYPE = "fromPackageType";

    /**
     * 角标配置
     */
    public static final String JSON_KEY_BADGE_CONFIG = "badge_config";

    /**
     * 启动页
     */
    public static final String JSON_KEY_MINIAPP_SPLASHPAGE = "splashPage";

    /**
     * 来源页面组件
     */
    public static final String JSON_KEY_MINIAPP_FROMPAGECOMPONENT = "fromPageComponent";

    /**
     * 小程序跳转
     */
    public static final String JSON_KEY_MINIAPP_JUMPTO = "lmajumpto";

    /**
     * 注入外部js
     */
    public static final String JSON_KEY_APPEND_SCRIPT = "append_script";

    /**
     * 注入外部js开关
     */
    public static final String JSON_KEY_ENABLE_INJECT_REMOTE_JS = "enableInjectRemoteScript";

    /**
     * 是否允许下拉刷新
     */
    public static final String JSON_KEY_ENABLE_PULL_DOWN_REFRESH = "enablePulldownRefresh";

    /**
     * 是否启用下拉二次加载
     */
    public static final String JSON_KEY_ENABLE_PULL_DOWN_SECONDARY = "enablePullSecondary";

    /**
     * 是否允许注入hybrid的js
     */
    public static final String JSON_KEY_ENABLE_INJECT_HYBRID_JS = "injectHybridJs";

    /**
     * 凸起百分比
     */
    public static final String BUNDLE_KEY_JUTTEDPERCENT = "juttedPercent";

    /**
     * A negative int, so it cannot equal positive codes such as 6101 or 6102 defined here.
     */
    public static final int KEY_JUTTINGBUTTON = -20121104;

    /**
     * 滑动返回开关
     */
    public static final String JSON_KEY_DISABLE_SWIPE_GESTUREBACK = "disableSwipeGestureBack";

    /**
     * 小程序跳转来源信息
     */
    public static final String JSON_KEY_MINIAPP_JUMPTO_REFERINFO = "lmajumpreferrerInfo";

    /**
     * 小程序跳转场景值
     */
    public static final String JSON_KEY_MINIAPP_JUMPTO_SCENE = "lmajumpscene";

    /**
     * Use the constant as it stands; the value text is "openbyapp".
     */
    public static final String JSON_KEY_OEPNBY_APP  = "openbyapp";

    /**
     * Differs from the key above only by "mini", so "openbyapp" and "openbyminiapp" are two
     * separate flags.
     */
    public static final String JSON_KEY_OEPNBY_MINIAPP  = "openbyminiapp";

    /**
     * CamelCase JSON key for a URL value; matched exactly.
     */
    public static final String JSON_KEY_ERROR_PAGE_URL = "errorPageUrl";

    /**
     * native显示控件方式
     */
    public static final String JSON_KEY_SHOW = "show";

    /**
     * gmu自定义按钮json数据内key
     */
    public static final String JSON_KEY_POSITION = "position";
    /**
     * 是否禁用系统状态栏着色
     */
    public static final String JSON_KEY_DISABLE_SYSTEMBARTINT = "disableSystemBarTint";

    //自定义下拉刷新
    public static final String JSON_KEY_PULL_REFRESH_NORMAL_TEXT = "pullRefreshNormalText";
    /**
     * Middle key of three pull-refresh label keys; each state reads its own JSON field.
     */
    public static final String JSON_KEY_PULL_REFRESH_READY_TEXT = "pullRefreshReadyText";
    /**
     * Third label key; together with the two above, one key per refresh state.
     */
    public static final String JSON_KEY_PULL_REFRESH_REFRESHING_TEXT = "pullRefreshRefreshingText";

    //图片实际宽高
    public static final String KEY_REALWIDTH = "realwidth";
    /**
     * Partner of KEY_REALWIDTH; the two are separate keys read one for width, one for height.
     */
    public static final String KEY_REALHEIGHT = "realheight";

    /**
     * Generic key "action", matched exactly in the JSON it is read from.
     */
    public static final String JSON_KEY_ACTION = "action";

    /**
     * 状态栏颜色值配置
     */
    public static final String JSON_KEY_STATUS_BAR_STYLE = "statusBarStyle";

    /**
     * 状态栏隐藏开关
     */
    public static final String JSON_KEY_STATUS_BAR_HIDDEN = "statusBarHidden";

    /**
     * 用于区分同页面监听hl事件和锁屏界面的传参key
     */
    public static final String HL_ARGUMENT = "hl_key_argument";

    /**
     *   切到底部首屏的功能
     */
    public static final String SWITCH_TAB_BY_JSAPI = "switchTabByJSAPI";

    /**
     *   切到底部首屏的功能，外部activity发起
     */
    public static final String ACTION_SWITCHTAB_FROM_SUBPAGE = "action_stfs";
    /**
     *   容器id
     */
    public static final String JSON_KEY_CONTAINER_ID = "containerId";
    /**
     * Snake case "container_id", while JSON_KEY_CONTAINER_ID is "containerId"; a value stored
     * under one is not found under the other.
     */
    public static final String CONTAINER_ID = "container_id";

    /**
     * GMU 发布的版本的时间戳，用于对比版本及版本的提示
     */
    public static final String KEY_GMUTSTMP_OFFLINE_VERSION = "gmutstmp_offline_version";

    /**
     * bundle url
     */
    public static final String KEY_BUNDLE_URL = "bundleurl";

    /**
     * 配置
     */
    public static final String JSON_KEY_CONFIG = "config";

    /**
     * 参数
     */
    public static final String JSON_KEY_ARGUMENTS = "args";

    /**
     * 首页
     */
    public static final String JSON_KEY_FIRST_PAGE = "firstPage";

    /**
     * 版本
     */
    public static final String JSON_KEY_VERSION = "version";

    /**
     *  输入参数
     */
    public static final String JSON_KEY_INPUT_PARAMS = "inputParams";

    /**
     * 页面样式
     */
    public static final String BUNDLE_KEY_STYLE= "bundle_key_style";

    /**
     * The value "bundle_key_in_navi" is shorter than the constant name, so search by the constant,
     * not by its name spelled out.
     */
    public static final String BUNDLE_KEY_IS_IN_NAVIFRAGMENT = "bundle_key_in_navi";

    /**
     * Bundle key paired with BUNDLE_KEY_IS_IN_NAVIFRAGMENT; value text "bundle_key_navi_pageid".
     */
    public static final String BUNDLE_KEY_NAVIFRAGMENT_PAGEID= "bundle_key_navi_pageid";

    /**
     * 是否为页面
     */
    public static final String BUNDLE_KEY_IS_PAGE = "bundle_key_is_page";

    /**
     * Bundle key in the usual bundle_key_ form.
     */
    public static final String BUNDLE_KEY_UP_INFORMATION = "bundle_key_up_information";

    /**
     * Short key "gescustombtn", matched exactly.
     */
    public static final String KEY_GMU_GESTURE_SHOWCUSTOMBTN = "gescustombtn";

    /**
     * Same text "type" as JSON_KEY_TYPE, so in a shared JSON object this gesture field and the
     * page type field are the one key.
     */
    public static final String KEY_GMU_GESTURE_FUNCTION = "type";

    /**
     * Key "extras", read alongside the "type" key above.
     */
    public static final String KEY_GMU_GESTURE_EXTRAS = "extras";

    //type的取值
    public static final String KEY_GMU_GESTURE_FUN_TYPE_SET = "set";
    /**
     * One of four "type" values with KEY_GMU_GESTURE_FUN_TYPE_SET; values are compared exactly, in
     * lower case.
     */
    public static final String KEY_GMU_GESTURE_FUN_TYPE_CLOSE = "close";
    /**
     * Another gesture "type" value; "Update" would not match.
     */
    public static final String KEY_GMU_GESTURE_FUN_TYPE_UPDATE = "update";
    /**
     * Last of the four gesture "type" values.
     */
    public static final String KEY_GMU_GESTURE_FUN_TYPE_VERIFY = "verify";

    /**
     * 红点
     */
    public static final String JSON_KEY_RED_POINTS = "redPoints";

    /**
     * 居中
     */
    public static final String JSON_KEY_CENTER = "center";

    /**
     * 标准
     */
    public static final String JSON_KEY_STANDARD = "standard";

    /**
     * 全局js桥服务
     */
    public static final String GMU_SERVICE_GLOBALJS = "gjsb";

    /**
     * app log 服务
     */
    public static final String GMU_SERVICE_APPLOG = "applog";

    /**
     * 线上统计服务唤起用的表示服务uri
     */
    public static final String GMU_SERVICE_ONLINE = "online";

    /**
     * 打开本地某个miniapp中的页面
     */
    public static final String GMU_SERVICE_OFFLINE = "offline";

    /**
     * Separate service id from "offline"; the trailing "2" makes it a distinct string.
     */
    public static final String GMU_SERVICE_OFFLINE2 = "offline2";

    /**
     * http代理服务的对应的uri
     */
    public static final String GMU_SERVICE_HTTPADAPTER = "gmuhadp";

    /**
     * Service id "liveup", lower case like the other service ids.
     */
    public static final String GMU_SERVICE_LIVEUP = "liveup";

    /**
     * 热修复服务对应的uri
     */
    public static final String GMU_SERVICE_HOTFIX = "hotfix";

    /**
     * 小程序服务通道
     */
    public static final String GMU_SERVICE_MINIAPP = "miniapp";

    /**
     * Distinct from GMU_SERVICE_MINIAPP ("miniapp"), so the preview channel has its own id.
     */
    public static final String GMU_SERVICE_MINIAPP_PREVIEW = "miniapp_preview";

    /**
     * mgw rpc 服务service id
     */
    public static final String GMU_SERVICE_MGW_RPC = "mgw_rpc";

    //性能监控开关
    public static final String KEY_IS_START_PERFMONITOR = "is_start_perfmonitor";

    /**
     * Fragment容器Viewgroup的ID
     */
    public static final String INTENT_KEY_FRAGMENT_CONTAINER_ID = "intent_key_fragment_container_id";

    /**
     * GMU页面信息相关的bundle key
     */
    public static final String BUNDLE_KEY_GMU_TITLE = "bundle_key_gmu_title";
    /**
     * Part of a group of Bundle keys sharing the bundle_key_gmu_ prefix for one page's title, URL,
     * class and input parameters.
     */
    public static final String BUNDLE_KEY_GMU_URL = "bundle_key_gmu_url";
    /**
     * Bundle key of the bundle_key_gmu_ group.
     */
    public static final String BUNDLE_KEY_GMU_CLASS = "bundle_key_gmu_class";
    /**
     * Bundle key; it is different from JSON_KEY_INPUT_PARAMS ("inputParams"), so Bundle and JSON
     * values do not overlap.
     */
    public static final String BUNDLE_KEY_GMU_INPUT_PARAMS = "bundle_key_gmu_input_params";

    /**
     * Snake case key "lma_server_list".
     */
    public static final String KEY_LMA_SERVER_LIST = "lma_server_list";

    //监控中心参数相关
    public static final String KEY_MONITOR_SHOULD_HIDDEN = "monitor_should_hidden";

    //启动页样式
    public static final String BUNDLE_KEY_START_PAGE = "bundle_key_start_page";

    //启动lma key
    public static final String BUNDLE_KEY_GMU_MINIAPP_KEY = "lma_key";

    /**
     * Bundle key, separate from the JSON keys "icon" and "icon_sel".
     */
    public static final String BUNDLE_KEY_GMU_SELECTED_ICON = "bundle_key_gmu_selected_icon";
    /**
     * Bundle key for an icon; distinct from the JSON key "icon".
     */
    public static final String BUNDLE_KEY_GMU_ICON = "bundle_key_gmu_icon";

    /**
     * Bundle key, separate from JSON_KEY_CONFIG ("config").
     */
    public static final String BUNDLE_KEY_GMU_CONFIG = "bundle_key_gmu_config";

    /**
     * 结束包装Activity
     */
    public static final String KEY_FINISH_WRAPPER_AC = "finish_wrapper_activity";

    /**
     * GMU名称
     */
    public static final String BUNDLE_KEY_GUM_NAME = "bundle_key_gmu_name";

    /**
     * Key "fragment_wrapper" with no bundle_key_ prefix.
     */
    public static final String FRAGMENT_WRAPPER = "fragment_wrapper";

    /**
     * 页面组件自定的key,选择股票的key值
     */
    public static final String BUNDLE_KEY_RANK_CUSTOM_STOCKLIST= "bundle_key_rank_csl";

    /**
     * Uses hyphens rather than underscores, so it must be written exactly as
     * "lightview-preview-alert".
     */
    public static final String LIGHTVIEW_PREVIEW_ALERT = "lightview-preview-alert";

    /**
     * 需要得到结果返回给调用模块
     */
    public static final String BUNDLE_KEY_REQUEST_RESULT_CODE = "bundle_key_request_result_code";

    /**
     * 销毁小程序的广播
     */
    public static final String BC_DESTROY_MINIAPP = "com.wellebex.destroyMiniapp";

    /**
     * 页面是否有底部菜单key
     */
    public static final String BUNDLE_KEY_HASTABBAR = "hastabbar";

    /**
     * 预加载页面
     */
    public static final String BUNDLE_KEY_PRELOADPAGE = "bundle_key_preload";

    /**
     * 强制锁定/解锁屏幕方向
     */
    public static final int KEY_FORCE_LOCK_ORIENTATION = -2;
    /**
     * Negative code -3, one below KEY_FORCE_LOCK_ORIENTATION (-2), so lock and unlock stay
     * distinct.
     */
    public static final int KEY_FORCE_UNLOCK_ORIENTATION = -3;

    /**
     * 导航栏图标
     */
    public static final String KEY_GMU_NAVIGATION_ICON = "icon";

    /**
     * url scheme key
     */
    public static final String BUNDLE_KEY_SCHEMEKEY = "urlSchemeKey";

    /**
     * Shares the gum_ prefix with GUM_PAGE_NAME; the value text is used as is.
     */
    public static final String GUM_STOCK_RELATED_BLOCK_REPORT_FORM = "gum_stock_related_block_report_from";

    /**
     * GMU name "trade", a plain lower-case word.
     */
    public static final String GMU_NAME_HOME_TRADE = "trade";

    /**
     * Bundle key in the usual bundle_key_ form.
     */
    public static final String BUNDLE_KEY_POP_HISTORY = "bundle_key_pop_history";

    /**
     * Same text "title" as JSON_KEY_TITLE, so both read one JSON field.
     */
    public static final String KEY_GMU_NAVIGATION_TITLE = "title";
    /**
     * Same text "search" as GMU_NAME_STOCK_SEARCH, here used as a navigation type.
     */
    public static final String KEY_GMU_NAVIGATION_TYPE_SEARCH = "search";
    /**
     * JSON key "subtitle", separate from "title".
     */
    public static final String JSON_KEY_SUBTITLE = "subtitle";
    /**
     * Navigation key "title_item", distinct from the plain "title" key.
     */
    public static final String KEY_GMU_NAVIGATION_TITLE_ITEM = "title_item";
    /**
     * Same text "left_item" as KEY_GMU_NAVIGATION_LEFT_ITEM1.
     */
    public static final String KEY_GMU_NAVIGATION_LEFT_ITEM = "left_item";
    /**
     * Same text "right_item" as KEY_GMU_NAVIGATION_RIGHT_ITEM1 and JSON_KEY_NAVIGATION_RIGHT_ITEM.
     */
    public static final String KEY_GMU_NAVIGATION_RIGHT_ITEM = "right_item";
    /**
     * Numbered alias holding the same text as KEY_GMU_NAVIGATION_LEFT_ITEM; only the "2" keys
     * below are different fields.
     */
    public static final String KEY_GMU_NAVIGATION_LEFT_ITEM1 = "left_item";
    /**
     * Numbered alias holding the same text as KEY_GMU_NAVIGATION_RIGHT_ITEM.
     */
    public static final String KEY_GMU_NAVIGATION_RIGHT_ITEM1 = "right_item";
    /**
     * The "2" suffix makes this a separate field from "left_item".
     */
    public static final String KEY_GMU_NAVIGATION_LEFT_ITEM2 = "left_item2";
    /**
     * Separate field from "right_item" because of the "2" suffix.
     */
    public static final String KEY_GMU_NAVIGATION_RIGHT_ITEM2 = "right_item2";
    /**
     * Navigation key "alpha", matched exactly.
     */
    public static final String KEY_GMU_NAVIGATION_ALPHA = "alpha";
}
