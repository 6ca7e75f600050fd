/*
 * Maps a script API action name, such as "qrcode.scan", to the fully qualified name of the Java
 * class that handles it. The lookup runs in a fixed order: first three storage actions that are
 * hard-wired, then string resources keyed "jsapi_" plus the full name or its module part, then a
 * chain of prefix checks, and last GmuManager's configured prefix or map or a naming convention.
 * The result is null when nothing matches and the name has no dot.
 */
package com.wellebex.plugin;

import android.text.TextUtils;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.ResUtil;

public class ClassUtil {

	public static String getClassFromName(String name) {
		String packageName = "";
		// packageName is everything before the last dot, so "media.audio.play" gives
		// "media.audio". Without a dot it stays empty, and the final fallback then leaves the
		// result null.
		int rpcPos = name.lastIndexOf(".");

		if (rpcPos != -1) {
			packageName = name.substring(0, rpcPos);
		}

		String tempStr = null;

		if (name.equalsIgnoreCase("native.readData")|| name.equalsIgnoreCase("native.deleteData")|| name.equalsIgnoreCase("native.writeData")){
			tempStr = "com.wellebex.JSAPI.StorageJSAPI";
		}

		if (tempStr != null) {
			return tempStr;
		}

		// A non-null resource value wins over every built-in prefix below. The exact action is
		// tried before its module part, so "qrcode.scan" checks jsapi_qrcode.scan and then
		// jsapi_qrcode.
		tempStr = ResUtil.getString(HybridCore.getInstance().getContext(), "jsapi_" + name);
		if (tempStr == null) {
			tempStr = ResUtil.getString(HybridCore.getInstance().getContext(), "jsapi_" + packageName);

		}
		if (tempStr != null) {
			return tempStr;
		}
		// Order in this chain matters: the catch-all "native." branch must stay after the more
		// specific native.* branches, or they would route to NativeJSAPI. Some tests use equals
		// and others startsWith, so "native.showDialogX" matches its branch but
		// "native.chooseImageX" does not.
		if (name.equals("native.getContactInfo") || name.equals("contact.list")) {	// 获取联系人
			tempStr = "com.wellebex.contactgmu.JSAPI.LightJSAPI";
		} else if (name.startsWith("native.showDialog")) {
			tempStr = "com.wellebex.dialoggmu.JSAPI.LightJSAPI";
		} else if (name.startsWith("qrcode.")) {
			tempStr = "com.wellebex.scanninggmu.JSAPI.LightJSAPI";
		} else if (name.startsWith("quote.")) {
			tempStr = "com.wellebex.quotationbase.JSAPI.LightJSAPI";
		} else if (name.equals("native.chooseImage") || name.equals("native.imagePreview")) {
			tempStr = "com.wellebex.imageacquisition.JSAPI.LightJSAPI";
		} else if (name.startsWith("native.writeData") || name.startsWith("native.readData")|| name.startsWith("native.deleteData")) {
			tempStr = "com.wellebex.JSAPI.StorageJSAPI";
		}else if (name.startsWith("native.")){
			tempStr = "com.wellebex.webgmu.JSAPI.NativeJSAPI";
		}else if (name.startsWith("media.audio.") || name.startsWith("audioRecord.")) {
			tempStr = "com.wellebex.mediagmu.MediaJSAPI";
		} else if (name.startsWith("msbanksct.")) {
			tempStr = "com.wellebex.supportsct.LightJSAPI";
		} else if (name.startsWith("social.")) {
			tempStr = "com.wellebex.JSAPI.SocialJSAPI";
		} else if (name.startsWith("head.")) {
			tempStr = "com.wellebex.webgmu.JSAPI.HeadJSAPI";
		}else if (name.startsWith("validate.")){
			tempStr = "com.wellebex.gesturepasswordgmu.JSAPI.LightJSAPI";
		}else if (name.startsWith("system.")){
			tempStr="com.wellebex.JSAPI.SystemJSAPI";
		}else if(name.startsWith("trade.")){
			tempStr="com.wellebex.JSAPI.PayJSAPI";
		}else if(name.startsWith("push.")){
			tempStr="com.wellebex.JSAPI.PushJSAPI";
		}else if(name.startsWith("user")){
			tempStr="com.wellebex.JSAPI.UserJSAPI";
		}else if(name.startsWith("face.")){
			tempStr="com.wellebex.view.JSAPI.LightJSAPI";
		}else if(name.startsWith("analytics.")){
			tempStr="com.wellebex.gmubase.buryingPoint.LightJSAPI";
		}else if(name.startsWith("mystock.")) {
			tempStr = "com.wellebex.mystockgmu.JSAPI.LightJSAPI";
		}else if(name.startsWith("safekeyboard.")) {
			tempStr = "com.wellebex.safekeyboardgmu.JSAPI.LightJSAPI";
		}else if(name.startsWith("tradekeyboard.")) {
			tempStr = "com.wellebex.tradekeyboardgmu.JSAPI.LightJSAPI";
		}else if(name.startsWith("chat.")){
			tempStr = "com.wellebex.chatgmu.JSAPI.LightJSAPI";
		}else if (name.startsWith("Security.")){
			tempStr = "com.wellebex.securitymodulegmu.JSAPI.LightJSAPI";
		}else if(name.startsWith("location."))
		{
			tempStr = "com.wellebex.locationgmu.JSAPI.LightJSAPI";
		}else if(name.startsWith("file.")) {
			tempStr = "com.wellebex.filegmu.JSAPI.LightJSAPI";
		}else if(name.startsWith("log."))
		{
			tempStr = "com.wellebex.JSAPI.LogJSAPI";
		}else if(name.startsWith("rpc."))
		{
			tempStr = "com.wellebex.servicegmu.JSAPI.LightJSAPI";
		}else if(name.startsWith("image.save"))
		{
			tempStr = "com.wellebex.imageacquisition.JSAPI.LightJSAPI";
		}else if(name.startsWith("bluetooth."))
		{
			tempStr = "com.wellebex.bluetoothgmu.JSAPI.LightJSAPI";
		}else if(name.startsWith("calendar."))
		{
			tempStr="com.wellebex.JSAPI.CalendarJSAPI";
		}else if(name.startsWith("image.picker")){
			tempStr = "com.wellebex.imageacquisition.JSAPI.LightJSAPI";
		}else if(name.startsWith("overlay.")){
			tempStr="com.wellebex.JSAPI.OverlayJSAPI";
		}else if(name.startsWith("res.")){
			tempStr = "com.wellebex.JSAPI.ResourceJSAPI";
		}else if (name.startsWith("screen.")) {
			tempStr = "com.wellebex.JSAPI.ScreenJSAPI";
		}else if(name.startsWith("websocket.")){
			tempStr="com.wellebex.miniapp.JSAPI.WebSocketJSAPI";
		}else if(name.startsWith("lightview.")){
			tempStr="com.wellebex.lightview.JSAPI.LightJSAPI";
		}else if(name.startsWith("vibrator.")){
			tempStr="com.wellebex.JSAPI.VibratorJSAPI";
		}else{
			// A non-empty prefix is joined directly to the module part with no separator. For
			// example, "a.b." with "foo.bar" gives "a.b.foo". Otherwise the JSAPI map is checked,
			// then com.wellebex.<module>.JSAPI.LightJSAPI is assumed.
			String prefix = GmuManager.getInstance().getJSAPIPrefix();
			if(!TextUtils.isEmpty(prefix)){
				if (rpcPos != -1) {
					tempStr = prefix + packageName;
				}
			}else{
				if(rpcPos != -1){
					if(GmuManager.getInstance().getJSAPIMap().containsKey(packageName)){
						tempStr = (String) GmuManager.getInstance().getJSAPIMap().get(packageName);
					}else{
						tempStr = "com.wellebex." + packageName + ".JSAPI.LightJSAPI"; //调用本地的API
					}
				}
			}
		}

		return tempStr;
	}
}
