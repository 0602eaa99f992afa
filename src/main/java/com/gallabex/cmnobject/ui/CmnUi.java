/*
 * Static factory methods that build custom-styled Dialogs; none of them calls show(), so the
 * caller shows each one. The spinner dialogs inflate a layout, start a rotate animation on its
 * image and set whether the back key may dismiss them, with or without a text line. The tip, ask
 * and edit dialogs report button presses to a caller-supplied Handler: what 17 for the confirm
 * button, what 18 for the cancel button, with the Dialog itself as msg.obj so the receiver can
 * close it. The edit dialog also puts the edited string in the message's Bundle.
 */
package com.gallabex.cmnobject.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallabex.cmnobject.R;

public class CmnUi {

    /**
     * 创建包含加载提示的可被干预的阻塞型菊花对话框
     *
     * @param context
     * @return
     */
    public static Dialog createCanelableProgressDialog(Context context, String msg) {
        // Back key may dismiss this spinner; the message text is shown under the image.
        return createProgressDialog(context, msg, true);
    }

    /**
     * 创建包含加载提示的不可被干预的阻塞型菊花对话框
     *
     * @param context
     * @return
     */
    public static Dialog createUnCanelableProgressDialog(Context context, String msg) {
        // Back key cannot dismiss this spinner, so the caller must hide or dismiss it itself.
        return createProgressDialog(context, msg, false);
    }

    /**
     * 创建包含加载提示的阻塞型菊花对话框
     *
     * @param context
     * @param canelable true:能被干预,false不能
     * @return
     */
    private static Dialog createProgressDialog(Context context, String msg, boolean canelable) {
        // 首先得到整个View
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the root's own layout_ attributes are not applied;
        // setContentView below supplies the size instead.
        View v = inflater.inflate(R.layout.dialog_loading_withmsg, null);
        // 获取整个布局
        LinearLayout layout = (LinearLayout) v
                .findViewById(R.id.dialog_loading_withmsg_layout);

        // 主要是这里，创建ImageView 对象
        ImageView spaceshipImage = (ImageView) v
                .findViewById(R.id.dialog_loading_withmsg_image);
        // Only the with-message layout has this TextView, which is why this overload exists
        // separately from the one without a message.
        TextView tipTextView = (TextView) v.findViewById(R.id.dialog_loading_withmsg_text);
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.rotate);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);
        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(context, R.style.customdialog);
        // 设置是否可以按返回键消失
        loadingDialog.setCancelable(canelable);
        // 用自定义布局设置dialog
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return loadingDialog;
    }

    /**
     * 创建不包含加载提示的可被干预阻塞型菊花对话框
     *
     * @param context
     * @return
     */
    public static Dialog createCanelableProgressDialog(Context context) {
        // Same as the message variant but with a layout that has no text line; back key may
        // dismiss it.
        return createProgressDialog(context, true);
    }

    /**
     * 创建不包含加载提示的不可被干预阻塞型菊花对话框
     *
     * @param context
     * @return
     */
    public static Dialog createUnCanelableProgressDialog(Context context) {
        // No text line and the back key cannot dismiss it.
        return createProgressDialog(context, false);
    }


    /**
     * 创建不包含加载提示的菊花对话框
     *
     * @param context
     * @param canelable true:能被干预,false不能
     * @return
     */
    private static Dialog createProgressDialog(Context context, boolean canelable) {
        // 首先得到整个View
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_loading_withoutmsg, null);
        // 获取整个布局
        LinearLayout layout = (LinearLayout) v
                .findViewById(R.id.dialog_loading_withoutmsg_layout);

        // 主要是这里，创建ImageView 对象
        ImageView spaceshipImage = (ImageView) v
                .findViewById(R.id.dialog_loading_withoutmsg_image);
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.rotate);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(context, R.style.customdialog);
        // 设置是否可以按返回键消失
        loadingDialog.setCancelable(canelable);
        // 用自定义布局设置dialog
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return loadingDialog;
    }

    /**
     * 创建普通提示框,点击确定后发送what为17的消息,且返回obj为dialog
     *
     * @param context
     * @param msg     提示消息文字
     * @return
     */
    public static Dialog createNormalTipDialog(final Context context, final Handler handler, String msg) {
        final Dialog dialog = new Dialog(context, R.style.customdialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_normal_tip, null);
        TextView textView = (TextView) layout.findViewById(R.id.dialog_normal_tip_textview);
        textView.setText(msg);
        Button okButton = (Button) layout.findViewById(R.id.dialog_normal_tip_ok_button);
        final Handler handlerFinal = handler;
        // Sends what=17 with the dialog as obj, then hides it; hide() only makes the window
        // invisible, so the receiver can still show or dismiss the object it gets in msg.obj.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 17;
                msg.obj = dialog;
                // sendMessage queues the message on the handler's thread, so the receiver runs
                // after this click returns, not inside it.
                handlerFinal.sendMessage(msg);
                dialog.hide();
            }
        });
        // Back key may close the tip without any message being sent to the handler.
        dialog.setCancelable(true);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    /**
     * 创建普通询问框,确定,取消,点击确定发送what为17的消息,点击取消发送what为18的消息,且返回obj为dialog
     *
     * @param context
     * @param msg     提示消息文字
     * @return
     */
    public static Dialog createNormalAskDialog(final Context context, final Handler handler, String msg) {
        // Falls back to the localized ok and cancel strings as button labels.
        return createNormalAskDialog(context, handler, msg, context.getString(R.string.ui_dialog_ok), context.getResources().getString(R.string.ui_dialog_cancel));
    }

    /**
     * 创建普通询问框,确定,取消,点击确定发送what为17的消息,点击取消发送what为18的消息,且返回obj为dialog
     *
     * @param context
     * @param msg     提示消息文字
     * @return
     */
    public static Dialog createNormalAskDialog(final Context context, final Handler handler, String msg, String confirmlabel, String cancellabel) {
        final Dialog dialog = new Dialog(context, R.style.customdialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_normal_ask, null);
        TextView textView = (TextView) layout.findViewById(R.id.dialog_normal_ask_textview);
        textView.setText(msg);
        Button cancleButton = (Button) layout.findViewById(R.id.dialog_normal_ask_cancle_button);
        Button okButton = (Button) layout.findViewById(R.id.dialog_normal_ask_ok_button);
        okButton.setText(confirmlabel);
        cancleButton.setText(cancellabel);
        final Handler handlerFinal = handler;
        // Cancel sends what=18 and hides the dialog itself.
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 18;
                msg.obj = dialog;
                handlerFinal.sendMessage(msg);
                dialog.hide();
            }
        });
        // Unlike cancel, OK sends what=17 but leaves the dialog showing; the receiver gets it as
        // msg.obj and decides when to hide it, for example after checking the answer.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 17;
                msg.obj = dialog;
                handlerFinal.sendMessage(msg);
            }
        });
        // Dismissing with the back key sends neither 17 nor 18.
        dialog.setCancelable(true);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    /**
     * 创建普通编辑框,确定,取消,点击确定发送what为17的消息,且返回obj为dialog,bundle里以"com.tutor.objecttran.ser"为键存放用户编辑的string
     *
     * @param context
     * @param msg     提示消息文字
     * @param value   默认值
     * @return
     */
    public static Dialog createNormalEditDialog(final Context context, final Handler handler, String msg, String value) {
        final Dialog dialog = new Dialog(context, R.style.customdialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_normal_edit, null);
        TextView textView = (TextView) layout.findViewById(R.id.dialog_normal_edit_textview);
        textView.setText(msg);
        // Final so the OK listener can read the current text when the button is pressed.
        final EditText editText = (EditText) layout.findViewById(R.id.dialog_normal_edit_edittext);
        editText.setText(value);
        Button cancleButton = (Button) layout.findViewById(R.id.dialog_normal_edit_cancle_button);
        Button okButton = (Button) layout.findViewById(R.id.dialog_normal_edit_ok_button);
        //点击取消
        final Handler handlerFinal = handler;
        cancleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 18;
                msg.obj = dialog;
                handlerFinal.sendMessage(msg);
                // Cancel hides the dialog itself, as in the ask dialog, and sends no text.
                dialog.hide();
            }
        });
        //点击确定
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text is read at click time, so it reflects any edits made after the default
                // value was set.
                String text = editText.getText().toString();
                Message msg = new Message();
                msg.what = 17;
                msg.obj = dialog;
                Bundle bundle = new Bundle();
                // The edited string travels in the Bundle under this fixed key; the receiver must
                // use the same key with getString.
                bundle.putString("com.tutor.objecttran.ser", text);
                msg.setData(bundle);
                // OK does not hide the dialog; the receiver closes it through msg.obj.
                handlerFinal.sendMessage(msg);
            }
        });
        // Back key cannot close the edit dialog, so it closes only by cancel or by the receiver
        // acting on the OK message.
        dialog.setCancelable(false);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return dialog;
    }
}
