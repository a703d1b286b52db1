/*
 * Draws four equal rounded blocks in a row, labelled from best to worst quality; the stored level
 * picks which block gets its own colour, and setSelct calls invalidate so onDraw repaints.
 */
package com.dalrevex.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar of four video quality levels, 1 (best) to 4 (worst), with the selected one filled in its
 * colour and the others greyed out. Nothing is selected until setSelct is called.
 */
public class VideoLevel extends View {
    private static final String[] LABELS = {"优", "良", "中", "差"};
    private static final int[] COLORS = {
            Color.rgb(0x4C, 0xAF, 0x50), Color.rgb(0x8B, 0xC3, 0x4A),
            Color.rgb(0xFF, 0x98, 0x00), Color.rgb(0xF4, 0x43, 0x36)};
    private static final int GREY = Color.rgb(0xDD, 0xDD, 0xDD);

    private final Paint blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * 0 means nothing selected; level n lights block n - 1.
     */
    private int select = 0;

    public VideoLevel(Context context) {
        this(context, null);
    }

    public VideoLevel(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Selects level 1 to 4; any other value clears the selection.
     */
    public void setSelct(int level) {
        select = level;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is 40dp unless the layout fixes or caps it; width is always the spec size.
        int height = resolveSize(dp(40), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = dp(4);
        // Five gaps, one before each block and one after the last: width 400 px at density 2 gives
        // a gap of 8 and blocks 90 wide starting at 8, 106, 204 and 302.
        float blockWidth = (getWidth() - gap * (LABELS.length + 1)) / LABELS.length;
        float height = getHeight();
        textPaint.setTextSize(height * 0.45f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so this places the text's vertical middle at half the height.
        float baseline = height / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < LABELS.length; i++) {
            boolean selected = select == i + 1;
            float left = gap + i * (blockWidth + gap);
            // Blocks are inset by the gap at top and bottom as well.
            rect.set(left, gap, left + blockWidth, height - gap);
            blockPaint.setColor(selected ? COLORS[i] : GREY);
            canvas.drawRoundRect(rect, dp(4), dp(4), blockPaint);
            textPaint.setColor(selected ? Color.WHITE : Color.GRAY);
            canvas.drawText(LABELS[i], rect.centerX(), baseline, textPaint);
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
