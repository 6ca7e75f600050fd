/*
 * Keeps one shared loading dialog. The static show method builds it from a given layout, stores it
 * in a static field and returns that same instance until it is dismissed. A window focus change
 * starts the spinner's rotation. dismisDialog stops the rotation and dismisses the dialog. The
 * dismiss listener also clears the shared field, so the next show builds a fresh dialog.
 */
package com.wellebex.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.gmubase.R;

/**
 * 自定义进度对话框
 */
public class CustomLoadDialog extends Dialog{
	private Animation animation;
	private static CustomLoadDialog dialog;
	/**
	 * Kept static so dismisDialog can stop the rotation without a dialog instance; it holds the
	 * spinner of whichever dialog last changed focus.
	 */
	private static ImageView imageView;
	private static Handler mHandler = new Handler();

	public CustomLoadDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomLoadDialog(Context context) {
		super(context);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		imageView = (ImageView) findViewById(R.id.spinnerImageView);
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.hlgb_spinner);
		// 这里的需要设置    设置旋转完后不回弹
		animation.setFillAfter(true);
		if(animation!=null){
			imageView.startAnimation(animation);
		}
	}

	public void setMessage(CharSequence message) {
		if (message != null && message.length() > 0) {
			findViewById(R.id.message).setVisibility(View.VISIBLE);
			TextView txt = (TextView) findViewById(R.id.message);
			txt.setText(message);
			txt.invalidate();
		}
	}

	/**
	 * 弹出框
	 * @param context
	 * @param message
	 *            提示
	 * @param cancelable
	 *            是否可按返回键取消
	 * @param cancelListener
	 *            按下返回键监听
	 * @param res
	 *            布局资源
	 */
	public static CustomLoadDialog show(Context context,
										CharSequence message, boolean cancelable,
										DialogInterface.OnCancelListener cancelListener,int res) {
		// When a dialog already exists, the message, listener and layout passed in are ignored and
		// the existing instance is returned.
		if(dialog == null){
			dialog = new CustomLoadDialog(context, R.style.hlgb_Custom_Progress);
			dialog.setTitle("");
			dialog.setContentView(res);
			if (message == null || message.length() == 0) {
				dialog.findViewById(R.id.message).setVisibility(View.GONE);
			} else {
				TextView txt = (TextView) dialog.findViewById(R.id.message);
				txt.setText(message);
			}
			// 按返回键是否取消
			dialog.setCancelable(cancelable);
			// 监听返回键处理
			dialog.setOnCancelListener(cancelListener);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					// Compared with the dismissed dialog so that a callback from an earlier dialog
					// cannot clear a newer instance.
					if (dialog == d) {
						dialog = null;
					}
				}
			});
			// 设置居中
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// 设置背景层透明度
			lp.dimAmount = 0.2f;
			dialog.getWindow().setAttributes(lp);

			// The context is cast to Activity, so callers must pass an Activity; if it is
			// finishing, the dialog is still built and stored but not shown.
			if(!((Activity)context).isFinishing()){
				dialog.show();
			}
		}
		return dialog;
	}

	public static void dismisDialog() {
		if (imageView!=null) {
			imageView.clearAnimation();
		}
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}

	}

	
}
