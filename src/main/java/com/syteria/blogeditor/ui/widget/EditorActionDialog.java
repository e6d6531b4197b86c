/*
 * A bottom action sheet dialog built from the editor_dialog layout. The constructor inflates the
 * layout, wires the layout's cancel button to hide the dialog, and then sets the window to full
 * width at the bottom of the screen, with no dimming and a transparent background. Callers add
 * buttons with addButton, which inserts each one above the existing ones and styles it through
 * initButton by type.
 */
package com.syteria.blogeditor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syteria.blogeditor.ui.R;

public class EditorActionDialog extends Dialog {
    
    public static final int BUTTON_DELETE = 18;
    public static final int BUTTON_NORMAL = 17;
    public static final int BUTTON_CANCEL = 19;
    
    private Button mCancel;
    private LinearLayout mContainer;
    private Button mSave,mUnsave;
    
    public EditorActionDialog(Context context, int theme) {
        super(context,theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.editor_dialog);
        // This must come after setContentView, because the container and cancel button are looked
        // up in the inflated layout.
        initCancelButton();
        initView();
    }
    
    private void initView() {
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutParams wlp = getWindow().getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // Clears only the dim flag, so the screen behind the sheet keeps its brightness and the
        // other window flags stay as they were.
        wlp.flags &= ~LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(wlp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    
    private void initCancelButton() {
        mContainer = findViewById(R.id.btn_container);
        mCancel = mContainer.findViewById(R.id.btn_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }
    
    /**
     * 添加按钮，每个新按钮插入到最上方，取消按钮永远在最底部
     * 
     * @param text 按钮文本
     * @param btn_listener 点击事件
     * @param type 按钮类型{@link EditorActionDialog#BUTTON_CANCEL},{@link EditorActionDialog#BUTTON_NORMAL},{@link EditorActionDialog#BUTTON_DELETE}
     * @return 添加到Dialog中的Button View的引用
     */
    public Button addButton(String text,View.OnClickListener btn_listener,int type) {
        Button btn = new Button(getContext());
        btn.setText(text);
        btn.setOnClickListener(btn_listener);
        // Index 0 puts the newest button first, so adding A and then B gives the order B, A,
        // Cancel.
        mContainer.addView(btn, 0);
        // This must run after addView, because the container gives the button its LinearLayout
        // params only when it is added, and initButton reads and casts those params.
        initButton(btn,type);
        return btn;
    }
    
    /**
     * The button must already be in a LinearLayout, or the cast of its layout params will not
     * hold.
     */
    public void initButton(Button btn , int type) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        // Converts the dp15 dimension to pixels and truncates the result to an int.
        layoutParams.topMargin = (int) getContext().getResources().getDimension(R.dimen.dp15);
        btn.setLayoutParams(layoutParams);
        int color;
        int backgroundId;
        // Any type other than delete or cancel, including BUTTON_NORMAL, gets the normal
        // background and black text.
        switch(type) {
            case BUTTON_DELETE :
                backgroundId = R.drawable.qz_selector_action_sheet_delete;
                color = Color.WHITE;
                break;
            case BUTTON_CANCEL :
                backgroundId = R.drawable.qz_selector_action_sheet_cancel;
                color = Color.WHITE;
                break;
            default:
                backgroundId = R.drawable.qz_selector_action_sheet_normal;
                color = Color.BLACK;
                break;
        }
        // The size is in scaled pixels.
        btn.setTextSize(20);
        btn.setTextColor(color);
        btn.setBackgroundResource(backgroundId);
    }

}
