/*
 * Replaces its stretch of text with a badge. getSize reports the text's own width, so the layout
 * leaves exactly that much room. draw fills a rounded rectangle of that width from the font's
 * ascent to its descent around the baseline, then draws the text over it in its own color.
 */
package com.torrizo.hilolive.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text in textColor on a rounded rectangle of bgColor (the level badge of a chat line).
 */
public class RoundBackgroundSpan extends ReplacementSpan {
    private final int bgColor;
    private final int textColor;
    private final float radius;

    public RoundBackgroundSpan(Context context, int bgColor, int textColor) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        // The corner radius is 8dp in pixels, e.g. 16px at density 2.
        this.radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int oldColor = paint.getColor();
        float width = paint.measureText(text, start, end);
        // paint.ascent() is negative, so y + ascent lies above the baseline y and y + descent
        // below it.
        RectF rect = new RectF(x, y + paint.ascent(), x + width, y + paint.descent());
        paint.setColor(bgColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x, y, paint);
        // The paint is shared with the rest of the line, so its old color must come back or the
        // following text would be drawn in textColor.
        paint.setColor(oldColor);
    }
}
