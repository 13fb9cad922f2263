/*
 * Draws a filled anti-aliased circle in chosenColor, centered in the area inside the padding.
 * setChosenColor updates both the stored value and the paint and then invalidates, so the next
 * draw uses it. The default 0 is a fully transparent ARGB color, so nothing shows until a color is
 * set.
 */
package de.brimetia.network.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round swatch that shows one chosen color; used as a color picker button and as a color marker
 * in lists.
 */
public class ColorButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int chosenColor = 0;

    public ColorButton(Context context) {
        this(context, null);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setChosenColor(int color) {
        chosenColor = color;
        paint.setColor(color);
        invalidate();
    }

    public void setChosenColorResource(int colorRes) {
        setChosenColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public int getChosenColor() {
        return chosenColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 48 by 40 view with padding 4 on all sides gives a 40 by 32 area, so the
        // circle is centered at (24, 20) with radius 16.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, paint);
    }
}
