/*
 * Paints a looping water scene over the whole view: rippling sea bands, eight waterfalls and two
 * rocking boats, placed as fractions of width and height, with separate layouts for landscape
 * (width greater than height) and portrait. Each frame derives one phase t in [0, 1) from uptime
 * over a six-second cycle and passes offset copies of it to drawSeaBand, drawFall and drawBoat, so
 * all motion loops together. The helpers share the water paint and the path objects, resetting
 * them before each use. Frames keep coming only while the running flag, set by the attach and
 * visibility callbacks, is true.
 */
package com.mivovex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;

public final class KingdomWaterAnimationView extends View {
    private static final long CALM_FRAME_DELAY_MS = 100L;
    private static final long NORMAL_FRAME_DELAY_MS = 66L;
    private static final long WATER_CYCLE_MS = 6000L;
    private final long frameDelayMs;

    // Each fall: start x, start y, end x, end y, half width, as fractions of the view size.
    private static final float[][] PORTRAIT_FALLS = new float[][]{
            {0.055f, 0.135f, 0.075f, 0.292f, 0.018f},
            {0.205f, 0.130f, 0.215f, 0.300f, 0.016f},
            {0.815f, 0.125f, 0.820f, 0.302f, 0.017f},
            {0.945f, 0.145f, 0.930f, 0.310f, 0.018f},
            {0.030f, 0.435f, 0.040f, 0.555f, 0.014f},
            {0.970f, 0.430f, 0.955f, 0.550f, 0.014f},
            {0.310f, 0.845f, 0.325f, 0.955f, 0.015f},
            {0.690f, 0.845f, 0.675f, 0.955f, 0.015f}
    };

    private static final float[][] LANDSCAPE_FALLS = new float[][]{
            {0.050f, 0.135f, 0.060f, 0.335f, 0.012f},
            {0.125f, 0.120f, 0.130f, 0.345f, 0.014f},
            {0.875f, 0.120f, 0.870f, 0.345f, 0.014f},
            {0.955f, 0.135f, 0.945f, 0.335f, 0.012f},
            {0.205f, 0.405f, 0.205f, 0.535f, 0.010f},
            {0.805f, 0.405f, 0.805f, 0.535f, 0.010f},
            {0.390f, 0.865f, 0.400f, 0.970f, 0.010f},
            {0.610f, 0.865f, 0.600f, 0.970f, 0.010f}
    };

    private final Paint water = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foam = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boat = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Path hull = new Path();
    private boolean running;

    public KingdomWaterAnimationView(Context context) {
        super(context);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Read once here, so toggling power saver later does not change the rate for this view;
        // 100 ms is about 10 frames a second, 66 ms about 15.
        frameDelayMs = powerManager != null && powerManager.isPowerSaveMode() ? CALM_FRAME_DELAY_MS : NORMAL_FRAME_DELAY_MS;
        setClickable(false);
        setFocusable(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        water.setStyle(Paint.Style.STROKE);
        water.setStrokeCap(Paint.Cap.ROUND);
        foam.setStyle(Paint.Style.FILL);
        boat.setStyle(Paint.Style.FILL);
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the loop only if the window is already visible; otherwise
        // onWindowVisibilityChanged starts it later.
        running = getWindowVisibility() == View.VISIBLE;
        if (running) postInvalidateOnAnimation();
    }

    @Override public void onDetachedFromWindow() {
        running = false;
        super.onDetachedFromWindow();
    }

    @Override public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        running = visibility == View.VISIBLE;
        if (running) postInvalidateOnAnimation();
    }

    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returning before postInvalidateDelayed is what ends the frame loop once running is
        // cleared.
        if (!running) return;
        float w = getWidth();
        float h = getHeight();
        if (w <= 0f || h <= 0f) return;

        boolean landscape = w > h;
        // Example: uptime 15000 ms gives 15000 % 6000 = 3000, so t = 0.5; t climbs to just under 1
        // and wraps to 0 every six seconds.
        float t = (SystemClock.uptimeMillis() % WATER_CYCLE_MS) / (float) WATER_CYCLE_MS;

        if (landscape) {
            drawSeaBand(canvas, w, h, 0.000f, 0.370f, 0.200f, 0.370f, t);
            // Band phases are left unwrapped: the wave term advances whole turns per unit of t and
            // the highlight takes t % 1, so t + 0.31 draws the same as its wrapped value.
            drawSeaBand(canvas, w, h, 0.630f, 1.000f, 0.200f, 0.370f, t + 0.31f);
        } else {
            drawSeaBand(canvas, w, h, 0.000f, 0.240f, 0.210f, 0.390f, t);
            drawSeaBand(canvas, w, h, 0.760f, 1.000f, 0.210f, 0.390f, t + 0.27f);
            drawSeaBand(canvas, w, h, 0.000f, 0.340f, 0.840f, 1.000f, t + 0.52f);
            drawSeaBand(canvas, w, h, 0.660f, 1.000f, 0.840f, 1.000f, t + 0.74f);
        }

        float[][] falls = landscape ? LANDSCAPE_FALLS : PORTRAIT_FALLS;
        for (int i = 0; i < falls.length; i++) {
            // Staggers the falls by 0.113 each; for i = 7 and t = 0.5, 0.5 + 0.791 = 1.291 wraps
            // to 0.291.
            drawFall(canvas, w, h, falls[i], (t + i * 0.113f) % 1f);
        }

        if (landscape) {
            drawBoat(canvas, w, h, 0.275f, 0.300f, t, 0.100f, 1, 0);
            // The second boat runs the other way and rocks on the opposite beat, and its phase
            // offset keeps it from reaching the end of its run together with the first.
            drawBoat(canvas, w, h, 0.725f, 0.305f, (t + 0.46f) % 1f, 0.100f, -1, 1);
        } else {
            drawBoat(canvas, w, h, 0.155f, 0.920f, t, 0.095f, 1, 0);
            drawBoat(canvas, w, h, 0.845f, 0.925f, (t + 0.43f) % 1f, 0.095f, -1, 1);
        }

        // Schedules the next frame; this self-posting is the only thing that keeps the animation
        // going.
        postInvalidateDelayed(frameDelayMs);
    }

    private void drawSeaBand(Canvas c, float w, float h, float xa, float xb, float ya, float yb, float t) {
        float left = xa * w;
        float right = xb * w;
        float top = ya * h;
        float bottom = yb * h;
        // The 1.2 px floor keeps waves visible on small views; a 1080 px short side gives an
        // amplitude of 2.376 px.
        float amp = Math.max(1.2f, Math.min(w, h) * 0.0022f);

        c.save();
        c.clipRect(left, top, right, bottom);
        water.setStrokeWidth(Math.max(1f, Math.min(w, h) * 0.0015f));
        for (int row = 0; row < 5; row++) {
            // Five rows at 1/6 through 5/6 of the band height, so none sits on the clipped edge.
            float y = top + (bottom - top) * (row + 1) / 6f;
            path.reset();
            for (int i = 0; i <= 28; i++) {
                float x = left + (right - left) * i / 28f;
                // The phase advances five full turns per cycle. i * 0.75 spreads the wave along x,
                // and adding row shifts each row.
                float yy = y + (float) Math.sin((t * 10f * (float) Math.PI) + i * 0.75f + row) * amp;
                if (i == 0) path.moveTo(x, yy); else path.lineTo(x, yy);
            }
            // Lower rows are slightly more opaque, alpha 44 for the top row up to 64 for the
            // bottom.
            water.setColor(Color.argb(44 + row * 5, 184, 245, 255));
            c.drawPath(path, water);
        }

        // Diagonal highlight sweeping across the band.
        float sx = left + ((t % 1f) * (right - left));
        water.setColor(0x54E9FCFF);
        water.setStrokeWidth(Math.max(1.5f, Math.min(w, h) * 0.0022f));
        // The streak leans right by 16% of the band width and sweeps from the left edge toward the
        // right over each cycle; the clip trims whatever falls outside the band.
        c.drawLine(sx, top, sx + (right - left) * 0.16f, bottom, water);
        c.restore();
    }

    private void drawFall(Canvas c, float w, float h, float[] shape, float t) {
        float sx = shape[0] * w, sy = shape[1] * h;
        float ex = shape[2] * w, ey = shape[3] * h;
        float width = shape[4] * w;
        // At least 1 px, so the divisions by length below never divide by zero for a fall with no
        // height.
        float length = Math.max(1f, ey - sy);

        c.save();
        path.reset();
        path.moveTo(sx - width, sy);
        path.lineTo(sx + width, sy);
        path.lineTo(ex + width * 1.25f, ey);
        path.lineTo(ex - width * 1.25f, ey);
        path.close();
        // The clip is fixed at this call, so the same path can then be reset for the streaks. The
        // trapezoid widens from 2 * width at the top to 2.5 * width at the foot.
        c.clipPath(path);
        water.setStrokeWidth(Math.max(1.2f, Math.min(w, h) * 0.0017f));
        for (int lane = 0; lane < 5; lane++) {
            // Lane centers sit at (0.5 + lane) / 5 of each edge, that is 0.1, 0.3, 0.5, 0.7 and
            // 0.9, on both the top edge and the wider foot, so the lanes fan out with the shape.
            float offset = (0.5f + lane) * width;
            float lx = sx - width + 2f * offset / 5f;
            float bx = ex - width * 1.25f + offset * 2.5f / 5f;
            for (int rep = 0; rep < 2; rep++) {
                float p = (t + lane * 0.17f + rep * 0.54f) % 1f;
                // Each streak starts 18% of the length above the top and is 30% long, so at p = 0
                // it spans -0.18 to 0.12 of the fall and near p = 1 it runs 0.12 past the foot;
                // the clip hides the overhang, so streaks slide in and out.
                float y = sy + p * length - length * 0.18f;
                float segment = length * 0.30f;
                path.reset();
                // X follows the lane line by the fraction of the way down, extrapolating past 0 or
                // 1 for the parts above or below the fall.
                float segStartX = lx + (bx - lx) * ((y - sy) / length);
                float segEndX = lx + (bx - lx) * (((y + segment) - sy) / length);
                path.moveTo(segStartX, y);
                path.cubicTo(segStartX + width * 0.12f, y + length * 0.08f,
                        segEndX - width * 0.12f, y + segment - length * 0.08f,
                        segEndX, y + segment);
                water.setColor(Color.argb(90 + (lane % 2) * 25, 207, 248, 255));
                c.drawPath(path, water);
            }
        }
        c.restore();

        // Foam bubbles at the foot of the fall.
        foam.setColor(0xA8EEFCFF);
        for (int i = 0; i < 5; i++) {
            // Scale swings between 0.44 and 1.0, pulsing seven times per cycle; the bubbles are
            // drawn after restore, so they are not clipped to the fall.
            float burst = (float) Math.sin((t * 7f + i) * Math.PI * 2.0) * 0.28f + 0.72f;
            float r = Math.max(1.7f, Math.min(w, h) * 0.0028f) * burst;
            c.drawCircle(ex - width + width * 2f * (i + 0.5f) / 5f, ey - r * 0.4f, r, foam);
        }
        water.setStyle(Paint.Style.STROKE);
        water.setColor(0x66E9FCFF);
        water.setStrokeWidth(Math.max(1f, Math.min(w, h) * 0.0013f));
        // The ripple's half width grows from 0.7 * width at t = 0 to nearly 2.1 * width as t nears
        // 1, then snaps back, while its height stays 0.44 * width.
        c.drawOval(new RectF(ex - width * (0.70f + t * 1.4f), ey - width * 0.22f,
                ex + width * (0.70f + t * 1.4f), ey + width * 0.22f), water);
    }

    private void drawBoat(Canvas c, float w, float h, float startX, float y, float t, float range, int dir, int phase) {
        // With range 0.1 and t going from 0 to 1, the first boat moves from startX - 0.05 to
        // startX + 0.05 of the width, then jumps back; dir = -1 reverses the run.
        float travel = (t - 0.50f) * range * dir;
        float x = (startX + travel) * w;
        // Four up-and-down swings per cycle, with an amplitude of 0.15% of the height; phase 1
        // shifts the sine by half a period, so the second boat dips while the first rises.
        float rock = (float) Math.sin((t * 8f + phase) * Math.PI) * h * 0.0015f;
        // Boat size follows the short side with a 10 px floor; a 1080 px short side gives 18.36
        // px.
        float s = Math.max(10f, Math.min(w, h) * 0.017f);

        c.save();
        c.translate(x, y * h + rock);
        // Mirroring by dir turns the hull, wake and sail, all drawn facing +x, toward the boat's
        // direction of travel.
        c.scale(dir, 1f);

        // Wake under the hull.
        water.setColor(0x62DDF8FF);
        water.setStrokeWidth(Math.max(1f, s * 0.07f));
        // With y pointing down, 8 to 172 degrees is the lower half of the oval, under the hull.
        c.drawArc(new RectF(-s * 1.5f, s * 0.28f, s * 1.5f, s * 0.75f), 8f, 164f, false, water);

        hull.reset();
        hull.moveTo(-s, 0);
        hull.lineTo(s, 0);
        // The hull is a trapezoid: a 2s wide deck at y = 0 and a 1.24s wide keel 0.52s below it.
        hull.lineTo(s * 0.62f, s * 0.52f);
        hull.lineTo(-s * 0.62f, s * 0.52f);
        hull.close();
        boat.setColor(0xFF6B3418);
        c.drawPath(hull, boat);
        boat.setColor(0xFFFFC857);
        c.drawRect(-s * 0.8f, 0f, s * 0.8f, s * 0.13f, boat);

        water.setColor(0xFF5B351F);
        water.setStrokeWidth(Math.max(1f, s * 0.06f));
        c.drawLine(0f, 0f, 0f, -s * 1.15f, water);
        hull.reset();
        hull.moveTo(0f, -s * 1.08f);
        hull.lineTo(0f, -s * 0.12f);
        // The sail triangle hangs off the mast on the +x side; the hull path is reset and reused
        // for it.
        hull.lineTo(s * 0.75f, -s * 0.32f);
        hull.close();
        boat.setColor(0xEAF4E3B4);
        c.drawPath(hull, boat);
        c.restore();
    }
}
