/*
 * Draws birds, smoke and sparkles over the city as a pure function of the current uptime and the
 * view size. No per-frame state is stored; each onDraw works out every position from
 * SystemClock.uptimeMillis. The lifecycle callbacks and onDraw share the running flag. Each frame
 * schedules the next with postInvalidateDelayed, so the loop ends on the first draw after running
 * turns false. enabled and the frame delay are fixed when the view is constructed.
 */
package com.mivovex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;

/**
 * Decorative, non-interactive layer above the city buildings: birds crossing the sky, smoke rising
 * from the palace and barracks, and sparkles around the palace. Positions are fractions of the
 * view size. It draws only while the setting uiDecorativeAnimationsEnabled is on, and redraws
 * itself only while attached and its window is visible.
 */
public final class AnimatedCityEffectsView extends View {
    /**
     * 100 ms gives about 10 frames a second in power save mode; 66 ms gives about 15.
     */
    private static final long CALM_FRAME_DELAY_MS = 100L;
    private static final long NORMAL_FRAME_DELAY_MS = 66L;
    private static final long BIRD_CYCLE_MS = 14000L;
    private static final long SMOKE_CYCLE_MS = 4200L;
    private static final long SPARKLE_CYCLE_MS = 2600L;

    // Smoke sources: x, y as fractions, portrait then landscape (palace, barracks).
    private static final float[][] PORTRAIT_SMOKE = {{0.502f, 0.405f}, {0.251f, 0.585f}};
    /**
     * Index 0 is the palace in both tables; onDraw also uses it as the sparkle anchor.
     */
    private static final float[][] LANDSCAPE_SMOKE = {{0.500f, 0.500f}, {0.235f, 0.690f}};
    // Sparkles around the palace: dx, dy from its centre as fractions of the shorter side.
    private static final float[][] SPARKLES = {{-0.11f, -0.05f}, {0.09f, -0.08f}, {0.12f, 0.03f}, {-0.07f, 0.06f}, {0.01f, -0.12f}};

    /**
     * Read only in the constructor, so a later change to power saving or to the setting needs a
     * new view.
     */
    private final long frameDelayMs;
    private final boolean enabled;
    private final Paint bird = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint smoke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sparkle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean running;

    public AnimatedCityEffectsView(Context context) {
        super(context);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        frameDelayMs = powerManager != null && powerManager.isPowerSaveMode() ? CALM_FRAME_DELAY_MS : NORMAL_FRAME_DELAY_MS;
        // The setting defaults to false when the server has not sent it.
        enabled = ServerUiConfig.getBooleanSetting(context, "uiDecorativeAnimationsEnabled", false);
        setClickable(false);
        setFocusable(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        bird.setStyle(Paint.Style.STROKE);
        bird.setStrokeCap(Paint.Cap.ROUND);
        bird.setColor(0xCC1B2430);
        smoke.setStyle(Paint.Style.FILL);
        sparkle.setStyle(Paint.Style.FILL);
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A single invalidate starts the loop; later frames schedule themselves from onDraw.
        running = enabled && getWindowVisibility() == View.VISIBLE;
        if (running) postInvalidateOnAnimation();
    }

    @Override public void onDetachedFromWindow() {
        // Clearing the flag makes the next onDraw return before scheduling another frame.
        running = false;
        super.onDetachedFromWindow();
    }

    @Override public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hiding the window stops the loop the same way; showing it again restarts it.
        running = enabled && visibility == View.VISIBLE;
        if (running) postInvalidateOnAnimation();
    }

    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A draw that is not running neither paints nor schedules, which is the only place the
        // loop ends.
        if (!running) return;
        float w = getWidth(), h = getHeight();
        // Before layout the size is zero and fractional positions would be meaningless.
        if (w <= 0f || h <= 0f) return;
        boolean landscape = w > h;
        // Sizes scale with the shorter side, so effects keep their proportions when rotated.
        float side = Math.min(w, h);
        long now = SystemClock.uptimeMillis();

        // Three birds fly right to left across the upper band, each a third of a cycle apart.
        float tb = (now % BIRD_CYCLE_MS) / (float) BIRD_CYCLE_MS;
        bird.setStrokeWidth(Math.max(1f, side * 0.004f));
        for (int i = 0; i < 3; i++) {
            float p = (tb + i / 3f) % 1f;
            // x runs from 1.1w at p = 0 to -0.1w at p = 1, so each bird enters and leaves off
            // screen.
            float x = w * (1.1f - 1.2f * p);
            float y = h * ((landscape ? 0.07f : 0.09f) + 0.03f * i) + (float) Math.sin(p * Math.PI * 6 + i) * side * 0.008f;
            // Wing spans shrink per bird: 0.022, 0.019 and 0.016 of the shorter side.
            float span = side * (0.022f - 0.003f * i);
            float flap = (float) Math.sin((now / 140.0) + i * 1.7) * span * 0.45f;
            path.reset();
            path.moveTo(x - span, y - flap);
            path.quadTo(x - span * 0.4f, y - span * 0.25f, x, y);
            path.quadTo(x + span * 0.4f, y - span * 0.25f, x + span, y - flap);
            canvas.drawPath(path, bird);
        }

        // Smoke puffs rise and fade above each source.
        float[][] sources = landscape ? LANDSCAPE_SMOKE : PORTRAIT_SMOKE;
        for (int s = 0; s < sources.length; s++) {
            for (int k = 0; k < 4; k++) {
                // Each source has four puffs a quarter cycle apart; the second source is shifted
                // 0.13 so the two do not pulse together.
                float p = ((now % SMOKE_CYCLE_MS) / (float) SMOKE_CYCLE_MS + k * 0.25f + s * 0.13f) % 1f;
                float x = w * sources[s][0] + (float) Math.sin(p * Math.PI * 2 + s) * side * 0.012f;
                float y = h * sources[s][1] - p * side * 0.10f;
                // Alpha falls from 110 to 0 as a puff rises. For example, p = 0.5 gives alpha 55.
                smoke.setColor(((int) (110 * (1f - p)) << 24) | 0xD8D2C8);
                // The radius grows from 0.008 to 0.026 of the shorter side over one rise.
                canvas.drawCircle(x, y, side * (0.008f + 0.018f * p), smoke);
            }
        }

        // Sparkles twinkle around the palace.
        float[] palace = sources[0];
        float ts = (now % SPARKLE_CYCLE_MS) / (float) SPARKLE_CYCLE_MS;
        for (int i = 0; i < SPARKLES.length; i++) {
            // Negative sine is clipped to zero, so each sparkle stays dark for half its cycle;
            // offsets of 0.21 stagger them.
            float glow = (float) Math.max(0.0, Math.sin((ts + i * 0.21f) * Math.PI * 2));
            if (glow <= 0.05f) continue;
            // Sparkles centre 0.09 of the shorter side below the palace's smoke point.
            float cx = w * palace[0] + SPARKLES[i][0] * side, cy = h * palace[1] + side * 0.09f + SPARKLES[i][1] * side;
            float r = side * 0.010f * glow;
            sparkle.setColor(((int) (230 * glow) << 24) | 0xFFE9A8);
            path.reset();
            // Eight points alternating between full radius and a quarter radius form a
            // four-pointed star.
            path.moveTo(cx, cy - r); path.lineTo(cx + r * 0.25f, cy - r * 0.25f); path.lineTo(cx + r, cy);
            path.lineTo(cx + r * 0.25f, cy + r * 0.25f); path.lineTo(cx, cy + r); path.lineTo(cx - r * 0.25f, cy + r * 0.25f);
            path.lineTo(cx - r, cy); path.lineTo(cx - r * 0.25f, cy - r * 0.25f); path.close();
            canvas.drawPath(path, sparkle);
        }

        // The next frame is scheduled only at the end of a running draw.
        postInvalidateDelayed(frameDelayMs);
    }
}
