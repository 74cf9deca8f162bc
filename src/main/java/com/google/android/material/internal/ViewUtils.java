/*
 * Static helpers for Material views. applyInitialPadding and requestInsetsWhenAttached work
 * together: the first saves the view's current padding and installs an inset listener that gets a
 * fresh copy of it on each dispatch. The second makes sure a dispatch is requested now or as soon
 * as the view is attached. focusAndShowKeyboard requests focus and defers showKeyboard to the
 * view's message queue. The remaining helpers are independent conversions and lookups.
 */
package com.google.android.material.internal;

import compat.OnApplyWindowInsetsListener;
import compat.ViewCompat;
import compat.WindowInsetsCompat;
import compat.WindowInsetsControllerCompat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import content.ContextCompat;

import com.google.android.material.drawable.DrawableUtils;

public abstract class ViewUtils {

    /**
     * As filled by applyInitialPadding, left and right hold the start and end padding, not the
     * absolute sides.
     */
    public static class RelativePadding {
        public int bottom;
        public int left;
        public int right;
        public int top;

        public RelativePadding(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        /**
         * Copies field by field, so changes to the copy leave the source untouched.
         */
        public RelativePadding(RelativePadding relativePadding) {
            this.left = relativePadding.left;
            this.top = relativePadding.top;
            this.right = relativePadding.right;
            this.bottom = relativePadding.bottom;
        }
    }

    public interface OnApplyInsetsListener {
        WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat, RelativePadding relativePadding);
    }

    public static void applyInitialPadding(final View view, final OnApplyInsetsListener onApplyInsetsListener) {
        // Captured once, so every inset dispatch starts from the padding the view had at this
        // call, not from padding applied by an earlier dispatch.
        final RelativePadding relativePadding = new RelativePadding(ViewCompat.getPaddingStart(view), view.getPaddingTop(), ViewCompat.getPaddingEnd(view), view.getPaddingBottom());
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view2, WindowInsetsCompat windowInsetsCompat) {
                // A new copy per dispatch lets the listener change it freely without altering the
                // saved original.
                return onApplyInsetsListener.onApplyWindowInsets(view2, windowInsetsCompat, new RelativePadding(relativePadding));
            }
        });
        // Ensures the listener gets a dispatch whether or not the view is attached yet.
        requestInsetsWhenAttached(view);
    }

    public static float dpToPx(Context context, int dp) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP. For example, 8 dp at density 2.0 gives 16 px.
        return TypedValue.applyDimension(1, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns null when DrawableUtils finds no ColorStateList for the background. Otherwise it
     * returns that list's default color, ignoring view state.
     */
    public static Integer getBackgroundColor(View view) {
        ColorStateList colorStateList = DrawableUtils.getColorStateListOrNull(view.getBackground());
        if (colorStateList != null) {
            return Integer.valueOf(colorStateList.getDefaultColor());
        }
        return null;
    }

    private static InputMethodManager getInputMethodManager(View view) {
        return (InputMethodManager) ContextCompat.getSystemService(view.getContext(), InputMethodManager.class);
    }

    /**
     * Adds the elevation of each ancestor that is a View and stops at the first parent that is
     * not, such as the view root. For example, parents at 2 and 4 give 6.
     */
    public static float getAccumulatedParentOffset(View view) {
        float elevation = 0.0f;
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            elevation += ViewCompat.getElevation((View) parent);
        }
        return elevation;
    }

    /**
     * Compares against 1, the RTL layout direction constant.
     */
    public static boolean isRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == 1;
    }

    /**
     * Maps 3 to SRC_OVER, 5 to SRC_IN, 9 to SRC_ATOP, 14 to MULTIPLY, 15 to SCREEN and 16 to ADD.
     * Any other value returns the mode argument unchanged, including null.
     */
    public static PorterDuff.Mode toPorterDuffMode(int value, PorterDuff.Mode mode) {
        if (value != 3) {
            if (value != 5) {
                if (value != 9) {
                    switch (value) {
                        case 14:
                            return PorterDuff.Mode.MULTIPLY;
                        case 15:
                            return PorterDuff.Mode.SCREEN;
                        case 16:
                            return PorterDuff.Mode.ADD;
                        default:
                            return mode;
                    }
                }
                return PorterDuff.Mode.SRC_ATOP;
            }
            return PorterDuff.Mode.SRC_IN;
        }
        return PorterDuff.Mode.SRC_OVER;
    }

    public static void requestInsetsWhenAttached(View view) {
        // Attached views request insets immediately. Otherwise a listener removes itself on the
        // first attach and then requests, so it acts only once.
        if (ViewCompat.isAttachedToWindow(view)) {
            ViewCompat.requestApplyInsets(view);
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view2) {
                    view2.removeOnAttachStateChangeListener(this);
                    ViewCompat.requestApplyInsets(view2);
                }

                @Override
                public void onViewDetachedFromWindow(View view2) {
                }
            });
        }
    }

    /**
     * Focus is taken immediately, but the keyboard is shown only when the posted runnable runs on
     * the view's queue.
     */
    public static void focusAndShowKeyboard(final View view, final boolean useWindowInsetsController) {
        view.requestFocus();
        view.post(new Runnable() {
            @Override
            public final void run() {
                ViewUtils.showKeyboard(view, useWindowInsetsController);
            }
        });
    }

    public static void showKeyboard(final View view, final boolean useWindowInsetsController) {
        WindowInsetsControllerCompat windowInsetsController;
        // Uses the InputMethodManager when the controller is not wanted or not available; flag 1
        // is InputMethodManager.SHOW_IMPLICIT.
        if (useWindowInsetsController && (windowInsetsController = ViewCompat.getWindowInsetsController(view)) != null) {
            windowInsetsController.show(WindowInsetsCompat.Type.ime());
        } else {
            getInputMethodManager(view).showSoftInput(view, 1);
        }
    }
}
