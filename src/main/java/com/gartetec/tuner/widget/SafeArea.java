package com.gartetec.tuner.widget;

import O.I0_2;
import O.c0_2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.gartetec.tuner.R;

public class SafeArea extends FrameLayout {

    /**
     * Every side defaults to true, so with no attributes all four insets become padding.
     */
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
            try (TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SafeArea)) {
                this.applyLeftInset = a.getBoolean(R.styleable.SafeArea_left, true);
                this.applyTopInset = a.getBoolean(R.styleable.SafeArea_top, true);
                this.applyRightInset = a.getBoolean(R.styleable.SafeArea_right, true);
                this.applyBottomInset = a.getBoolean(R.styleable.SafeArea_bottom, true);
            }
        }
        // Installed even without attributes. The listener replaces all padding, including padding
        // set in XML, and sides that are turned off get 0. The insets object is returned as
        // received.
        c0_2.B0(this, (view, insets) -> {
            final F.b_2 nativeInsets = insets.g(
                    I0_2.s_2.e() | I0_2.s_2.a());
            view.setPadding(
                    this.applyLeftInset ? nativeInsets.a : 0,
                    this.applyTopInset ? nativeInsets.b : 0,
                    this.applyRightInset ? nativeInsets.c : 0,
                    this.applyBottomInset ? nativeInsets.d : 0);
            return insets;
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        c0_2.k0(this);
    }
}
