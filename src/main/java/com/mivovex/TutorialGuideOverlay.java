/*
 * Shows one guide hint by adding a tagged GuideLayer over the activity's content frame. show
 * builds the step card and arrow hidden, then posts a DeferredGuideTask with the layer, target,
 * card and arrow once the layer is added. positionOverlay cuts the hole around the target, places
 * the arrow and card on its far side and makes them visible. GuideLayer dims everything outside
 * the hole, lets touches inside the hole reach the page, and holds all others. dismiss finds the
 * layer by its tag and removes it.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One hint of the new-player guide: a dim layer over the page with a lit frame around the target,
 * a golden arrow pointing at it, and a card with the step, title, text, an OK and a skip button.
 */
public final class TutorialGuideOverlay {
    private static final String TAG = "tutorial_guide_overlay";

    private TutorialGuideOverlay() {}

    public static void show(Activity a, View target, int number, int total, String title, String desc) {
        // Nothing is shown for a null or finishing activity or a null target.
        if (a == null || a.isFinishing() || target == null) return;
        View content = a.findViewById(android.R.id.content);
        // The layer is added with FrameLayout params, so the content view must be a FrameLayout.
        if (!(content instanceof FrameLayout)) return;
        // Only one hint is shown at a time.
        dismiss(a);
        GuideLayer layer = new GuideLayer(a);
        // The tag is how dismiss finds the layer again through findViewWithTag.
        layer.setTag(TAG);
        // Above the bottom bar (RoyalBottomNavigation raises it 7 to 12 dp), so the bar's taps are held too.
        layer.setElevation(dp(a, 16));

        TextView arrow = new TextView(a);
        arrow.setText("▼");
        arrow.setTextSize(30);
        arrow.setTextColor(WarTheme.accent(a));
        arrow.setGravity(Gravity.CENTER);
        arrow.setShadowLayer(4, 0, 2, 0xff000000);
        // The arrow and card start hidden so they do not show at the top-left corner before
        // positionOverlay places them.
        arrow.setVisibility(View.INVISIBLE);
        layer.addView(arrow, new FrameLayout.LayoutParams(dp(a, 44), dp(a, 44), Gravity.TOP | Gravity.LEFT));

        LinearLayout card = new LinearLayout(a);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        card.setPadding(dp(a, 16), dp(a, 12), dp(a, 16), dp(a, 10));
        WarTheme.applyBlock(card, 0);
        card.setVisibility(View.INVISIBLE);
        // A clickable card takes taps on its own empty space.
        card.setClickable(true);

        TextView step = new TextView(a);
        step.setText(RemoteLanguage.t(a, "الخطوة " + number + "/" + total));
        step.setTextColor(WarTheme.secondaryText(a));
        step.setTextSize(13);
        step.setGravity(Gravity.CENTER);
        card.addView(step, new LinearLayout.LayoutParams(-1, -2));

        TextView heading = new TextView(a);
        heading.setText(RemoteLanguage.t(a, title == null ? "" : title));
        RoyalUi.title(heading);
        heading.setTextSize(19);
        card.addView(heading, new LinearLayout.LayoutParams(-1, -2));

        TextView body = new TextView(a);
        body.setText(RemoteLanguage.t(a, desc == null ? "" : desc));
        RoyalUi.text(body);
        body.setTextSize(16);
        body.setGravity(Gravity.CENTER);
        body.setTextDirection(RemoteLanguage.rtl(a) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        body.setPadding(dp(a, 4), dp(a, 6), dp(a, 4), dp(a, 10));
        card.addView(body, new LinearLayout.LayoutParams(-1, -2));

        LinearLayout row = new LinearLayout(a);
        row.setGravity(Gravity.CENTER);
        row.setLayoutDirection(RemoteLanguage.rtl(a) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        Button ok = new Button(a);
        ok.setText(RemoteLanguage.t(a, "حسنًا"));
        RoyalUi.green(ok);
        ok.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        ok.setOnClickListener(new GlobalClickListener(a, 2));
        Button skip = new Button(a);
        skip.setText(RemoteLanguage.t(a, "تخطي الشرح"));
        RoyalUi.button(skip);
        skip.setOnClickListener(new GlobalClickListener(a, 3));
        LinearLayout.LayoutParams okLp = new LinearLayout.LayoutParams(0, -2, 1f);
        okLp.setMargins(dp(a, 4), 0, dp(a, 4), 0);
        LinearLayout.LayoutParams skipLp = new LinearLayout.LayoutParams(0, -2, 1f);
        skipLp.setMargins(dp(a, 4), 0, dp(a, 4), 0);
        row.addView(ok, okLp);
        row.addView(skip, skipLp);
        card.addView(row, new LinearLayout.LayoutParams(-1, -2));

        // Top gravity is a placeholder; positionOverlay rewrites the gravity and margins.
        FrameLayout.LayoutParams cardLp = new FrameLayout.LayoutParams(-1, -2, Gravity.TOP);
        layer.addView(card, cardLp);
        ((FrameLayout) content).addView(layer, new FrameLayout.LayoutParams(-1, -1));
        // The target's place is known only after the layer is laid out.
        layer.post(new DeferredGuideTask(a, layer, target, card, arrow));
    }

    /**
     * Removes the hint shown on this activity, if any; a null activity is ignored.
     */
    public static void dismiss(Activity a) {
        if (a == null) return;
        View content = a.findViewById(android.R.id.content);
        if (content == null) return;
        View layer = content.findViewWithTag(TAG);
        if (layer != null && layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
    }

    /**
     * Lights the target and puts the arrow and card on its far side: below a target in the upper
     * half of the page, above one in the lower half.
     */
    static void positionOverlay(Activity a, GuideLayer layer, View highlight, LinearLayout card, TextView arrow) {
        // Stops if the activity is closing or the layer was already removed before the posted task
        // ran.
        if (a.isFinishing() || layer.getParent() == null) return;
        // A target that has left the window has no valid place, so the hint is removed instead.
        if (!highlight.isAttachedToWindow()) {
            dismiss(a);
            return;
        }
        int[] base = new int[2];
        int[] at = new int[2];
        layer.getLocationInWindow(base);
        highlight.getLocationInWindow(at);
        int pad = dp(a, 4);
        // The hole is in the layer's coordinates, padded by 4 dp on each side. For example, at
        // density 1 with the layer at y 100 and a 200×60 target at (40, 300), the hole is (36,
        // 196) to (244, 264).
        int left = at[0] - base[0] - pad;
        int top = at[1] - base[1] - pad;
        layer.hole.set(left, top, left + highlight.getWidth() + 2 * pad, top + highlight.getHeight() + 2 * pad);

        int w = layer.getWidth();
        int h = layer.getHeight();
        int arrowSize = dp(a, 44);
        int margin = dp(a, 16);
        // The card goes below a target whose centre is in the upper half of the layer. A hole
        // centred at y 230 on a layer 1000 px high counts as upper half.
        boolean below = layer.hole.centerY() < h / 2;

        FrameLayout.LayoutParams arrowLp = (FrameLayout.LayoutParams) arrow.getLayoutParams();
        // Centres the arrow on the hole and clamps it inside the layer's width.
        arrowLp.leftMargin = Math.max(0, Math.min(w - arrowSize, layer.hole.centerX() - arrowSize / 2));
        // Below, the arrow's top edge sits on the hole's bottom; above, its bottom edge touches
        // the hole's top.
        arrowLp.topMargin = Math.max(0, Math.min(h - arrowSize, below ? layer.hole.bottom : layer.hole.top - arrowSize));
        arrow.setText(below ? "▲" : "▼");
        arrow.setLayoutParams(arrowLp);

        FrameLayout.LayoutParams cardLp = (FrameLayout.LayoutParams) card.getLayoutParams();
        cardLp.setMargins(margin, margin, margin, margin);
        // room is the largest margin that still keeps the card on screen, with a floor of margin.
        // A hidden card is still laid out, so its height is known: with h 1000, card 300 and
        // margin 16, room is 684, and a hole bottom of 264 gives a top margin of 264 + 44 = 308.
        int room = Math.max(margin, h - card.getHeight() - margin);
        if (below) {
            cardLp.gravity = Gravity.TOP;
            cardLp.topMargin = Math.min(room, layer.hole.bottom + arrowSize);
        } else {
            cardLp.gravity = Gravity.BOTTOM;
            // Measured from the layer's bottom up to the arrow's top, and capped by room in the
            // same way.
            cardLp.bottomMargin = Math.min(room, h - layer.hole.top + arrowSize);
        }
        card.setLayoutParams(cardLp);
        arrow.setVisibility(View.VISIBLE);
        card.setVisibility(View.VISIBLE);
        // The hole changed, so onDraw must run again to cut it out.
        layer.invalidate();
    }

    /**
     * OK hides only this hint; the step stays and shows again on the next page.
     */
    static void onDismissClicked(Activity a, View v) {
        // Removes the layer only; nothing about the guide's progress changes here.
        dismiss(a);
    }

    static void onSkipClicked(Activity a, View v) {
        // Passes the skip to PlayerEngagementManager.skip; this method does not remove the layer
        // itself.
        PlayerEngagementManager.skip(a);
    }

    /**
     * Same rounding as elsewhere: nearest pixel, never below 1.
     */
    private static int dp(Context c, float v) {
        return Math.max(1, (int) (v * c.getResources().getDisplayMetrics().density + 0.5f));
    }

    /**
     * Dims everything but the hole around the target. Touches inside the hole fall through to the
     * page, so the target's own click handler moves the guide on; any other touch is held here.
     */
    public static final class GuideLayer extends FrameLayout {
        /**
         * Empty until positionOverlay sets it, so until then the whole layer is dimmed.
         */
        final Rect hole = new Rect();
        private final Paint dim = new Paint();
        private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);

        public GuideLayer(Context c) {
            super(c);
            // FrameLayout skips onDraw unless this flag is cleared.
            setWillNotDraw(false);
            dim.setColor(0xB0000000);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(dp(c, 3));
            frame.setColor(WarTheme.accent(c));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            if (hole.isEmpty()) {
                canvas.drawRect(0, 0, w, h, dim);
                return;
            }
            // Four rectangles surround the hole: full-width bands above and below it, and strips
            // to its left and right at its height.
            canvas.drawRect(0, 0, w, hole.top, dim);
            canvas.drawRect(0, hole.bottom, w, h, dim);
            canvas.drawRect(0, hole.top, hole.left, hole.bottom, dim);
            canvas.drawRect(hole.right, hole.top, w, hole.bottom, dim);
            float r = dp(getContext(), 8);
            canvas.drawRoundRect(new RectF(hole), r, r, frame);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent e) {
            // Only the down event is checked. Returning false there means the layer takes no part
            // in that gesture, so the page views underneath receive it and its later events.
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN && hole.contains((int) e.getX(), (int) e.getY())) {
                return false;
            }
            return super.dispatchTouchEvent(e);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Consumes every touch that reaches the layer outside the hole, so the page underneath
            // never gets it.
            return true;
        }
    }
}
