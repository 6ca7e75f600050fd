/*
 * Shows a privacy-text page in the base web fragment and lets page script close it with an accept
 * or decline result. Before the base view is built, it copies privacyUrl (as startPage),
 * navBarType, disableSwipeGestureBack and anim_in into mInputParam, taking them from the module's
 * input params, with privacyUrl and anim_in falling back to config. It then sets the privacy-page
 * flag and exposes itself to script. Accept stores privacyFlag and finishes the activity with
 * result 110. Decline finishes it with result 99. Both clear the privacy-page flag.
 */
package com.wellebex.privacygmu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.webgmu.WebGMUFragment;

import org.json.JSONException;

public class PrivacyWebGmuFragment extends WebGMUFragment {
    private int mBackKeyPressedTimes = 0;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Input params win over config; if neither has privacyUrl, startPage is written with a
        // null value.
        String privacyUrl = null;
        if(mGmuConfig!=null && mInputParam != null){
            // Any JSONException here skips the remaining puts and the setPrivacyPage(true) call,
            // but the view is still built below.
            try {
                if(mGmuConfig.getInputParams()!=null && mGmuConfig.getInputParams().has("privacyUrl")){
                    privacyUrl = mGmuConfig.getInputParams().getString("privacyUrl");
                }else if(mGmuConfig.getConfig()!=null && mGmuConfig.getConfig().has("privacyUrl")){
                    privacyUrl = mGmuConfig.getConfig().getString("privacyUrl");
                }
                mInputParam.remove("privacyUrl");
                //把url放到mInputParam里
                mInputParam.put("startPage", privacyUrl);
                //模板头部样式，默认为0
                int navBarType = 0;
                if(mGmuConfig.getInputParams()!=null && mGmuConfig.getInputParams().has("navBarType")) {
                    navBarType = mGmuConfig.getInputParams().getInt("navBarType");
                }
                mInputParam.put("navBarType", navBarType);
                //是否禁止侧滑手势返回功能
                boolean disableSwipeGestureBack = true;
                if(mGmuConfig.getInputParams()!=null && mGmuConfig.getInputParams().has("disableSwipeGestureBack")) {
                    disableSwipeGestureBack = mGmuConfig.getInputParams().getBoolean("disableSwipeGestureBack");
                }
                mInputParam.put("disableSwipeGestureBack", disableSwipeGestureBack);

                //anim_in动画效果，默认传空
                String anim_in = "null";
                if(mGmuConfig.getInputParams()!=null && mGmuConfig.getInputParams().has("anim_in")) {
                    anim_in = mGmuConfig.getInputParams().getString("anim_in");
                }else if(mGmuConfig.getConfig()!=null && mGmuConfig.getConfig().has("anim_in")){
                    anim_in = mGmuConfig.getConfig().getString("anim_in");
                }
                mInputParam.put("anim_in", anim_in);
                AppConfig.setPrivacyPage(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        View view = super.onCreateContentView(inflater,container,savedInstanceState);
        // The bridge is attached only after super.onCreateContentView has run. The same object is
        // registered as both privacy and hsbridge, so script can reach dismiss and exitApp through
        // either name.
        if(mWebView!=null){
            mWebView.addJavascriptInterface(this, "privacy");
            mWebView.addJavascriptInterface(this, "hsbridge");
        }
        return view;
    }

    @Override
    public void onResume() {
        // After the base resume, the back button is hidden whenever the page has no history to
        // return to, so the first page never shows it.
        super.onResume();
        //每次界面进来的时候判断是返回按钮是否先隐藏
        if(mWebView==null || !mWebView.canGoBack()){
            getHeader().getBackBtn().setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackButtonClicked(View v) {
        // With no history the click does nothing, so the back button cannot leave this page. After
        // one step back, the button stays visible only if more history remains.
        if(mWebView!=null && mWebView.canGoBack()){
            mWebView.goBack();
            if(getHeader()!=null){
                if(mWebView.canGoBack()){
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                }else{
                    getHeader().getBackBtn().setVisibility(View.GONE);
                }
            }
        }
    }

    @JavascriptInterface
    public String exec(String jsonstr, final String param, final String success, final String error){
        return null;
    }

    /**
     * Page script calls this off the main thread. privacyFlag is stored and the page flag is
     * cleared at once, while finishing the activity is posted to the main looper after 10 ms.
     * Result code 110 marks acceptance.
     */
    @JavascriptInterface
    public void dismiss(String param){
        //隐私文本查看完点击同意隐私文本关闭页面
        SharedPreferencesManager.setPreferenceValue("privacyFlag", true);
        AppConfig.setPrivacyPage(false);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // getActivity() is rechecked inside the delayed task because the fragment may have
                // been detached during the delay.
                if(getActivity()!=null){
                    getActivity().setResult(110);
                    getActivity().finish();
                    // overridePendingTransition(0, 0) right after finish removes the exit
                    // animation.
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        },10);
    }

    /**
     * Unlike dismiss, nothing is stored here. The privacy-page flag is cleared only inside the
     * delayed task, and only if the activity is still attached. Result 99 marks refusal.
     */
    @JavascriptInterface
    public void exitApp(String param){
        //隐私文本查看不同意则直接退出APP
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity()!=null){
                    AppConfig.setPrivacyPage(false);
                    getActivity().setResult(99);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        },10);

    }
}
