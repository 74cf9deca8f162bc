/*
 * Pads itself by the system-bar and display-cutout insets so its children stay clear of them. Each
 * side can be switched off through an XML attribute, and all four default to on. The insets
 * listener is installed whether or not attributes were given, and a fresh insets pass is requested
 * on attach.
 */
package com.gartetec.tuner.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.gartetec.tuner.R;

public class SafeArea extends FrameLayout {

    private boolean applyLeftInset = true;
    private boolean applyTopInset = true;
    private boolean applyRightInset = true;
    private boolean applyBottomInset = true;

    public SafeArea(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            // TypedArray is AutoCloseable only from API 31, so it is recycled by hand.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SafeArea);
            try {
                this.applyLeftInset = a.getBoolean(R.styleable.SafeArea_left, true);
                this.applyTopInset = a.getBoolean(R.styleable.SafeArea_top, true);
                this.applyRightInset = a.getBoolean(R.styleable.SafeArea_right, true);
                this.applyBottomInset = a.getBoolean(R.styleable.SafeArea_bottom, true);
            } finally {
                a.recycle();
            }
        }
        // The listener reads the flags at each dispatch and sets padding directly, replacing any
        // padding from XML; a disabled side gets 0.
        ViewCompat.setOnApplyWindowInsetsListener(this, (view, insets) -> {
            final Insets nativeInsets = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            view.setPadding(
                    this.applyLeftInset ? nativeInsets.left : 0,
                    this.applyTopInset ? nativeInsets.top : 0,
                    this.applyRightInset ? nativeInsets.right : 0,
                    this.applyBottomInset ? nativeInsets.bottom : 0);
            // Insets are returned unconsumed, so child views still receive them.
            return insets;
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for a new insets dispatch, so the listener runs for this attachment even if the
        // window has already dispatched insets.
        ViewCompat.requestApplyInsets(this);
    }
}
