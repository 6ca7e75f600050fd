/*
 * Shows an update prompt built from the hlsc_normal_dialog layout, with its title, message and
 * button texts taken from intent extras that openDialogPage fills. Mode 3 hides the cancel button
 * and ignores back. Mode 2 shows the cancel text and, when ignoreDay is positive, a "do not
 * remind" checkbox. Each button runs the listener registered in UpdateDialogHelper, called with
 * (null, 1), and then closes. A checked box stores a live_notify_time that lies ignoreDay days
 * ahead.
 */
package com.wellebex.servicegmu.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.servicegmu.R;

/**
 * 更新对话框
 *
 */
public class UpdateDialogActivity extends AppCompatActivity {

    // 标题
    private String titleText;
    // 内容
    private String message;
    // 确定
    private String positiveBtnText;
    // 取消
    private String negativeBtnText;

    /**
     * Holds -1 when the extra is missing. Only 2 and 3 are handled specially; any other value
     * keeps the cancel button with its layout text and hides the checkbox.
     */
    private int updateMode;

    //点击事件
    private DialogInterface.OnClickListener mClickListenerPos;
    private DialogInterface.OnClickListener mClickListenerNeg;

    /**
     * Holds 0 when the six-argument openDialogPage is used, which hides the checkbox.
     */
    private int ignoreDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        //获取父类传入的参数
        titleText = intent.getStringExtra("title");
        message = intent.getStringExtra("message");
        positiveBtnText = intent.getStringExtra("posText");
        negativeBtnText = intent.getStringExtra("negText");
        updateMode = intent.getIntExtra("mode", -1);
        ignoreDay = intent.getIntExtra("ignoreDay", 0);
        setContentView(R.layout.hlsc_normal_dialog);
        Window win = getWindow();
        win.setGravity(Gravity.CENTER);
        win.getDecorView().setPadding(0, 0, 0, 0);
        Display display = win.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = win.getAttributes();
        //让弹出的屏幕占屏幕长度的0.9
        lp.width = (int) ((double) display.getWidth() * 0.9);
        //自适应高度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Applies the 90%-width, wrap-content size so the activity displays as a centered dialog.
        win.setAttributes(lp);


        initView();
    }

    /**
     * 创建弹窗
     */
    private void initView() {
        //监听下载的动作
        mClickListenerPos = UpdateDialogHelper.getInstance(this).getmClickListenerPos();
        // Both listeners are read from the singleton once, at creation, so they must be registered
        // before the activity opens.
        mClickListenerNeg = UpdateDialogHelper.getInstance(this).getmClickListenerNeg();
        //查找弹窗的布局
        final TextView updateTv = findViewById(R.id.doUpdate);
        updateTv.setEnabled(true);
        final TextView msgTv = findViewById(R.id.txt_msg);
        final TextView titleTv = findViewById(R.id.txt_title);
        final TextView ignoreTv = findViewById(R.id.ignoreUpdate);
        final CheckBox cb = findViewById(R.id.cb_isShow);
        //设置显示文本
        updateTv.setText(positiveBtnText);
        msgTv.setText(message);
        titleTv.setText(titleText);
        //非强制更新时，显示“ N 天内不再提示”
        if (2 == updateMode && ignoreDay > 0) {
            // For example, ignoreDay 3 shows "3天内不再提示".
            cb.setText(ignoreDay + "天内不再提示");
        } else {
            cb.setVisibility(View.GONE);
        }
        //强制更新时，不显示取消按钮
        if (3 == updateMode) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            ignoreTv.setVisibility(View.INVISIBLE);
        } else if (2 == updateMode) {
            ignoreTv.setText(negativeBtnText);
        }
        //点击更新按钮
        updateTv.setOnClickListener(new View.OnClickListener() {
            /**
             * 开启更新
             */
            @Override
            public void onClick(View view) {
                // Disabled at once to block a second tap before finish takes effect.
                updateTv.setEnabled(false);
                if (2 == updateMode && ignoreDay > 0 && cb.isChecked()) {
                    // The int is promoted to long before multiplying. For example, ignoreDay 3
                    // stores now + 259200000 ms.
                    SharedPreferencesManager.setPreferenceValue("live_notify_time", System.currentTimeMillis() + ignoreDay * DateUtils.DAY_IN_MILLIS);
                }
                if (mClickListenerPos != null)
                    mClickListenerPos.onClick(null, 1);
                finish();
            }
        });

        //点击取消按钮
        ignoreTv.setOnClickListener(new View.OnClickListener() {
            /**
             * 取消更新
             */
            @Override
            public void onClick(View view) {
                if (2 == updateMode && ignoreDay > 0 && cb.isChecked()) {
                    // The cancel path writes the same timestamp as the update path when the box is
                    // checked.
                    SharedPreferencesManager.setPreferenceValue("live_notify_time", System.currentTimeMillis() + ignoreDay * DateUtils.DAY_IN_MILLIS);
                }
                // Each listener receives a null dialog and the value 1, just like the positive
                // listener.
                if (mClickListenerNeg != null)
                    mClickListenerNeg.onClick(null, 1);
                finish();
            }
        });
    }

    /**
     * 创建弹窗
     */
    public static void openDialogPage(Context mContext, int updateMode, String title, String message, String posText, String negText, int ignoreDay) {
        Intent intent = new Intent(mContext, UpdateDialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("posText", posText);
        intent.putExtra("negText", negText);
        intent.putExtra("mode", updateMode);
        intent.putExtra("ignoreDay", ignoreDay);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public static void openDialogPage(Context mContext, int updateMode, String title, String message, String posText, String negText) {
        // Passes ignoreDay 0, so the checkbox stays hidden.
        openDialogPage(mContext, updateMode, title, message, posText, negText, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back closes the prompt only in mode 2; in every other mode it is ignored.
        if (updateMode == 2) {
            super.onBackPressed();
            finish();
        }
    }


}
