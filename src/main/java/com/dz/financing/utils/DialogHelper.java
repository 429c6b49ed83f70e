/*
 * Shows a two-button dialog with a custom layout and lets any caller dismiss it later through a
 * static reference. Each show call creates a new dialog and overwrites that reference, so dismiss
 * closes only the most recent one. The buttons do not close the dialog on their own, so their
 * listeners must call dismissTitleAndTwoButtonDialog.
 */
package com.dz.financing.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.dz.financing.R;

/**
 * 自定义Dialog
 *
 */
public class DialogHelper {
    private static AlertDialog mDialogTitleAndTwoButton;

    /**
     * 显示带标题和两个按钮的Dialog
     *
     * @param context                        上下文
     * @param title                          标题内容
     * @param leftText                       左边按钮文字
     * @param noDoubleClickListenerLeft      左边按钮点击事件
     * @param rightText                      右边按钮文字
     * @param noDoubleClickListenerRight     右边按钮点击事件
     */
    public static void showTitleAndTwoButtonDialog(Context context, String title, String leftText, NoDoubleClickListener noDoubleClickListenerLeft, String rightText, NoDoubleClickListener noDoubleClickListenerRight) {
        mDialogTitleAndTwoButton = new AlertDialog.Builder(context).create();
        // Touches outside the dialog do not dismiss it, but the back key still can, because
        // cancelable is left at its default.
        mDialogTitleAndTwoButton.setCanceledOnTouchOutside(false);
        mDialogTitleAndTwoButton.show();
        Window window = mDialogTitleAndTwoButton.getWindow();
        // The custom layout is set only after show(), because AlertDialog builds its own content
        // the first time it is shown and would replace a layout set earlier.
        window.setContentView(R.layout.dialog_title_two_button);
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_dialog_title_two_button_title);
        TextView tvLeft = (TextView) window.findViewById(R.id.tv_dialog_title_two_button_left);
        TextView tvRight = (TextView) window.findViewById(R.id.tv_dialog_title_two_button_right);
        tvTitle.setText(title);
        tvLeft.setText(leftText);
        tvRight.setText(rightText);
        tvLeft.setOnClickListener(noDoubleClickListenerLeft);
        tvRight.setOnClickListener(noDoubleClickListenerRight);
    }

    /**
     * 销毁显示带标题和两个按钮的Dialog
     */
    public static void dismissTitleAndTwoButtonDialog() {
        if (mDialogTitleAndTwoButton != null) {
            mDialogTitleAndTwoButton.dismiss();
        }
    }
}
