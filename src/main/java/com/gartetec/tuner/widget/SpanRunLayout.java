/*
 * Draws a short Spannable centred on a point without a text layout object. measureRuns splits the
 * text at CharacterStyle span boundaries and measures each run with its first MetricAffectingSpan
 * applied. drawRuns then replays the runs left to right, scaling text size and advance.
 * Measurements are cached until setSpannable is called or draw receives a different paint object;
 * changes to the same paint object do not trigger a remeasure.
 */
package com.gartetec.tuner.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;

import java.util.ArrayList;
import java.util.List;

class SpanRunLayout {

	private static class TextRun {
		final String text;
		final MetricAffectingSpan span;

		/**
		 * Advance of the run, measured at the paint's unscaled text size.
		 */
		final float width;
		
		TextRun(String text, MetricAffectingSpan span, float width) {
			this.text = text;
			this.span = span;
			this.width = width;
		}
	}

	private Spannable spannable;
	private List<TextRun> runs;
	
	/**
	 * -1 means not yet measured.
	 */
	private float cachedWidth = -1;

	private TextPaint measuredPaint;
	private TextPaint measurePaint = new TextPaint();
	/**
	 * Half the height of "A" in the measuring paint, added to y so the text sits roughly centred
	 * on it.
	 */
	private int halfHeight;

	SpanRunLayout(Spannable spannable) {
		this.spannable = spannable;
	}
	
	private void drawRuns(Canvas canvas, float x, float y, TextPaint paint, float scale) {
				
		// Shifts left by half the scaled total width; a width of 40 at scale 0.5 with x 100 starts
		// at 90.
		float finalX = x - cachedWidth * scale / 2.0f;
		float finalY = y + halfHeight * scale;
		
		MetricAffectingSpan span;
		TextRun run;

		float textSize = paint.getTextSize() * scale;

		for (int i = 0; i < runs.size(); ++i) {
			run = runs.get(i);
			
			// Resetting from the caller's paint for every run keeps one run's span from leaking
			// into the next.
			measurePaint.set(paint);
			measurePaint.setTextSize(textSize);
			span = run.span;		
			if (span != null)
				span.updateMeasureState(measurePaint);

			canvas.drawText(run.text, finalX, finalY, measurePaint);

			finalX += run.width * scale;
		}		
	}	
		
	private float measureRuns(Spannable spannable, Paint paint) {
		Rect bounds = new Rect();
		paint.getTextBounds("A", 0, 1, bounds);
		
		halfHeight = (bounds.bottom - bounds.top) / 2;
		
		runs = new ArrayList<>();
		
		float totalWidth = 0;
		float width;
		MetricAffectingSpan[] spans;

		int start = 0;
		int end;
		
		String text = spannable.toString();

		while (start < spannable.length()) {
			end = spannable.nextSpanTransition(start, spannable.length(),
					CharacterStyle.class);

			measurePaint.set(paint);

			// Only the first metric-affecting span over a run is applied.
			spans = spannable.getSpans(start, end, MetricAffectingSpan.class);
			MetricAffectingSpan span = spans.length > 0 ? spans[0] : null;
			if (span != null)
				span.updateMeasureState(measurePaint);

			String runText = text.substring(start, end);

			width = measurePaint.measureText(runText);
			
			runs.add(new TextRun(runText, span, width));

			totalWidth += width;
			start = end;
		}
		
		return totalWidth;
	}

	void draw(Canvas canvas, float x, float y, TextPaint paint) {
		drawScaled(canvas, x, y, paint, 1.0f);
	}

	void drawScaled(Canvas canvas, float x, float y, TextPaint paint, float scale) {
		// Compares the paint by identity.
		if (cachedWidth == -1 || paint != measuredPaint) {
			cachedWidth = measureRuns(spannable, paint);
			measuredPaint = paint;
		}
		
		drawRuns(canvas, x, y, paint, scale);
	}

	void setSpannable(Spannable spannable) {
		this.spannable = spannable;
		this.cachedWidth = -1;
	}

}
