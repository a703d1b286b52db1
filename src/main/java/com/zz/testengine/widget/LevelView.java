/*
 * Draws a horizontal gray bar whose length tracks a signal level in dBm, with the level written in
 * black across it. setWidth stores the level and schedules a redraw, onMeasure records the view's
 * size, and onDraw uses both to scale the bar and place the label.
 */
package com.zz.testengine.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.math.BigDecimal;

public class LevelView extends View {
    private Paint drawPaint;
    private int level;
    private int progress;//real+100
    private int width;
    private int height;
    private Paint textPaint;

    public LevelView(Context context) {
        super(context);
        init();
    }

    public LevelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LevelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        drawPaint = new Paint();
        drawPaint.setStyle(Paint.Style.FILL);
        drawPaint.setStrokeJoin(Paint.Join.ROUND); // 角的圆滑度
        drawPaint.setStrokeWidth(1);
        drawPaint.setColor(Color.GRAY);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes come straight from the measure specs, so the bar scales to the space the parent
        // offers rather than to a computed size.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    public void setWidth(int level) {
        this.level = level;
        // The bar fills the view at level 0 and is empty at level -100; levels above 0 push its
        // right edge past the view and levels below -100 give a negative edge.
        progress = 100 + level + 0;

        // postInvalidate lets callers update the level from a non-UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Text size is 80% of the view height so the label fits inside the bar's band.
        textPaint.setTextSize((int) (height*0.8));
        BigDecimal width_b = new BigDecimal(progress);
        BigDecimal bigDecimal = new BigDecimal(100);
        BigDecimal divide = width_b.divide(bigDecimal);

        BigDecimal bigDecimal2 = new BigDecimal(width);
        // Bar length is progress/100 times the width, e.g. level -70 gives progress 30 and, on a
        // 400-pixel-wide view, a bar 120 pixels long.
        BigDecimal progress_bigDecimal = divide.multiply(bigDecimal2);
        canvas.drawRect(0, 0, progress_bigDecimal.floatValue(), height, drawPaint);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        String txt = level + " dBm";
        float v = fontMetrics.descent - fontMetrics.ascent;
        float v1 = textPaint.measureText(txt);
        BigDecimal decimal_title_len = new BigDecimal(v1);
        BigDecimal x = progress_bigDecimal.subtract(decimal_title_len).divide(new BigDecimal(2));
        BigDecimal h_bigDecimal_len = new BigDecimal(height).divide(new BigDecimal(2));
        // The label is centered in the whole view, not in the bar, and its baseline sits half the
        // font height below the vertical middle, raised by 5 pixels.
        canvas.drawText(txt, (width - v1) / 2, h_bigDecimal_len.floatValue() + v / 2 - 5, textPaint);
    }
}
