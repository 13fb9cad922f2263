/*
 * Stand-in for the material-menu drawable of an outside library that no registry serves.
 * ActivitySubject uses it as the toolbar's navigation icon and switches it between an arrow and
 * an X. This drawable draws those two states with three lines in the given colour and morphs
 * between them when animated.
 */
package materialmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        ARROW, X
    }

    public enum Stroke {
        THIN(2);

        private final int widthDp;

        Stroke(int widthDp) {
            this.widthDp = widthDp;
        }
    }

    private static final int SIZE_DP = 24;
    private static final int PADDING_DP = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int size;
    // 0 draws the arrow, 1 draws the X, values between morph one into the other
    private float fraction = 0f;
    private IconState state = IconState.ARROW;
    private ValueAnimator animator;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        density = context.getResources().getDisplayMetrics().density;
        size = Math.round(SIZE_DP * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.widthDp * density);
    }

    public void setIconState(IconState state) {
        if (animator != null) {
            animator.cancel();
        }
        this.state = state;
        fraction = state == IconState.X ? 1f : 0f;
        invalidateSelf();
    }

    public void animateIconState(IconState state) {
        if (animator != null) {
            animator.cancel();
        }
        this.state = state;
        animator = ValueAnimator.ofFloat(fraction, state == IconState.X ? 1f : 0f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float pad = PADDING_DP * density;
        float left = bounds.left + pad, right = bounds.right - pad;
        float top = bounds.top + pad, bottom = bounds.bottom - pad;
        float cx = bounds.exactCenterX(), cy = bounds.exactCenterY();
        float headX = left + (right - left) / 2f;

        // arrow: the upper head stroke, the lower head stroke and the shaft;
        // X: the two diagonals, while the shaft shrinks to the centre
        drawLine(canvas, left, cy, headX, top, left, top, right, bottom);
        drawLine(canvas, left, cy, headX, bottom, left, bottom, right, top);
        drawLine(canvas, left, cy, right, cy, cx, cy, cx, cy);
    }

    private void drawLine(Canvas canvas, float ax1, float ay1, float ax2, float ay2,
                          float xx1, float xy1, float xx2, float xy2) {
        float x1 = ax1 + (xx1 - ax1) * fraction, y1 = ay1 + (xy1 - ay1) * fraction;
        float x2 = ax2 + (xx2 - ax2) * fraction, y2 = ay2 + (xy2 - ay2) * fraction;
        if (x1 != x2 || y1 != y2) {
            canvas.drawLine(x1, y1, x2, y2, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
