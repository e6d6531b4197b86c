package com.qzonex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.qui.ActionSheet;

/**
 * Stand-in for the host's action sheet: a dialog at the bottom with one button per added
 * ButtonInfo, in the order added. A click closes the sheet and runs the button's listener.
 */
public class ActionSheetDialog extends Dialog {

    private final LinearLayout mButtons;

    public ActionSheetDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mButtons = new LinearLayout(context);
        mButtons.setOrientation(LinearLayout.VERTICAL);
        setContentView(mButtons, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void addButton(final ActionSheet.ButtonInfo info) {
        Button button = new Button(getContext());
        button.setText(info.text);
        if (info.style == ActionSheet.STYLE_DESTRUCTIVE) {
            button.setTextColor(Color.RED);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (info.listener != null) {
                    info.listener.onClick(v);
                }
            }
        });
        mButtons.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
