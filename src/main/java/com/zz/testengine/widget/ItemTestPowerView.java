/*
 * Draws one measured power as a fixed-height row: a title line with the value at its right end,
 * coloured by the verdict, and below it a grey scale with the pass range in green, both bounds
 * labelled and a triangle marker at the value. The setters store the text, the range or the value.
 * The range and value setters also call judge(), so result always matches the latest pair before
 * postInvalidate() asks for a redraw. onDraw works out the scale's ends from lower, upper and
 * value on every pass. The Paint, RectF and Path fields are reused buffers that are set again
 * before each use.
 */
package com.zz.testengine.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.math.BigDecimal;

/**
 * One measured power of the ONU test: a title line with the value, and a scale with the pass
 * range [lower, upper] in green and a marker at the value. -9999 means "no value".
 */
public class ItemTestPowerView extends View {

    /**
     * The value is compared to this with ==, so only this exact float clears the value. Any other
     * reading, however low, is judged against the range.
     */
    public static final float NO_VALUE = -9999;

    /**
     * Shared by the value text and the marker: green for a pass, red for a fail. COLOR_BAR is the
     * unfilled part of the scale.
     */
    private static final int COLOR_PASS = Color.rgb(0x2e, 0x9d, 0x3e);
    private static final int COLOR_FAIL = Color.rgb(0xd8, 0x3a, 0x34);
    private static final int COLOR_BAR = Color.rgb(0xdd, 0xdd, 0xdd);

    private String title = "";
    private String sub = "";
    private String unit = "";
    /**
     * Starts as NO_VALUE, so a fresh view draws "--" and no marker.
     */
    private float value = NO_VALUE;
    /**
     * With both bounds at 0, the pass range is the single point 0 until setLowerThreshold is
     * called.
     */
    private float lower = 0;
    private float upper = 0;
    /**
     * 1 when the value is within [lower, upper], -1 when outside, 0 when there is no value.
     */
    private int result = 0;

    /**
     * Each text in onDraw sets its own size, colour, alignment and bold first, so nothing depends
     * on what the previous draw left in this Paint.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path marker = new Path();

    public ItemTestPowerView(Context context) {
        super(context);
    }

    public ItemTestPowerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * title and a smaller suffix, e.g. the wavelength "1490nm" ("" for none).
     */
    public void setTitle(String title, String sub) {
        // Null becomes "", so onDraw can call length() and drawText without a check.
        this.title = title == null ? "" : title;
        this.sub = sub == null ? "" : sub;
        postInvalidate();
    }

    public void setUnitStr(String unit) {
        this.unit = unit == null ? "" : unit;
        postInvalidate();
    }

    /**
     * Sets the pass range and judges the current value against it again.
     */
    public void setLowerThreshold(float lower, float upper) {
        // Bounds given in either order are sorted: (-8, -27) gives lower -27 and upper -8.
        this.lower = Math.min(lower, upper);
        this.upper = Math.max(lower, upper);
        // The stored value is judged again, so getResult and the colours follow the new range
        // without a new setValue.
        judge();
        postInvalidate();
    }

    /**
     * Shows value (NO_VALUE clears it). True when it is within the pass range.
     */
    public boolean setValue(float value) {
        this.value = value;
        judge();
        postInvalidate();
        // Read after judge(), so NO_VALUE returns false just as a fail does. getResult tells the
        // two apart.
        return result > 0;
    }

    /**
     * Below 0 when the value is outside the pass range; 0 when there is no value.
     */
    public int getResult() {
        return result;
    }

    private void judge() {
        if (value == NO_VALUE) {
            result = 0;
        } else {
            // Both bounds are inclusive: with range [-27, -8], -8.0 passes and -7.9 fails.
            result = value >= lower && value <= upper ? 1 : -1;
        }
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    private static String format(float f) {
        // new BigDecimal(float) takes the float's exact binary value, which is then rounded half
        // up to one decimal. -18.25f is exact in binary and gives "-18.3".
        return new BigDecimal(f).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST and EXACTLY both take the offered width. Only UNSPECIFIED falls back to 300dp.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) dp(300);
        }
        // The height is 96dp unless the parent fixes it exactly. AT_MOST also gets 96dp.
        int height = (int) dp(96);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Content width inside the padding. left and right inset it by a further 12dp and bound
        // both the text and the scale.
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float left = getPaddingLeft() + dp(12);
        float right = getPaddingLeft() + w - dp(12);
        float top = getPaddingTop();

        // Title line: title and suffix on the left, value on the right.
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setFakeBoldText(false);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(sp(15));
        float line1 = top + dp(24);
        canvas.drawText(title, left, line1, textPaint);
        if (sub.length() > 0) {
            // Measured at the 15sp title size, before the size drops to 12sp, so the suffix starts
            // one title-sized space after the title.
            float titleWidth = textPaint.measureText(title + " ");
            textPaint.setTextSize(sp(12));
            canvas.drawText(sub, left + titleWidth, line1, textPaint);
        }
        // With right alignment, x = right is where the value text ends, whatever its length.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(sp(18));
        textPaint.setFakeBoldText(true);
        String valueText;
        if (value == NO_VALUE) {
            textPaint.setColor(Color.GRAY);
            valueText = "--";
        } else {
            textPaint.setColor(result > 0 ? COLOR_PASS : COLOR_FAIL);
            valueText = format(value) + " " + unit;
        }
        canvas.drawText(valueText, right, line1, textPaint);

        // Scale: the pass range sits in the middle, with room on each side and for the value.
        float margin = Math.max((upper - lower) / 2, 1);
        float min = lower - margin;
        float max = upper + margin;
        // A value outside the padded range widens the scale to one unit past it, so the marker
        // stays on the bar: a value of -40 makes min -41.
        if (value != NO_VALUE) {
            min = Math.min(min, value - 1);
            max = Math.max(max, value + 1);
        }
        float barTop = top + dp(44);
        float barHeight = dp(8);
        float span = right - left;
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(COLOR_BAR);
        rect.set(left, barTop, right, barTop + barHeight);
        canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, barPaint);
        // Linear map from units to pixels. With min -36.5, max 0.5 and a span of 300, lower -27
        // lands at left + 9.5/37 * 300, about left + 77.
        float xLower = left + (lower - min) / (max - min) * span;
        float xUpper = left + (upper - min) / (max - min) * span;
        barPaint.setColor(COLOR_PASS);
        rect.set(xLower, barTop, xUpper, barTop + barHeight);
        // A plain rectangle laid over the rounded grey bar, so the green part has square ends.
        canvas.drawRect(rect, barPaint);

        // Range labels under the green part.
        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(sp(11));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float labelY = barTop + barHeight + dp(16);
        // Each label is centred on the x of its bound.
        canvas.drawText(format(lower), xLower, labelY, textPaint);
        canvas.drawText(format(upper), xUpper, labelY, textPaint);

        // Marker above the bar at the value.
        if (value != NO_VALUE) {
            // Same mapping as the bounds, so the marker's tip lines up with a green edge when the
            // value equals a bound.
            float x = left + (value - min) / (max - min) * span;
            float size = dp(7);
            marker.reset();
            // The tip sits 1dp above the bar and the base 1.6 * size above it, giving a downward
            // triangle 2 * size wide (14dp for size 7dp).
            marker.moveTo(x, barTop - dp(1));
            marker.lineTo(x - size, barTop - size * 1.6f);
            marker.lineTo(x + size, barTop - size * 1.6f);
            marker.close();
            // Same verdict colour as the value text.
            barPaint.setColor(result > 0 ? COLOR_PASS : COLOR_FAIL);
            canvas.drawPath(marker, barPaint);
        }
    }
}
