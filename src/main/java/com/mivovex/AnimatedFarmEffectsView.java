package com.mivovex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;

/**
 * Decorative, non-interactive layer above the farm plots: butterflies over the wheat, pollen
 * drifting on the wind and glints on the stone and iron fields. Positions are fractions of the
 * farm stage. It draws only while the setting uiDecorativeAnimationsEnabled is on, and redraws
 * itself only while attached and its window is visible.
 */
public final class AnimatedFarmEffectsView extends View {
    private static final long CALM_FRAME_DELAY_MS = 100L;
    private static final long NORMAL_FRAME_DELAY_MS = 66L;
    private static final long FLIGHT_CYCLE_MS = 9000L;
    private static final long WIND_CYCLE_MS = 7000L;
    private static final long GLINT_CYCLE_MS = 3200L;

    // Plot centres (wheat, wood, stone, iron), portrait then landscape, as in FarmActivity.
    private static final float[][] PORTRAIT_PLOTS = {{0.258f, 0.380f}, {0.742f, 0.380f}, {0.258f, 0.583f}, {0.742f, 0.583f}};
    private static final float[][] LANDSCAPE_PLOTS = {{0.280f, 0.365f}, {0.720f, 0.365f}, {0.280f, 0.635f}, {0.720f, 0.635f}};
    private static final int[] WING_COLORS = {0xE6FFD36B, 0xE6FFFFFF};

    private final long frameDelayMs;
    private final boolean enabled;
    private final Paint wing = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pollen = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;

    public AnimatedFarmEffectsView(Context context) {
        super(context);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        frameDelayMs = powerManager != null && powerManager.isPowerSaveMode() ? CALM_FRAME_DELAY_MS : NORMAL_FRAME_DELAY_MS;
        enabled = ServerUiConfig.getBooleanSetting(context, "uiDecorativeAnimationsEnabled", false);
        setClickable(false);
        setFocusable(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        wing.setStyle(Paint.Style.FILL);
        pollen.setStyle(Paint.Style.FILL);
        glint.setStyle(Paint.Style.STROKE);
        glint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        running = enabled && getWindowVisibility() == View.VISIBLE;
        if (running) postInvalidateOnAnimation();
    }

    @Override public void onDetachedFromWindow() {
        running = false;
        super.onDetachedFromWindow();
    }

    @Override public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        running = enabled && visibility == View.VISIBLE;
        if (running) postInvalidateOnAnimation();
    }

    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) return;
        float w = getWidth(), h = getHeight();
        if (w <= 0f || h <= 0f) return;
        float[][] plots = w > h ? LANDSCAPE_PLOTS : PORTRAIT_PLOTS;
        float side = Math.min(w, h);
        long now = SystemClock.uptimeMillis();

        // Two butterflies trace loops over the wheat plot, half a cycle apart.
        float tf = (now % FLIGHT_CYCLE_MS) / (float) FLIGHT_CYCLE_MS;
        for (int i = 0; i < 2; i++) {
            double a = (tf + i * 0.5f) * Math.PI * 2;
            float x = w * plots[0][0] + (float) Math.sin(a) * side * 0.11f;
            float y = h * plots[0][1] + (float) Math.sin(a * 2) * side * 0.045f - side * 0.03f;
            float span = side * 0.014f * (0.35f + 0.65f * Math.abs((float) Math.sin(now / 90.0 + i)));
            wing.setColor(WING_COLORS[i]);
            canvas.drawOval(x - span, y - side * 0.010f, x, y + side * 0.004f, wing);
            canvas.drawOval(x, y - side * 0.010f, x + span, y + side * 0.004f, wing);
        }

        // Pollen drifts left to right across the field rows with a slight wave.
        float tw = (now % WIND_CYCLE_MS) / (float) WIND_CYCLE_MS;
        for (int i = 0; i < 10; i++) {
            float p = (tw + i * 0.1f) % 1f;
            float row = plots[i % 4][1] + ((i * 37) % 11 - 5) * 0.008f;
            float x = w * (-0.05f + 1.1f * p);
            float y = h * row + (float) Math.sin(p * Math.PI * 4 + i) * side * 0.012f;
            pollen.setColor(((int) (150 * Math.sin(p * Math.PI)) << 24) | 0xFFF3C4);
            canvas.drawCircle(x, y, side * 0.0045f, pollen);
        }

        // Glints flash across the stone and iron plots in turn.
        float tg = (now % GLINT_CYCLE_MS) / (float) GLINT_CYCLE_MS;
        glint.setStrokeWidth(Math.max(1f, side * 0.004f));
        for (int k = 2; k < 4; k++) {
            float p = (tg + (k - 2) * 0.5f) % 1f;
            if (p > 0.3f) continue;
            float strength = (float) Math.sin(p / 0.3f * Math.PI);
            float cx = w * plots[k][0] + side * 0.05f, cy = h * plots[k][1] - side * 0.03f, r = side * 0.02f * strength;
            glint.setColor(((int) (220 * strength) << 24) | 0xFFFFFF);
            canvas.drawLine(cx - r, cy, cx + r, cy, glint);
            canvas.drawLine(cx, cy - r, cx, cy + r, glint);
        }

        postInvalidateDelayed(frameDelayMs);
    }
}
