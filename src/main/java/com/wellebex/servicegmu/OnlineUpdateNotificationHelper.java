/*
 * Shows toasts, a custom system-notification dialog, a full-screen loading dialog and
 * alert/confirm dialogs, and hands two further dialog requests to UpdateDialogActivity. The static
 * sAlertDialog field is shared by showSystemNotificationDialog, alert and both confirm overloads.
 * The first two return early while it is non-null; the confirms overwrite it. Button clicks, and
 * cancel through clearOnCancel, reset it to null so a later dialog can appear. The loading dialog
 * is driven by sLoadingDialog, sShowLoadingDialog and a lazily created Handler:
 * showProgressDilalog posts a delayed runnable, and dismissProgressDialog clears the flag so a
 * still-pending runnable shows nothing.
 */
package com.wellebex.servicegmu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.servicegmu.download.UpdateDialogActivity;
import com.wellebex.servicegmu.download.UpdateDialogHelper;

public final class OnlineUpdateNotificationHelper {

    /**
     * alert sets its builder non-cancelable and attaches no clearOnCancel, so for that dialog only
     * its button resets this field.
     */
    private static AlertDialog sAlertDialog;
    /**
     * Also serves as the guard that stops a second loading dialog from being built while one
     * exists.
     */
    private static Dialog sLoadingDialog;
    /**
     * Set true when a show is scheduled and false by dismissProgressDialog; the runnable checks
     * it, so a dismiss arriving during the delay cancels the pending show.
     */
    private static boolean sShowLoadingDialog;
    /**
     * Created on the first showProgressDilalog call with the no-argument constructor, so it binds
     * to the Looper of that first calling thread and every later runnable runs there.
     */
    private static Handler sHanderIdle;

    /**
     * 展示信息
     *
     * @param ctx 上下文
     */
    public static void showMessage(Context ctx, String msg) {
        Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
        // The y offset of 20 moves the centred toast 20 px down from the exact centre.
        toast.setGravity(Gravity.CENTER, 0, 20); //居中显示
        toast.show();
    }

    /**
     * Does nothing if a tracked dialog is already open, the text is null or empty, or the context
     * is a finishing activity.
     */
    public static void showSystemNotificationDialog(Context ctx, String content) {
        if (sAlertDialog != null) {
            return;
        }
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (isActivityFinished(ctx)) {
            return;
        }
        View view = View.inflate(ctx, R.layout.hlsc_qii_widget_system_notification, null);
        TextView systemNotificationContent = (TextView) view.findViewById(R.id.system_notification_content);
        systemNotificationContent.setText(content);
        // The dialog is shown first so its window exists, and setContentView then replaces the
        // default AlertDialog content with the inflated layout.
        sAlertDialog = new AlertDialog.Builder(ctx).show();
        // Back-key cancel is still allowed here, so without this listener a cancelled dialog would
        // leave sAlertDialog set and block later dialogs.
        clearOnCancel(sAlertDialog);
        sAlertDialog.setContentView(view);
        sAlertDialog.setCanceledOnTouchOutside(false);
        Window window = sAlertDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.hlsc_x_style_rounded_rectangle_system_notification);
        View buttonView = view.findViewById(R.id.system_notification_button);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check makes a repeated click harmless once the field has been cleared.
                if (sAlertDialog != null) {
                    sAlertDialog.dismiss();
                    sAlertDialog = null;
                }
            }
        });
    }

    /**
     * The delay is 0 ms, or 1000 ms when isDelay is true; a null or finishing activity, or an
     * existing loading dialog, means nothing is scheduled.
     */
    public static void showProgressDilalog(final Activity activity, final String sClew, boolean isDelay) {
        int delay = 0;
        if (isDelay) {
            delay = 1000;
        }
        // The application context is used only to load the animation, while the dialog itself is
        // built on the activity.
        final Context context = activity != null ? activity.getApplicationContext() : null;
        if (context != null && sLoadingDialog == null) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (sHanderIdle == null) {
                sHanderIdle = new Handler();
            }
            // Set before posting, so a dismissProgressDialog call during the delay stops the
            // dialog from appearing.
            sShowLoadingDialog = true;
            sHanderIdle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecked at run time: the flag may have been cleared, the activity may be
                    // finishing, or an earlier pending runnable may already have shown a dialog.
                    if (sShowLoadingDialog && !activity.isFinishing() && sLoadingDialog == null) {

                        WindowManager wm = activity.getWindowManager();
                        Display disp = wm.getDefaultDisplay();
                        Dialog dialog = new Dialog(activity, R.style.hlsc_qii_progress_dialog) {
                            @Override
                            public boolean dispatchKeyEvent(KeyEvent event) {
                                // On back-key release this goes through dismissProgressDialog so
                                // the static fields are reset, and the event still reaches default
                                // handling.
                                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                    dismissProgressDialog();
                                }
                                return super.dispatchKeyEvent(event);
                            }
                        };
                        Window window = dialog.getWindow();
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                        WindowManager.LayoutParams lp = window.getAttributes();
                        // The window takes the default display's height and width, so the
                        // transparent dialog covers the whole screen.
                        lp.height = disp.getHeight();
                        lp.width = disp.getWidth();
                        window.setAttributes(lp);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        View contentView = LinearLayout.inflate(activity, R.layout.hlsc_qii_progress_dialog, null);
                        TextView msgTextView = (TextView) contentView.findViewById(R.id.qii_msg_loadding_clew);
                        if (!TextUtils.isEmpty(sClew)) {
                            msgTextView.setText(sClew);
                        }
                        View progressImageView = contentView.findViewById(R.id.loading_img);
                        Animation loadingAnimationObj = AnimationUtils.loadAnimation(context, R.anim.hlsc_loading_animation);
                        progressImageView.startAnimation(loadingAnimationObj);
                        // The content is 20 px narrower than the display, e.g. 1060 px on a 1080
                        // px-wide screen, and fills the height.
                        dialog.addContentView(contentView, new LinearLayout.LayoutParams(disp.getWidth() - 20, LinearLayout.LayoutParams.MATCH_PARENT));
                        // Stored before show so that the guards in showProgressDilalog and
                        // dismissProgressDialog see it at once.
                        sLoadingDialog = dialog;
                        sLoadingDialog.show();
                    }
                }
            }, delay);
        }
    }

    /**
     * The flag is cleared first so a scheduled runnable does nothing, the dialog is dismissed only
     * if showing, and the reference is nulled in every case so the next call can build a new one.
     */
    public static void dismissProgressDialog() {
        sShowLoadingDialog = false;
        if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
            sLoadingDialog.dismiss();
        }
        sLoadingDialog = null;
    }

    /**
     * Shows a single-button, non-cancelable alert, and returns early while another tracked dialog
     * is open or the context is a finishing activity.
     */
    public static void alert(Context ctx, String value, final DialogInterface.OnClickListener listener, String title, String buttonMsg) {
        if (sAlertDialog != null) {
            return;
        }
        if (isActivityFinished(ctx)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title).setMessage(value);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialogInterface, int i) {
                // The field is cleared before the caller's listener runs, so that listener can
                // itself open another tracked dialog.
                sAlertDialog = null;
                dialogInterface.dismiss();
                if (null != listener) {
                    listener.onClick(dialogInterface, i);
                }
            }
        };
        builder.setCancelable(false);
        // The single button is the negative one, so the listener receives BUTTON_NEGATIVE as i.
        builder.setNegativeButton(buttonMsg, onClickListener);
        sAlertDialog = builder.show();
        sAlertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Registers both listeners with UpdateDialogHelper, then opens UpdateDialogActivity with the
     * value 2 and dialogId; ctx only reaches the helper, because the page is launched from
     * HybridCore's context.
     */
    public static void confirmDialog(Context ctx, int dialogId, String title, String content, String OkButton,
                                     DialogInterface.OnClickListener listener1, String cancelButton,
                                     DialogInterface.OnClickListener listener2) {
        //将按钮监听保存
        UpdateDialogHelper.getInstance(ctx).registListener(listener1, listener2);
        UpdateDialogActivity.openDialogPage(HybridCore.getInstance().getContext(), 2, title, content, OkButton, cancelButton, dialogId);
    }

    /**
     * Same route with the value 3, only the first listener, an empty cancel-button text and no
     * dialog id.
     */
    public static void alertDialog(Context ctx, String value, final DialogInterface.OnClickListener listener, String title, String buttonMsg) {
        //将按钮监听保存
        UpdateDialogHelper.getInstance(ctx).registListener(listener, null);
        UpdateDialogActivity.openDialogPage(HybridCore.getInstance().getContext(), 3, title, value, buttonMsg, "");
    }

    public static void confirm(Context ctx, String title, String msg,
                               String positiveButton, final DialogInterface.OnClickListener listener1,
                               String negativeButton, final DialogInterface.OnClickListener listener2) {
        // Unlike alert, sAlertDialog is not checked, so this replaces the tracked reference even
        // while another dialog is open.
        if (isActivityFinished(ctx)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title).setMessage(msg);
        // Routes by button index, sending positive to listener1 and negative to listener2, and any
        // other index calls neither.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                sAlertDialog = null;
                if (DialogInterface.BUTTON_POSITIVE == i && null != listener1) {
                    listener1.onClick(dialogInterface, i);
                } else if (DialogInterface.BUTTON_NEGATIVE == i && null != listener2) {
                    listener2.onClick(dialogInterface, i);
                }
            }
        };
        // A null or empty button text leaves that button out; with both empty the dialog has no
        // buttons and closes only by cancel, which clearOnCancel handles.
        if (!TextUtils.isEmpty(positiveButton)) {
            builder.setPositiveButton(positiveButton, onClickListener);
        }
        if (!TextUtils.isEmpty(negativeButton)) {
            builder.setNegativeButton(negativeButton, onClickListener);
        }
        sAlertDialog = builder.show();
        clearOnCancel(sAlertDialog);
        sAlertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Same as the other overload, but a non-null view is placed in the dialog alongside the title
     * and message.
     */
    public static void confirm(Context ctx, View view, String title, String msg,
                               String positiveButton, final DialogInterface.OnClickListener listener1,
                               String negativeButton, final DialogInterface.OnClickListener listener2) {
        if (isActivityFinished(ctx)) {
            return;
        }
        AlertDialog.Builder builder = null;
        if (view == null) {
            builder = new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_alert);
        } else {
            builder = new AlertDialog.Builder(ctx).setView(view).setIcon(android.R.drawable.ic_dialog_alert);
        }
        builder.setTitle(title).setMessage(msg);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                sAlertDialog = null;
                if (DialogInterface.BUTTON_POSITIVE == i && null != listener1) {
                    listener1.onClick(dialogInterface, i);
                } else if (DialogInterface.BUTTON_NEGATIVE == i && null != listener2) {
                    listener2.onClick(dialogInterface, i);
                }
            }
        };
        if (!TextUtils.isEmpty(positiveButton)) {
            builder.setPositiveButton(positiveButton, onClickListener);
        }
        if (!TextUtils.isEmpty(negativeButton)) {
            builder.setNegativeButton(negativeButton, onClickListener);
        }
        sAlertDialog = builder.show();
        clearOnCancel(sAlertDialog);
        sAlertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Resets sAlertDialog only when it still points to this dialog, so cancelling an older dialog
     * does not clear the reference to a newer one.
     */
    private static void clearOnCancel(AlertDialog dialog) {
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (sAlertDialog == dialogInterface) {
                    sAlertDialog = null;
                }
            }
        });
    }

    /**
     * A null context counts as finished, while a context that is not an Activity is never treated
     * as finished.
     */
    private static boolean isActivityFinished(Context con) {
        if (con == null) {
            return true;
        }
        if (con instanceof Activity) {
            Activity activity = (Activity) con;
            if (activity != null && activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
