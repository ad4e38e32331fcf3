/*
 * Keeps at most one floating menu button, attached to the content view of an Activity. show builds
 * it with button, remembers its red dot and wires a tap to NB's left popup; hide detaches the
 * button and forgets both references. The red-dot setters act only while a button is shown. button
 * also builds the customer-service entry in LeftPopupWindows, so both share the same layout and
 * dot position.
 */
package com.belsano.main;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 悬浮按钮（带红点），点击打开左侧弹窗 */
public class PassportFloatView {
    private static View sView;
    static ImageView sRedDot;

    public static void show(Activity activity) {
        // Showing again for the same Activity does nothing; a different Activity gets a fresh
        // button after the old one is removed.
        if (sView != null && sView.getContext() == activity) {
            return;
        }
        hide();
        sView = button(activity, "菜单", Color.WHITE, 0xFF1565C0);
        // The dot is child 1 of the layout that button returns.
        sRedDot = (ImageView) ((ViewGroup) sView).getChildAt(1);
        sView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NB.getInstance().getLeftPopupWindows().showAsDropDown(v);
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(sView, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public static void hide() {
        if (sView != null) {
            ((ViewGroup) sView.getParent()).removeView(sView);
        }
        // Cleared even when nothing was shown, so the next show always builds anew.
        sView = null;
        sRedDot = null;
    }

    public static void ImageViewVisible() {
        if (sRedDot != null) {
            sRedDot.setVisibility(View.VISIBLE);
        }
    }

    public static void ImageViewGone() {
        if (sRedDot != null) {
            sRedDot.setVisibility(View.GONE);
        }
    }

    //按钮 + 红点（第二个子View）
    static LinearLayout button(Activity activity, String text, int textColor, int color) {
        // Returns a LinearLayout whose child 0 is the labelled TextView and child 1 a 24x24 dot,
        // hidden at first; show and LeftPopupWindows both fetch the dot by index 1.
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(textColor);
        button.setPadding(30, 20, 30, 20);
        button.setBackground(shape(color));
        ImageView dot = new ImageView(activity);
        dot.setImageDrawable(shape(Color.RED));
        dot.setVisibility(View.GONE);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(button);
        layout.addView(dot, 24, 24);
        return layout;
    }

    private static GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        // Rounded rectangle with a 24 px radius, used both as the button background and as the red
        // dot.
        drawable.setCornerRadius(24);
        drawable.setColor(color);
        return drawable;
    }
}
