/*
 * A bottom-anchored action sheet for a card, with cancel and delete buttons; content and window
 * setup happen in the constructor, so the dialog is ready before show.
 */
package com.meltazo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.cybezo.R;

/**
 * 名片操作对话框
 */
public class CardOptDialog extends Dialog {

    /**
     * The listener is null until setOnDeleteListener is called, and delete taps are ignored while
     * it is null.
     */
    private DialogInterface.OnClickListener mDeleteClickListener = null;

    public CardOptDialog(Context context, int themeResId) {
        super(context, themeResId);

        initView();
    }

    public CardOptDialog(Context context) {
        this(context, R.style.CardOptDialogTheme);
    }

    public CardOptDialog setOnDeleteListener(DialogInterface.OnClickListener listener) {
        mDeleteClickListener = listener;
        return this;
    }

    private void initView() {
        setContentView(R.layout.layout_card_opt_dialog);

        findViewById(R.id.btn_card_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.btn_card_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete does not dismiss the dialog; the listener receives this dialog with
                // BUTTON_POSITIVE and must dismiss it itself if needed.
                if (mDeleteClickListener != null) {
                    mDeleteClickListener.onClick(CardOptDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.CardOptDialogAnimation);

        // The window spans the full screen width and is as tall as its content, at the bottom of
        // the screen; a touch outside it cancels the dialog.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);
    }
}
