package com.wellebex.jsnative;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.widget.NavBarLayout;

import org.json.JSONObject;

/**
 * 导航栏上的搜索框：替换标题区域，输入后点键盘上的搜索把文字交给回调。
 * 配置 {"placeholder": 输入框提示文字}
 */
public class CustomSearchView {

    public void init(Activity activity, NavBarLayout header, JSONObject json, final ISearchHeaderCallBack callBack) {
        float dp = activity.getResources().getDisplayMetrics().density;
        final EditText searchEditText = new EditText(activity);
        searchEditText.setSingleLine(true);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        searchEditText.setTextColor(Color.BLACK);
        searchEditText.setPadding((int) (10 * dp), 0, (int) (10 * dp), 0);
        if (json != null) {
            searchEditText.setHint(json.optString("placeholder"));
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(15 * dp);
        searchEditText.setBackgroundDrawable(background);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (callBack != null) {
                    callBack.searchOnClick(v.getText().toString());
                }
                return true;
            }
        });
        header.setCustomTitleView(searchEditText);
    }
}
