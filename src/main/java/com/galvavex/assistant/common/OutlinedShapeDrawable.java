/*
 * Draws a shape twice: first filled with the drawable's own paint, then outlined with an opaque
 * black 2 dp stroke drawn second, so the outline lies over the fill's edge.
 */
package com.galvavex.assistant.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import com.galvavex.assistant.utils.NavigationUtils;

public class OutlinedShapeDrawable extends ShapeDrawable {

    private static final int strokeWidthDp = 2;
    private Paint fillPaint;
    private Paint strokePaint;

    public OutlinedShapeDrawable(final Context ctx, final Shape shape) {
        super(shape);

        this.fillPaint = this.getPaint();

        // The copy carries the fill paint's current settings, and later changes to either paint do
        // not reach the other.
        this.strokePaint = new Paint(this.fillPaint); // Copy paint properties.
        strokePaint.setStyle(Paint.Style.STROKE);
        // dpToPx turns the 2 dp width into pixels for the given context.
        strokePaint.setStrokeWidth(NavigationUtils.dpToPx(ctx, strokeWidthDp));
        strokePaint.setARGB(255, 0, 0, 0);
    }

    @Override
    protected void onDraw(final Shape shape, final Canvas canvas, final Paint paint) {
        // paint is the drawable's own paint, which is the same object fillPaint refers to after
        // construction, so setFillColor changes this pass.
        shape.draw(canvas, paint);
        shape.draw(canvas, strokePaint);
    }

    public void setFillColor(final int color) {
        fillPaint.setColor(color);
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    public void setStrokePaint(Paint strokePaint) {
        this.strokePaint = strokePaint;
    }
}
