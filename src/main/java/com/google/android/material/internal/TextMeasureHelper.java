/*
 * Keeps a TextPaint configured from a TextAppearance and caches the width and height of text
 * measured with it. It recomputes them only when a dirty flag is set. setTextAppearance and the
 * font callback set that flag and notify a weakly held ViewStateCallback. The cache is not tied to
 * a string, so a different string gets the old width until setTextWidthDirty(true) is called.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

public class TextMeasureHelper {
    private final TextPaint textPaint = new TextPaint(1);

    private float textWidth;

    private float textHeight;

    /**
     * Weak so this helper does not keep the delegate alive. Every use checks get() for null before
     * calling it.
     */
    private WeakReference<ViewStateCallback> delegateReference = new WeakReference<>(null);
    private com.google.android.material.resources.TextAppearance textAppearance;
    /**
     * Starts true so the first getTextWidth call measures.
     */
    private boolean textWidthDirty = true;

    private final com.google.android.material.resources.TextAppearanceFontCallback fontCallback = new com.google.android.material.resources.TextAppearanceFontCallback() {
        // A failed font load still invalidates the cached size and notifies the delegate.
        @Override
        public void onFontRetrievalFailed(int reason) {
            TextMeasureHelper.this.textWidthDirty = true;
            ViewStateCallback callback = TextMeasureHelper.this.delegateReference.get();
            if (callback != null) {
                callback.onTextAppearanceChanged();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
            // When the flag is true nothing happens here. setTextAppearance marks the cache dirty
            // and notifies after its own update calls anyway.
            if (!fontResolvedSynchronously) {
                TextMeasureHelper.this.textWidthDirty = true;
                ViewStateCallback callback = TextMeasureHelper.this.delegateReference.get();
                if (callback != null) {
                    callback.onTextAppearanceChanged();
                }
            }
        }
    };

    /**
     * Callback into the owner: getState supplies the paint's drawableState, and
     * onTextAppearanceChanged and onStateChange are called after an appearance change.
     */
    public interface ViewStateCallback {
        int[] getState();

        boolean onStateChange(int[] state);

        void onTextAppearanceChanged();
    }

    public TextMeasureHelper(ViewStateCallback viewStateCallback) {
        setDelegate(viewStateCallback);
    }

    /**
     * Height is the absolute font ascent and does not depend on the string's characters; only null
     * gives 0. For example, an ascent of -30 yields 30.
     */
    private float calculateTextHeight(String str) {
        if (str == null) {
            return 0.0f;
        }
        return Math.abs(this.textPaint.getFontMetrics().ascent);
    }

    private float calculateTextWidth(CharSequence charSequence) {
        if (charSequence == null) {
            return 0.0f;
        }
        return this.textPaint.measureText(charSequence, 0, charSequence.length());
    }

    private void refreshTextDimensions(String str) {
        this.textWidth = calculateTextWidth(str);
        this.textHeight = calculateTextHeight(str);
        this.textWidthDirty = false;
    }

    public com.google.android.material.resources.TextAppearance getTextAppearance() {
        return this.textAppearance;
    }

    public TextPaint getTextPaint() {
        return this.textPaint;
    }

    /**
     * Returns the cached width when clean and ignores str in that case. Otherwise it measures str,
     * stores both width and height, and clears the flag.
     */
    public float getTextWidth(String str) {
        if (!this.textWidthDirty) {
            return this.textWidth;
        }
        refreshTextDimensions(str);
        return this.textWidth;
    }

    public void setDelegate(ViewStateCallback viewStateCallback) {
        this.delegateReference = new WeakReference<>(viewStateCallback);
    }

    /**
     * Passing the same instance again does nothing. For a non-null appearance, the measure state
     * is applied, then the delegate's drawable state is copied onto the paint before
     * updateDrawState, so that call sees it. The delegate is notified even when the new appearance
     * is null.
     */
    public void setTextAppearance(com.google.android.material.resources.TextAppearance textAppearance, Context context) {
        if (this.textAppearance != textAppearance) {
            this.textAppearance = textAppearance;
            if (textAppearance != null) {
                textAppearance.updateMeasureState(context, this.textPaint, this.fontCallback);
                ViewStateCallback viewStateCallback = this.delegateReference.get();
                if (viewStateCallback != null) {
                    this.textPaint.drawableState = viewStateCallback.getState();
                }
                textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
                this.textWidthDirty = true;
            }
            ViewStateCallback delegate = this.delegateReference.get();
            if (delegate != null) {
                delegate.onTextAppearanceChanged();
                delegate.onStateChange(delegate.getState());
            }
        }
    }

    public void setTextWidthDirty(boolean dirty) {
        this.textWidthDirty = dirty;
    }

    /**
     * Needs a TextAppearance to have been set, since a null field throws NullPointerException
     * here. It does not mark the cached size dirty.
     */
    public void refreshTextAppearance(Context context) {
        this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
    }
}
