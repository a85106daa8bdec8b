/*
 * Paints a non-interactive backdrop: a vertical tinted gradient over the whole view, dashed paths
 * joining four platform positions, and then each platform as a shadow, a shaded disc, rings, ticks
 * and an arc. onSizeChanged computes every position, rectangle, shader and dash pattern from the
 * view size and caches them in fields. onDraw only reads that cache, so nothing is drawn correctly
 * until a positive size has arrived. The five Paints are shared across all platforms and
 * reconfigured before each use, so each draw step must set its own width, colour, shader or path
 * effect and must not rely on earlier state.
 */
package com.mivovex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

public final class FarmRoyalGroundOverlayView extends View {
    /**
     * Fractional x,y of platforms 0 to 3, in the order top-left, top-right, bottom-left,
     * bottom-right, which the path lines in onDraw depend on; both tables are symmetric about x
     * 0.5.
     */
    private static final float[][] PORTRAIT = new float[][]{
            {0.28f, 0.458f}, {0.72f, 0.458f}, {0.28f, 0.683f}, {0.72f, 0.683f}
    };
    private static final float[][] LANDSCAPE = new float[][]{
            {0.265f, 0.300f}, {0.735f, 0.300f}, {0.265f, 0.690f}, {0.735f, 0.690f}
    };

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint path = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fine = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] cx = new float[4];
    private final float[] cy = new float[4];
    private final RectF[] shadows = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
    private final RectF[] arcs = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
    private final Shader[] platformShaders = new Shader[4];
    private Shader vignetteShader;
    private PathEffect pathDash;
    private float radius;
    private float unit;

    /**
     * Not clickable, not focusable and hidden from accessibility, so the layer takes no clicks or
     * focus and accessibility services skip it.
     */
    public FarmRoyalGroundOverlayView(Context context) {
        super(context);
        setClickable(false);
        setFocusable(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        path.setStyle(Paint.Style.STROKE);
        path.setStrokeCap(Paint.Cap.ROUND);
        ring.setStyle(Paint.Style.STROKE);
        fine.setStyle(Paint.Style.STROKE);
        glow.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the previous geometry rather than caching degenerate shaders.
        if (w <= 0 || h <= 0) return;
        // Sizes scale with the shorter side: 1080x1920 portrait gives unit 1080, radius 170.64,
        // dashes of 43.2 on and 15.12 off, and platform 0 at 302.4, 879.36.
        unit = Math.min(w, h);
        boolean landscape = w > h;
        float[][] positions = landscape ? LANDSCAPE : PORTRAIT;
        radius = unit * (landscape ? 0.145f : 0.158f);
        vignetteShader = new LinearGradient(0, 0, 0, h, new int[]{0x220C1820, 0x05000000, 0x1D120B05}, new float[]{0f, 0.48f, 1f}, Shader.TileMode.CLAMP);
        pathDash = new DashPathEffect(new float[]{unit * 0.040f, unit * 0.014f}, 0f);
        for (int i = 0; i < 4; i++) {
            cx[i] = positions[i][0] * w;
            cy[i] = positions[i][1] * h;
            float radius2X = radius * 1.03f;
            float radius2Y = radius * 0.82f;
            // Oval 1.03r wide and 0.82r tall, pushed down by 1.2% of unit (about 13px at 1080), so
            // it reads as a shadow under the disc.
            shadows[i].set(cx[i] - radius2X, cy[i] - radius2Y + unit * 0.012f, cx[i] + radius2X, cy[i] + radius2Y + unit * 0.012f);
            arcs[i].set(cx[i] - radius * 0.83f, cy[i] - radius * 0.83f, cx[i] + radius * 0.83f, cy[i] + radius * 0.83f);
            // Gradient centre sits 0.10r above the disc centre and clamps at radius r, which fills
            // the disc exactly.
            platformShaders[i] = new RadialGradient(cx[i], cy[i] - radius * 0.10f, radius,
                    new int[]{0xCC7A613C, 0xE45A4228, 0xF02B2117},
                    new float[]{0f, 0.62f, 1f}, Shader.TileMode.CLAMP);
        }
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        if (getWidth() <= 0 || getHeight() <= 0) return;
        fill.setColor(0xFF000000);
        fill.setShader(vignetteShader);
        c.drawRect(0, 0, getWidth(), getHeight(), fill);
        fill.setShader(null);
        // The 10px floor keeps paths visible on small views; unit 200 gives 6.4, raised to 10.
        path.setStrokeWidth(Math.max(10f, unit * 0.032f));
        path.setColor(0x66442E1B);
        path.setPathEffect(pathDash);
        c.drawLine(cx[0], cy[0], cx[1], cy[1], path);
        c.drawLine(cx[2], cy[2], cx[3], cy[3], path);
        // Vertical link at mid-width runs from the top row down to the bottom row; it falls
        // between the columns because their x fractions are symmetric.
        c.drawLine(getWidth() * 0.5f, cy[0], getWidth() * 0.5f, cy[2], path);
        // Cleared so the dash does not carry into later uses of this paint.
        path.setPathEffect(null);
        for (int i = 0; i < 4; i++) drawPlatform(c, i);
    }

    private void drawPlatform(Canvas c, int i) {
        float x = cx[i], y = cy[i], r = radius;
        // Shader reset first because the shared fill may still hold a previous platform's
        // gradient.
        fill.setShader(null);
        fill.setColor(0x55000000);
        c.drawOval(shadows[i], fill);
        fill.setShader(platformShaders[i]);
        c.drawCircle(x, y, r, fill);
        fill.setShader(null);

        glow.setStrokeWidth(Math.max(5f, unit * 0.010f));
        glow.setColor(0x239B6826);
        c.drawCircle(x, y, r * 0.99f, glow);
        ring.setStrokeWidth(Math.max(2.2f, unit * 0.0044f));
        ring.setColor(0xD49B6826);
        c.drawCircle(x, y, r * 0.96f, ring);
        fine.setStrokeWidth(Math.max(1.1f, unit * 0.0020f));
        fine.setColor(0xE0D2A14A);
        c.drawCircle(x, y, r * 0.885f, fine);
        ring.setStrokeWidth(Math.max(1.2f, unit * 0.0022f));
        ring.setColor(0x668A6635);
        // Eight ticks at 45 degree steps, each running from 0.80r to 0.88r outward.
        for (int j = 0; j < 8; j++) {
            double a = Math.PI * 2.0 * j / 8.0;
            c.drawLine(x + (float) Math.cos(a) * r * 0.80f, y + (float) Math.sin(a) * r * 0.80f,
                    x + (float) Math.cos(a) * r * 0.88f, y + (float) Math.sin(a) * r * 0.88f, ring);
        }
        fine.setStrokeWidth(Math.max(1.5f, unit * 0.0027f));
        // Even indices (left column) and odd indices (right column) get different arc colours.
        fine.setColor(i % 2 == 0 ? 0x77E4B85B : 0x66C28B35);
        // Android measures angles clockwise from 3 o'clock, so 205 to 335 degrees traces the upper
        // part of a circle of radius 0.83r.
        c.drawArc(arcs[i], 205f, 130f, false, fine);
    }
}
