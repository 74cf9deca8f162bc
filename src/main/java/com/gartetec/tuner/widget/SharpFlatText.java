/*
 * Turns note names into styled text where the sharp (U+266F) and flat (U+266D) glyphs are drawn in
 * a bundled symbol typeface, with sharps scaled to 0.8. applySharpFlatSpans styles plain text
 * directly, while fromHtml parses the markup that formatNoteName builds and resolves its custom
 * tags through SharpFlatTagHandler. noteWithOctave shrinks the trailing octave digit. The typeface
 * loads on the first applySharpFlatSpans call and is shared through getSymbolTypeface, which stays
 * null until then.
 */
package com.gartetec.tuner.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import java.util.Locale;

import music.theory.NoteNames;

import org.xml.sax.XMLReader;

/**
 * Parses html-formatted string and adds special spans to sharp/flat chars.
 *
 */
public abstract class SharpFlatText {

    private static Typeface symbolTypeface;

    static Typeface getSymbolTypeface() {
        return symbolTypeface;
    }

    /**
     * Apply tagged spans to all sharp and flat symbols in character sequence.
     */
    static CharSequence applySharpFlatSpans(Context context, CharSequence seq) {

        // Stays null until the first symbol is found, so input without symbols is returned as the
        // same object. The copy is built from toString, so spans already on seq are not carried
        // over.
        Spannable span = null;
        String c;

        float scale;

        if (symbolTypeface == null)
            symbolTypeface = Typeface.createFromAsset(context.getAssets(),
                    "SharpFlatSymbols.ttf");

        for (int i = 0; i < seq.length(); ++i) {
            c = String.valueOf(seq.charAt(i));
            if (c.equals("\u266f") || c.equals("\u266d")) {

                if (span == null)
                    span = new SpannableString(seq.toString());

                // Example: "C♯4" gets one span on index 1 with scale 0.8; a flat keeps scale 1.0.
                scale = c.equals("\u266f") ? 0.8f : 1.0f;

                span.setSpan(new TypefaceScaleSpan(symbolTypeface, scale), i, i + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return span != null ? span : seq;
    }

    /**
     * Using custom tags: <sharpflat>+#/b</sharpflat> and <oct>8</oct>
     */
    public static CharSequence fromHtml(String html) {
        // Html passes the tags it does not know to SharpFlatTagHandler.
        return Html.fromHtml(html, null, new SharpFlatTagHandler());
    }


    /**
     * Example: name "F♯" with octave 3 yields "F<sharpflat>♯</sharpflat><oct>3</oct>"; Locale.US
     * keeps the digits ASCII.
     */
    public static String formatNoteName(NoteNames.NoteName noteName) {

        String basename = noteName.name
                .replace("\u266f", "<sharpflat>\u266f</sharpflat>")
                .replace("\u266d", "<sharpflat>\u266d</sharpflat>");

        return String.format(Locale.US, "%s<oct>%d</oct>", basename, noteName.octave);
    }

    /**
     * Appends the octave to the name, styles the symbols, then shrinks only the final character,
     * the octave's last digit, to 0.75.
     */
    public static Spannable noteWithOctave(Context context, String name, int octave) {

        Spannable spanned;
        CharSequence s;

        s = String.format(Locale.US, "%s%d", name, octave);
        s = applySharpFlatSpans(context, s);

        if (s instanceof Spannable)
            spanned = (Spannable) s;
        else
            spanned = new SpannableString(s);

        spanned.setSpan(new RelativeSizeSpan(0.75f), s.length() - 1, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanned;
    }


    /**
     * Html calls handleTag at each opening and closing tag with the text built so far. An opening
     * tag leaves a zero-width SPAN_MARK_MARK span at the end as a marker, and the closing tag
     * replaces it with a real span over the text in between.
     */
    static class SharpFlatTagHandler implements Html.TagHandler {

        /**
         * One-character buffer for reading the first enclosed glyph.
         */
        private char[] charTmp = new char[1];

        /**
         * Scans from the end of the array and returns the last span of the given type whose flags
         * are exactly SPAN_MARK_MARK, or null when there is none.
         */
        private Object findSpan(Editable output, Class type) {
            Object[] objects = output.getSpans(0, output.length(), type);

            // Find the span left open by the opening tag
            if (objects.length == 0)
                return null;

            for (int i = objects.length; i > 0; --i)
                if (output.getSpanFlags(objects[i - 1]) == Spanned.SPAN_MARK_MARK)
                    return objects[i - 1];

            return null;
        }

        private void handleOctTag(boolean opening, Editable output) {

            int end = output.length();
            Object spanObject;

            if (opening) {
                spanObject = new RelativeSizeSpan(0.75f);
                output.setSpan(spanObject, end, end, Spanned.SPAN_MARK_MARK);
            } else {
                spanObject = findSpan(output, RelativeSizeSpan.class);
                int start = output.getSpanStart(spanObject);

                output.removeSpan(spanObject);

                // Empty content, as in <oct></oct>, leaves no span.
                if (start != end) {
                    spanObject = new RelativeSizeSpan(0.75f);
                    output.setSpan(spanObject, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        private void handleSharpFlatTag(boolean opening, Editable output) {
            float scale;
            int start;

            int end = output.length();
            Object spanObject;

            if (opening) {
                spanObject = new TypefaceScaleSpan(getSymbolTypeface(), 1.0f);
                output.setSpan(spanObject, end, end, Spanned.SPAN_MARK_MARK);
            } else {
                spanObject = findSpan(output, TypefaceScaleSpan.class);
                start = output.getSpanStart(spanObject);

                output.removeSpan(spanObject);

                if (start != end) {
                    output.getChars(start, start + 1, charTmp, 0);

                    // Only the first enclosed character decides the scale: 0.8 for a sharp, 1.0
                    // for anything else.
                    scale = charTmp[0] == '\u266F' ? 0.8f : 1.0f;

                    spanObject = new TypefaceScaleSpan(getSymbolTypeface(), scale);

                    output.setSpan(spanObject, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equalsIgnoreCase("oct")) {

                handleOctTag(opening, output);
            } else if (tag.equalsIgnoreCase("sharpflat")) {

                handleSharpFlatTag(opening, output);
            }
        }
    }
}
