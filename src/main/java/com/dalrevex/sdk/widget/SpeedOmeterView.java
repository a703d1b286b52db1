/*
 * Draws a speed gauge from the speed field and animates that field with a Runnable posted to the
 * view's own queue. startAutoSpeed resets the state and posts the Runnable, which advances one
 * frame every 50 ms, calls invalidate and reposts itself until the run ends. onDraw reads only
 * speed, and onDetachedFromWindow stops the loop.
 */
package com.dalrevex.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;
import java.util.Random;

/**
 * A speed dial: a 270° scale from 0 to MAX_SPEED Mbps with ticks and labels, an arc filled up to
 * the current speed, a needle and the value in the centre. startAutoSpeed runs a simulated test
 * that climbs to a random speed, wavers around it and falls back to 0.
 */
public class SpeedOmeterView extends View {
    private static final int MAX_SPEED = 1000;
    /**
     * Canvas angles run clockwise from three o'clock, so the scale starts at the lower left (135°)
     * and ends at the lower right (45°), leaving the gap at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private static final int SECTIONS = 10;
    private static final long FRAME_DELAY = 50;
    // frames for each phase of the simulated run
    private static final int RISE_FRAMES = 40;
    private static final int HOLD_FRAMES = 80;
    private static final int FALL_FRAMES = 30;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final Random random = new Random();

    private float speed = 0;
    private float targetSpeed;
    /**
     * Frame index of the simulated run; its value picks the phase in autoRunnable.
     */
    private int frame;
    /**
     * Cleared at the end of a run or on detach; autoRunnable stops reposting once it is false.
     */
    private boolean autoRunning = false;

    public SpeedOmeterView(Context context) {
        this(context, null);
    }

    public SpeedOmeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        needlePaint.setColor(Color.rgb(0xF4, 0x43, 0x36));
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Starts the simulated run from 0; a run already going starts over.
     */
    public void startAutoSpeed() {
        // Removing a pending step first keeps two chains from advancing frame together, which
        // would play the run at double speed.
        removeCallbacks(autoRunnable);
        // The target lies between 300 and 900 Mbps.
        targetSpeed = MAX_SPEED * (0.3f + random.nextFloat() * 0.6f);
        frame = 0;
        speed = 0;
        autoRunning = true;
        post(autoRunnable);
    }

    private final Runnable autoRunnable = new Runnable() {
        @Override
        public void run() {
            if (!autoRunning) {
                return;
            }
            if (frame < RISE_FRAMES) {
                // Rise: frames 0 to 39 climb linearly and reach the target exactly at frame 39; a
                // target of 600 gives 15, 30, and so on up to 600.
                speed = targetSpeed * (frame + 1) / RISE_FRAMES;
            } else if (frame < RISE_FRAMES + HOLD_FRAMES) {
                // waver by up to 5% of the target
                speed = targetSpeed * (0.95f + random.nextFloat() * 0.1f);
            } else if (frame < RISE_FRAMES + HOLD_FRAMES + FALL_FRAMES) {
                // Fall: left runs from 29 down to 0 over frames 120 to 149, so speed steps from
                // 29/30 of the target to 0.
                int left = RISE_FRAMES + HOLD_FRAMES + FALL_FRAMES - frame - 1;
                speed = targetSpeed * left / FALL_FRAMES;
            } else {
                // Frame 150 ends the run, about 7.5 s after it starts; speed stays 0 until the
                // next startAutoSpeed.
                speed = 0;
                autoRunning = false;
            }
            // Cap against the scale; with a target under 900 the wavering peaks below 945, so this
            // matters only if the constants change.
            speed = Math.min(speed, MAX_SPEED);
            frame++;
            invalidate();
            if (autoRunning) {
                // Reposted only while running, so the chain ends on its own after the last frame.
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        autoRunning = false;
        // Drops any pending step so nothing stays queued for a detached view.
        removeCallbacks(autoRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The default height equals the width, which makes the gauge square under wrap_content.
        int height = resolveSize(width, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = size / 20;
        // The radius leaves one stroke width of margin, so the arc's outer edge, half a stroke
        // outside the radius, stays inside: size 400 gives stroke 20, radius 180 and an outer edge
        // at 190.
        float radius = size / 2 - stroke;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // background scale and the part reached by the current speed
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        arcPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        // The filled sweep is proportional to speed: 500 Mbps sweeps 135° and ends straight up.
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * speed / MAX_SPEED, false, arcPaint);

        // ticks and their labels
        tickPaint.setStrokeWidth(size / 150);
        textPaint.setTextSize(size / 18);
        textPaint.setColor(Color.GRAY);
        // Ticks start one stroke inside the arc radius and run size/25 inward, and labels sit a
        // further size/18 in; at size 400 that is 160, 144 and about 122.
        float tickOuter = radius - stroke;
        for (int i = 0; i <= SECTIONS; i++) {
            // Eleven ticks, 27° apart, including both ends of the scale.
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / SECTIONS);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float tickInner = tickOuter - size / 25;
            canvas.drawLine(cx + tickOuter * cos, cy + tickOuter * sin,
                    cx + tickInner * cos, cy + tickInner * sin, tickPaint);
            float labelRadius = tickInner - size / 18;
            // Integer labels 0, 100 and so on up to 1000, e.g. i = 3 gives 1000 * 3 / 10 = 300;
            // adding a third of the text size lowers the baseline so the label sits roughly
            // centred on its point.
            canvas.drawText(String.valueOf(MAX_SPEED * i / SECTIONS),
                    cx + labelRadius * cos, cy + labelRadius * sin + textPaint.getTextSize() / 3, textPaint);
        }

        // needle
        double needleAngle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * speed / MAX_SPEED);
        float needleLength = radius * 0.55f;
        needlePaint.setStrokeWidth(size / 60);
        canvas.drawLine(cx, cy, cx + needleLength * (float) Math.cos(needleAngle),
                cy + needleLength * (float) Math.sin(needleAngle), needlePaint);
        canvas.drawCircle(cx, cy, size / 40, needlePaint);

        // value
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(size / 9);
        // The value shows one decimal under the centre; Locale.US keeps the decimal point a dot.
        canvas.drawText(String.format(Locale.US, "%.1f", speed), cx, cy + radius * 0.6f, textPaint);
        textPaint.setTextSize(size / 20);
        canvas.drawText("Mbps", cx, cy + radius * 0.6f + size / 14, textPaint);
    }
}
