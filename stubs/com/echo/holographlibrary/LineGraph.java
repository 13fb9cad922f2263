/*
 * Stand-in for the line graph view of com.echo.holographlibrary (HoloGraphLibrary), a graph library
 * that no registry serves. It draws one line (segments between its points and a dot on each point)
 * inside the x and y ranges it is given, over a base line. Written from the calls in
 * adapter/GradeDetailAdapter and adapter/GradingSystemAdapter: a range of zero width (one point)
 * puts the points in the middle, and a missing or empty line draws only the base line.
 */
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineGraph extends View {
    private Line line;
    private float minX, maxX, minY, maxY;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public LineGraph(Context context) {
        this(context, null);
    }

    public LineGraph(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        pointPaint.setStyle(Paint.Style.FILL);
        axisPaint.setColor(0xffbdbdbd);
        axisPaint.setStrokeWidth(density);
    }

    public void removeAllLines() {
        line = null;
        invalidate();
    }

    public void setRangeX(float min, float max) {
        minX = min;
        maxX = max;
        invalidate();
    }

    public void setRangeY(float min, float max) {
        minY = min;
        maxY = max;
        invalidate();
    }

    public void setLine(Line line) {
        this.line = line;
        invalidate();
    }

    /** Maps a value of the range [min, max] onto [from, to]; an empty range maps to the middle. */
    private static float scale(double value, float min, float max, float from, float to) {
        if (max <= min) {
            return (from + to) / 2f;
        }
        return (float) (from + (value - min) / (max - min) * (to - from));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = 6 * density;
        float left = getPaddingLeft() + pad;
        float right = getWidth() - getPaddingRight() - pad;
        float top = getPaddingTop() + pad;
        float bottom = getHeight() - getPaddingBottom() - pad;
        if (right <= left || bottom <= top) {
            return;
        }
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        if (line == null || line.points.isEmpty()) {
            return;
        }
        linePaint.setColor(line.color);
        pointPaint.setColor(line.color);
        float lastX = 0, lastY = 0;
        for (int i = 0; i < line.points.size(); i++) {
            LinePoint point = line.points.get(i);
            float x = scale(point.x, minX, maxX, left, right);
            float y = scale(point.y, minY, maxY, bottom, top);
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, linePaint);
            }
            canvas.drawCircle(x, y, 3 * density, pointPaint);
            lastX = x;
            lastY = y;
        }
    }
}
