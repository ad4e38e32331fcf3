/*
 * Popup holding one customer-service button. Tapping it clears the button's red dot, closes the
 * popup and opens the service screen through PassportQiYu; NB keeps one instance and shows it
 * under the float button.
 */
package com.belsano.main;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

/** 左侧弹窗：客服入口（带红点） */
public class LeftPopupWindows extends PopupWindow {
    /**
     * The red dot is child 1 of the layout built by PassportFloatView.button.
     */
    final ImageView mKefuRed;

    public LeftPopupWindows(final Activity activity) {
        super(PassportFloatView.button(activity, "客服", Color.BLACK, Color.WHITE), WRAP_CONTENT, WRAP_CONTENT, true);
        mKefuRed = (ImageView) ((ViewGroup) getContentView()).getChildAt(1);
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mKefuRed.setVisibility(View.GONE);
                dismiss();
                PassportQiYu.getInstance().openKefu(activity);
            }
        });
    }

    public void showKefuRed() {
        mKefuRed.setVisibility(View.VISIBLE);
    }
}
