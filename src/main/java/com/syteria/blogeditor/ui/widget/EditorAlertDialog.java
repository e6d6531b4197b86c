/*
 * Shows a message with confirm and cancel buttons from the editor_alert_dialog layout. The
 * constructor inflates the layout and then looks up its views, so setTips and setBtnListener
 * depend on that order. The dialog adds no click behavior of its own, so callers must supply both
 * listeners.
 */
package com.syteria.blogeditor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syteria.blogeditor.ui.R;

public class EditorAlertDialog extends Dialog {

    private TextView mTips;

    // 确认按钮
    private Button mBtnPos;

    // 取消按钮
    private Button mBtnNeg;

    public EditorAlertDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.editor_alert_dialog);
        init();
    }

    public void init() {
        mTips = findViewById(R.id.alert_message);
        mBtnPos = findViewById(R.id.positiveButton);
        mBtnNeg = findViewById(R.id.negativeButton);
    }

    public void setTips(String text) {
        mTips.setText(text);
    }

    public void setBtnListener(View.OnClickListener listener_pos, View.OnClickListener listener_neg) {
        mBtnPos.setOnClickListener(listener_pos);
        mBtnNeg.setOnClickListener(listener_neg);
    }

}
