/*
 * A custom View drawing three circles evenly across its width, joined by two lines, with a label
 * under each. Two flags set through the setters pick the colours, and each setter calls invalidate
 * so onDraw repaints; onDraw recomputes every position from the current size.
 */
package com.dalrevex.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The IPTV path drawn as three nodes, 片源 (stream source) - 网络 (network) - 终端 (terminal),
 * joined by lines. setSourceColor and setNetColor mark the source or the network as faulty
 * (red); otherwise they are drawn as good (green).
 */
public class NetworkTopologyView extends View {
    private static final int GOOD = Color.rgb(0x4C, 0xAF, 0x50);
    private static final int BAD = Color.rgb(0xF4, 0x43, 0x36);
    private static final String[] LABELS = {"片源", "网络", "终端"};

    /**
     * Paints are built once and restyled in onDraw, so drawing allocates no new objects.
     */
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean netBad = false;
    private boolean sourceBad = false;

    public NetworkTopologyView(Context context) {
        this(context, null);
    }

    public NetworkTopologyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    /**
     * True marks the network (the links and the middle node) as faulty.
     */
    public void setNetColor(boolean bad) {
        netBad = bad;
        invalidate();
    }

    /**
     * True marks the stream source as faulty.
     */
    public void setSourceColor(boolean bad) {
        sourceBad = bad;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is taken from the spec whatever its mode, so wrap_content fills the available
        // width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is 90dp unless the layout fixes or caps it.
        int height = resolveSize(dp(90), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // The radius is capped by both dimensions: at 600 by 270 px it is min(67.5, 60) = 60, with
        // centres at 100, 300 and 500.
        float radius = Math.min(height * 0.25f, width / 10);
        float cy = height * 0.4f;
        float[] cx = {width / 6, width / 2, width * 5 / 6};
        // The terminal node has no flag and is always drawn green.
        int[] colors = {sourceBad ? BAD : GOOD, netBad ? BAD : GOOD, GOOD};

        linePaint.setStrokeWidth(dp(3));
        // Both links follow the network flag, so a network fault turns the middle node and both
        // lines red.
        linePaint.setColor(netBad ? BAD : GOOD);
        // Lines run between circle edges, from 160 to 240 and from 360 to 440 in the example
        // above.
        canvas.drawLine(cx[0] + radius, cy, cx[1] - radius, cy, linePaint);
        canvas.drawLine(cx[1] + radius, cy, cx[2] - radius, cy, linePaint);

        // Label size follows the radius but never drops below 10dp.
        textPaint.setTextSize(Math.max(radius * 0.6f, dp(10)));
        for (int i = 0; i < cx.length; i++) {
            nodePaint.setColor(colors[i]);
            canvas.drawCircle(cx[i], cy, radius, nodePaint);
            // The baseline sits 1.2 text sizes below the circle's bottom edge.
            canvas.drawText(LABELS[i], cx[i], cy + radius + textPaint.getTextSize() * 1.2f, textPaint);
        }
    }

    private int dp(float value) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 90dp at density 2.75 is 247.5
        // and becomes 248.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
