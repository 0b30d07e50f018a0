/*
 * Setters store a value and call invalidate; onDraw derives everything from the current size and
 * padding on each pass. It draws a full grey track, a blue arc from the top, clockwise, for
 * currentTime / maxTime, and the raw seconds centred.
 */
package cn.solnetix.jianfen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Countdown ring: a grey circle, a blue arc for the remaining part of maxTime, and the remaining
 * seconds in the middle.
 */
public class CircularProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * With these defaults and no setter calls, the view shows an empty ring and "0s".
     */
    private int maxTime = 60;
    private int currentTime = 0;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0xFFE5E5E5);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFF2C66A8);
        textPaint.setColor(0xFF2C66A8);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Seconds of a full ring. */
    public void setMaxTime(int seconds) {
        maxTime = seconds;
        invalidate();
    }

    /** Seconds left. */
    public void setCurrentTime(int seconds) {
        currentTime = seconds;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Before layout, or when padding eats the whole view, the side is 0 or less and nothing is
        // drawn.
        if (size <= 0) {
            return;
        }
        // The stroke is a twelfth of the side, and the radius leaves half a stroke inside the
        // square: with size 120, stroke is 10, radius 55, and the outer edge sits at 55 + 5 = 60.
        float stroke = size / 12;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - stroke) / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        canvas.drawOval(oval, trackPaint);
        // Clamped to 0..1, so negative or over-long times never overdraw; maxTime 0 or below gives
        // an empty arc. For example, 15 of 60 gives 0.25, a 90° sweep.
        float fraction = maxTime > 0 ? Math.max(0, Math.min(1, currentTime / (float) maxTime)) : 0;
        // -90° starts at twelve o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(oval, -90, 360 * fraction, false, arcPaint);

        textPaint.setTextSize(size / 3);
        // Ascent is negative and descent positive, so subtracting half their sum puts the middle
        // of the glyphs on cy.
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        // The text shows currentTime unclamped, so it can read past maxTime or below 0 while the
        // arc stays full or empty.
        canvas.drawText(currentTime + "s", cx, baseline, textPaint);
    }
}
