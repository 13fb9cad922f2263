/*
 * Stand-in for the bar graph view of com.echo.holographlibrary (HoloGraphLibrary), a graph library
 * that no registry serves. It draws the bars it is given side by side, each as high as its value
 * relative to the largest one, in its colour, with its value text above and its name below.
 * Written from the calls in adapter/GradeDashboardAdapter; no bars draw nothing.
 */
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BarGraph extends View {
    private final List<Bar> bars = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public BarGraph(Context context) {
        this(context, null);
    }

    public BarGraph(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xff616161);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBars(ArrayList<Bar> bars) {
        this.bars.clear();
        if (bars != null) {
            this.bars.addAll(bars);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bars.isEmpty()) {
            return;
        }
        float textHeight = textPaint.getTextSize() + 4 * density;
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingRight() - left;
        float top = getPaddingTop() + textHeight;
        float bottom = getHeight() - getPaddingBottom() - textHeight;
        if (width <= 0 || bottom <= top) {
            return;
        }
        float max = 0;
        for (Bar bar : bars) {
            max = Math.max(max, bar.value);
        }
        float slot = width / bars.size();
        float barWidth = slot * 0.6f;
        for (int i = 0; i < bars.size(); i++) {
            Bar bar = bars.get(i);
            float center = left + slot * i + slot / 2f;
            float barTop = max > 0 ? bottom - Math.max(0, bar.value) / max * (bottom - top) : bottom;
            barPaint.setColor(bar.color);
            canvas.drawRect(center - barWidth / 2f, barTop, center + barWidth / 2f, bottom, barPaint);
            String valueText = bar.valueString != null ? bar.valueString : String.valueOf(bar.value);
            canvas.drawText(valueText, center, barTop - 4 * density, textPaint);
            if (bar.name != null) {
                canvas.drawText(bar.name, center, bottom + textHeight - 4 * density, textPaint);
            }
        }
    }
}
