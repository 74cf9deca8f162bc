/*
 * Text view that passes text given to setText(CharSequence, BufferType) through
 * SharpFlatText.applySharpFlatSpans before storing it; both highlight buttons extend it.
 */
package com.gartetec.tuner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class MusicNoteTextView extends AppCompatTextView {
    public MusicNoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(SharpFlatText.applySharpFlatSpans(getContext(), text), type);
    }

    public MusicNoteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
