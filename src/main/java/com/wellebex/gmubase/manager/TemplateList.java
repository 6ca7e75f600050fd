/*
 * Fills the hybrid core's template table with fixed pairs of template key and class name string,
 * which page navigation later resolves by key. A single lazily created instance offers two entry
 * points: a bulk registration of the built-in keys and a one-off registration for callers. Both
 * call addDefaultTemplate on the parser returned by HybridCore.getTemplateParser(). In
 * TemplateParser, that method inserts a key only when it is not already present, so entries loaded
 * from template.xml or registered earlier are kept and these defaults only fill the gaps. Nothing
 * is registered when HybridCore.getInstance() returns null.
 */
package com.wellebex.gmubase.manager;

/**
 *   模板列表注册
 *   后台实现页面切换逻辑，页面跳转时通过模板key ，获取上转模板的class 全路径实现页面跳转
 *
 */
public class TemplateList {
	
	/**
	 * Shared instance, created on the first getInstance call and then reused; the private
	 * constructor leaves getInstance as the only way to obtain one.
	 */
	private static TemplateList mInstance;
	
	private TemplateList(){}
	
	public static TemplateList getInstance() {
        if(mInstance == null){
        	mInstance = new TemplateList();
        }
        return mInstance;
    }
	
	/**
	 * Registers every built-in template key against a fully qualified class name string; the names
	 * are only stored here, and nothing checks that they resolve. HybridCore is read once into a
	 * local, and when it is null the whole method does nothing. Existing keys are skipped, so
	 * calling this again changes nothing and a key defined in template.xml keeps its class. To
	 * give a built-in key another class, register it earlier through addModules or in
	 * template.xml.
	 */
	public void registeDefalutModules() { 
		HybridCore mHybridCore = HybridCore.getInstance();
		if (mHybridCore != null) {
			
			// T+再期期权定价
			mHybridCore.getTemplateParser().addDefaultTemplate("tcharge", "com.wellebex.stockdetailgmu.activity.TchargePriceActivity");
			
			// dialog
			mHybridCore.getTemplateParser().addDefaultTemplate("dialog", "com.wellebex.dialoggmu.dialog.CommonDialogActivity");
			
			//手势密码
			mHybridCore.getTemplateParser().addDefaultTemplate("lock", "com.wellebex.gesturepasswordgmu.gesturePwGMUActivity");
			// lock and localauth map to the same class, as do scanning and barcode below.
			// TemplateParser.getTemplateKeyName returns the first match in HashMap order, so a
			// reverse lookup of such a class may yield either key.
			mHybridCore.getTemplateParser().addDefaultTemplate("localauth", "com.wellebex.gesturepasswordgmu.gesturePwGMUActivity");
			
			//Tab标签栏，首页框架
			mHybridCore.getTemplateParser().addDefaultTemplate("menu_tab", "com.wellebex.gmubase.widget.TabbarActivity");

			//首页框架
			mHybridCore.getTemplateParser().addDefaultTemplate("main", "com.wellebex.frameworkgmu.GMUActivity");
			// 自选股
			mHybridCore.getTemplateParser().addDefaultTemplate("mystock", "com.wellebex.mystockgmu.MyStockFragment");
			// 股票详情页面
			mHybridCore.getTemplateParser().addDefaultTemplate("stock_detail", "com.wellebex.stockdetailgmu.activity.QiiQuoteStockActivity");
			// 全球概览
			mHybridCore.getTemplateParser().addDefaultTemplate("globalquote", "com.wellebex.quotationgmu.QuotationGmuFragment");
			// 沪港通排行
			mHybridCore.getTemplateParser().addDefaultTemplate("hugangtong", "com.wellebex.quotationgmu.HuGangTongGmuFragment");
			// 板块成分
			mHybridCore.getTemplateParser().addDefaultTemplate("block_stocks", "com.wellebex.quotationgmu.BlockDetailFragment");

			// 板块排行
			mHybridCore.getTemplateParser().addDefaultTemplate("block_rank", "com.wellebex.quotationgmu.BlockListFragment");
			// 行情排行
			mHybridCore.getTemplateParser().addDefaultTemplate("stock_rank", "com.wellebex.quotationgmu.RankFragment");
			//期货排行
			mHybridCore.getTemplateParser().addDefaultTemplate("futurerank", "com.wellebex.quotationgmu.FutureRankFragment");
			// 板块成分股
			mHybridCore.getTemplateParser().addDefaultTemplate("blockstocks", "com.wellebex.stockdetailgmu.fragment.QiiQuoteBlockRankStockFragment");
			//横屏行情右侧列表
			mHybridCore.getTemplateParser().addDefaultTemplate("stockdetaillandscape", "com.wellebex.stockdetaillandscapegmu.QiiQuoteStockLandscapeActivity");
			// 搜索页
			mHybridCore.getTemplateParser().addDefaultTemplate("search", "com.wellebex.keyboardgmu.activity.QiiQuoteStockSearchActivity");
			//自选股编辑页面
			mHybridCore.getTemplateParser().addDefaultTemplate("editmystock", "com.wellebex.mystockgmu.EditMyStockFragment");

			// 分享
			mHybridCore.getTemplateParser().addDefaultTemplate("share", "com.wellebex.share.ShareGmuAction");
			// 编辑词条编辑
			mHybridCore.getTemplateParser().addDefaultTemplate("editquote", "com.wellebex.quotationgmu.EditQuoteFragment");
			// K线设置
			mHybridCore.getTemplateParser().addDefaultTemplate("klineset", "com.wellebex.quotationgmu.EditKlineFragment");
			// 行情设置页面
			mHybridCore.getTemplateParser().addDefaultTemplate("kline_settings", "com.wellebex.quotationgmu.KlineSetFragment");
			//promise设置页面
			mHybridCore.getTemplateParser().addDefaultTemplate("decision_settings","com.wellebex.mystockgmu.DogSettingFragment");
			// promise历史数据
			mHybridCore.getTemplateParser().addDefaultTemplate("history_flag", "com.wellebex.mystockgmu.DogHistoryFragment");


			// 导航tab页面
			mHybridCore.getTemplateParser().addDefaultTemplate("navi_tab", "com.wellebex.gmubase.widget.NavigationFragment");
			//用户意见反馈
			mHybridCore.getTemplateParser().addDefaultTemplate("feedback", "com.wellebex.feedbackgmu.activity.FeedbackActivity");
			// 登录容器
			mHybridCore.getTemplateParser().addDefaultTemplate("login", "com.wellebex.logingmu.LoginWebGmuFragment");
			// 相关隐私申明
			mHybridCore.getTemplateParser().addDefaultTemplate("privacy", "com.wellebex.privacygmu.PrivacyWebGmuFragment");
			// 客服系统
			mHybridCore.getTemplateParser().addDefaultTemplate("chat", "com.wellebex.chatgmu.ChatGMUAction");
			// 交易
			mHybridCore.getTemplateParser().addDefaultTemplate("trade", "com.wellebex.tradegmu.exposure.TradeHomeFragment");
			//发现模块
			mHybridCore.getTemplateParser().addDefaultTemplate("discovery", "com.wellebex.discoverygmu.fragment.DiscoveryFragment");
			// 扫一扫
			mHybridCore.getTemplateParser().addDefaultTemplate("scanning", "com.wellebex.scanninggmu.ScanningGMUActivity");
			// 老版扫描二维码
			mHybridCore.getTemplateParser().addDefaultTemplate("barcode", "com.wellebex.scanninggmu.ScanningGMUActivity");
			//全屏二维码
			mHybridCore.getTemplateParser().addDefaultTemplate("fullscreenbarcode", "com.wellebex.scanninggmu.fullscreenmode.view.FullScreenScanActivity");

			//侧边栏
			mHybridCore.getTemplateParser().addDefaultTemplate("slidemenu", "com.wellebex.frameworkgmu.SlideMenuGMUAction");
			//设置页面
			mHybridCore.getTemplateParser().addDefaultTemplate("quote_settings", "com.wellebex.quotationgmu.QuoteSetFragment");


			// 地理位置
			mHybridCore.getTemplateParser().addDefaultTemplate("location", "com.wellebex.locationgmu.Locationfragment");
			// 广告页面
			mHybridCore.getTemplateParser().addDefaultTemplate("ad", "com.wellebex.ad.fragment.AdWebGmuFragment");

			//文件浏览
			mHybridCore.getTemplateParser().addDefaultTemplate("file", "com.wellebex.filegmu.FileViewerActivity");

			//相册浏览
			mHybridCore.getTemplateParser().addDefaultTemplate("gallery_priview", "com.wellebex.imageacquisition.mutilimagechoose.GalleryPriviewFragment");

			//jsnative
			mHybridCore.getTemplateParser().addDefaultTemplate("jsnative", "com.wellebex.jsnative.CommonJsNativeFragment");

			// webGMU
			mHybridCore.getTemplateParser().addDefaultTemplate("web", "com.wellebex.webgmu.WebGMUFragment");


			// 小程序开放与独立版入口
			mHybridCore.getTemplateParser().addDefaultTemplate("miniapp", "com.wellebex.miniapp.LMASplashActivity");
			// The mini-app keys are separate entries even where they share a package, so
			// overriding one of them in template.xml leaves the others on their defaults.
			mHybridCore.getTemplateParser().addDefaultTemplate("miniapp_sub", "com.wellebex.miniapp.LMAActivity");
			mHybridCore.getTemplateParser().addDefaultTemplate("miniapp_inmain", "com.wellebex.miniapp.LMAInMainActivity");
			mHybridCore.getTemplateParser().addDefaultTemplate("lightweb", "com.wellebex.miniapp.LMAFragment");
			mHybridCore.getTemplateParser().addDefaultTemplate("miniapp_about", "com.wellebex.miniapp.LMAAboutActivity");
			mHybridCore.getTemplateParser().addDefaultTemplate("miniapp_setting", "com.wellebex.miniapp.ui.LMASettingActivity");
			mHybridCore.getTemplateParser().addDefaultTemplate("miniapp_feedback", "com.wellebex.miniapp.ui.LMAFeedbackActivity");
			mHybridCore.getTemplateParser().addDefaultTemplate("mp_temp_list", "com.wellebex.miniappdebug.LMATemplateActivity");



			// 负一屏管理页面
			mHybridCore.getTemplateParser().addDefaultTemplate("negativemenu", "com.wellebex.gmubase.widget.NegativeMenuActivity");
		}


	}
	
	/**
	 * Registers one extra key from outside the built-in list, with the same keep-first rule. If
	 * the key already exists, from template.xml or a default, the call silently does nothing. If
	 * HybridCore is not available, the key is dropped as well.
	 */
	public void addModules(String key, String classpath) {
		HybridCore mHybridCore = HybridCore.getInstance();
		if (mHybridCore != null) {
			mHybridCore.getTemplateParser().addDefaultTemplate(key, classpath);
		}
	}

}
