/*
 * Lays out the building cards of a ModularCityActivity on its root FrameLayout, with each card's
 * size and position derived from the root's current dimensions. attach hides the activity's legacy
 * views, which it reads by reflection, registers at most one layout-change listener per root, and
 * queues three passes on the root's message queue. The four public polish methods all forward to
 * apply. apply places each card it finds by content description, then sets up that card's art and
 * numeric badge, and may start a looping motion on a rear card.
 */
package com.mivovex;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

/**
 * Places the city hall buildings of {@link ModularCityActivity} relative to the root size,
 * hides the legacy city UI and tunes each building's art and counter badge.
 * Rear buildings (other than the treasury) get an optional looping motion.
 */
public final class KingdomLayoutPolisher {

    /**
     * Roots that already have a layout listener. The keys are weak, so a destroyed activity's root
     * can still be collected, and the map acts only as a set.
     */
    private static final WeakHashMap<FrameLayout, Boolean> WATCHED = new WeakHashMap<FrameLayout, Boolean>();

    /**
     * Each name must equal a card's content description exactly. type picks the slot, size, zoom
     * and tint. A negative ringY marks a rear card.
     */
    private static final Spec[] SPECS = new Spec[]{
            new Spec("الثكنة الملكية", -1, -1, 1),
            new Spec("المخزن الملكي", 1, -1, 2),
            new Spec("القصر الملكي", 0, 0, 0),
            new Spec("السوق الملكي", -1, 1, 3),
            new Spec("نقطة التجمع", 1, 1, 4)
    };

    public static final class Spec {
        final String name; final int ringX; final int ringY; final int type;
        public Spec(String n,int x,int y,int t){name=n;ringX=x;ringY=y;type=t;}
    }

    private KingdomLayoutPolisher() { }

    public static void attach(Activity activity) {
        // Anything other than a live ModularCityActivity is ignored, because the reflection below
        // reads that class's fields.
        if (!(activity instanceof ModularCityActivity) || activity.isFinishing()) return;
        hideLegacyCityUi(activity);
        final FrameLayout root = root(activity);
        if (root == null) return;
        // The check and the put run under one lock, so repeated attach calls never stack duplicate
        // listeners on the same root.
        synchronized (WATCHED) {
            if (!WATCHED.containsKey(root)) {
                WATCHED.put(root, Boolean.TRUE);
                root.addOnLayoutChangeListener(new LayoutChangeListener(root, (ModularCityActivity)activity, 1));
            }
        }
        // Three passes run at 0, 180 and 520 ms, giving more chances to run after the root has
        // been measured.
        root.post(new KingdomLayoutRunnable((ModularCityActivity)activity, root, 0));
        root.postDelayed(new KingdomLayoutRunnable((ModularCityActivity)activity, root, 1), 180L);
        root.postDelayed(new KingdomLayoutRunnable((ModularCityActivity)activity, root, 2), 520L);
    }

    public static void polishCityLayout(ModularCityActivity activity, FrameLayout root){ apply(activity, root); }

    public static void polish(Activity activity, FrameLayout root){ apply(activity, root); }

    public static void finishCityLayout(ModularCityActivity activity, FrameLayout root){ apply(activity, root); }

    public static void repolishCityLayout(ModularCityActivity activity, FrameLayout root){ apply(activity, root); }

    private static void apply(Activity activity, FrameLayout root) {
        // Before the first layout, the size is zero and every slot would collapse to the origin,
        // so the pass is skipped.
        if (activity.isFinishing() || root.getWidth() <= 0 || root.getHeight() <= 0) return;
        hideLegacyCityUi(activity);
        removeStrayRootBadges(root);
        normalizeBackground(root);
        // compact means landscape. Sizes scale from the shorter side, and centres are fractions of
        // each axis. For example, a 1080x1920 root gives base 1080, small 373x305 and big 421x340.
        boolean compact = root.getWidth() > root.getHeight();
        int rootW=root.getWidth(); int rootH=root.getHeight(); float base=Math.min(rootW,rootH);
        float[][] center = compact ? new float[][]{{0.235f,0.755f},{0.315f,0.435f},{0.500f,0.595f},{0.695f,0.435f},{0.760f,0.755f}}
                : new float[][]{{0.251f,0.650f},{0.272f,0.365f},{0.502f,0.494f},{0.714f,0.366f},{0.749f,0.649f}};
        int small=Math.round((compact?0.305f:0.345f)*base);
        int smallH=Math.round((compact?0.250f:0.282f)*base);
        int big=Math.round((compact?0.350f:0.390f)*base);
        int bigH=Math.round((compact?0.280f:0.315f)*base);

        for (Spec spec:SPECS) {
            FrameLayout card=find(root,spec.name); if(card==null) continue;
            // slot in the center table for this building type
            int idx=spec.type==3?0:spec.type==1?1:spec.type==0?2:spec.type==2?3:4;
            // In the 1080x1920 case the palace (type 0, slot 2) centres at 542.16, 948.48.
            // Subtracting half of 421x340 gives margins 332 and 778.
            float cx=rootW*center[idx][0], cy=rootH*center[idx][1];
            int w=spec.type==0?big:small, h=spec.type==0?bigH:smallH;
            FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(w,h,Gravity.TOP|Gravity.LEFT);
            lp.leftMargin=Math.round(cx-w/2f); lp.topMargin=Math.round(cy-h/2f);
            card.setLayoutParams(lp); card.setClipChildren(false); card.setClipToPadding(false);
            tuneArt(card, spec, compact); tuneBadge(activity, card, compact);
            // In SPECS only the type-1 card has a negative ringY without being type 2, so it is
            // the only card animated.
            if (spec.ringY < 0 && spec.type != 2) animateRear(card, spec, compact);
        }
    }

    private static void animateRear(FrameLayout card, Spec spec, boolean compact){
        // Motion is off unless the server setting enables it.
        if(!ServerUiConfig.getBooleanSetting(card.getContext(), "uiDecorativeAnimationsEnabled", false)) return;
        ImageView img=null; for(int i=0;i<card.getChildCount();i++) if(card.getChildAt(i) instanceof ImageView) {img=(ImageView)card.getChildAt(i);break;}
        // the tag marks art whose animation is already running
        if(img==null || "responsive_rear_motion_v6".equals(img.getTag())) return;
        img.setTag("responsive_rear_motion_v6");
        float lift=dp(card.getContext(), compact?1.0f:1.6f);
        // The start scale matches tuneArt's zoom for these types, so the motion begins without a
        // jump.
        float zoom=compact?1.080f:1.130f;
        long dur = spec.type==1 ? 2050L : 2250L;
        PropertyValuesHolder tY=PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,0f,-lift);
        PropertyValuesHolder sx=PropertyValuesHolder.ofFloat(View.SCALE_X,zoom,zoom*1.008f);
        PropertyValuesHolder sy=PropertyValuesHolder.ofFloat(View.SCALE_Y,zoom,zoom*1.008f);
        ObjectAnimator a=ObjectAnimator.ofPropertyValuesHolder(img,tY,sx,sy);
        // REVERSE with INFINITE makes the image rise and grow slightly, then settle, in a
        // continuous loop.
        a.setDuration(dur); a.setRepeatMode(ValueAnimator.REVERSE); a.setRepeatCount(ValueAnimator.INFINITE); a.start();
    }

    public static void onCityLayoutChanged(FrameLayout root, ModularCityActivity activity, View v, int l,int t,int r,int b,int ol,int ot,int orr,int ob){
        // A pure move leaves the width and height unchanged and does not re-post; only a change in
        // size does.
        if(r-l!=orr-ol || b-t!=ob-ot) root.post(new ActivityActionTask(activity,26,root));
    }

    /**
     * Only direct children are searched, and the first FrameLayout whose description matches wins.
     */
    private static FrameLayout find(FrameLayout root, String name){
        for(int i=0;i<root.getChildCount();i++){
            View child=root.getChildAt(i);
            if(child instanceof FrameLayout){
                CharSequence d=child.getContentDescription();
                if(d!=null && name.contentEquals(d)) return (FrameLayout)child;
            }
        }
        return null;
    }

    private static FrameLayout root(Activity a){
        // Any failure, such as a missing field or a non-FrameLayout value, returns null, and
        // attach then stops.
        try{Field f=ModularCityActivity.class.getDeclaredField("root");f.setAccessible(true);Object o=f.get(a);if(o instanceof FrameLayout)return(FrameLayout)o;}catch(Throwable ignored){}
        return null;
    }

    /**
     * Errors are swallowed, so a missing field simply hides nothing. The gold balance also hides
     * its container.
     */
    private static void hideField(Activity a,String name){try{Field f=ModularCityActivity.class.getDeclaredField(name);f.setAccessible(true);Object o=f.get(a);if(o instanceof View){View v=(View)o;v.setVisibility(View.GONE);ViewParent p=v.getParent();if("goldBalance".equals(name)&&p instanceof View)((View)p).setVisibility(View.GONE);}}catch(Throwable ignored){}}
    private static void hideLegacyCityUi(Activity a){hideField(a,"goldBalance");hideField(a,"mailBadge");hideField(a,"allianceBadge");hideField(a,"questBadge");}

    /**
     * Text such as "7" or "123" is hidden, while "1000" or an empty label stays visible.
     */
    private static void removeStrayRootBadges(FrameLayout root){for(int i=0;i<root.getChildCount();i++){View v=root.getChildAt(i);if(v instanceof TextView){String t=String.valueOf(((TextView)v).getText()).trim();if(t.matches("\\d{1,3}"))v.setVisibility(View.GONE);}}}
    /**
     * Only the first ImageView child is treated as the background and stretched to fill.
     */
    private static void normalizeBackground(FrameLayout root){for(int i=0;i<root.getChildCount();i++){View v=root.getChildAt(i);if(v instanceof ImageView){ImageView iv=(ImageView)v;iv.setScaleType(ImageView.ScaleType.FIT_XY);return;}}}

    private static void tuneArt(FrameLayout card, Spec spec, boolean compact){
        ImageView art=null;for(int i=0;i<card.getChildCount();i++)if(card.getChildAt(i) instanceof ImageView){art=(ImageView)card.getChildAt(i);break;}if(art==null)return;
        // The palace and type 2 get larger zooms, and landscape values are always the smaller
        // ones.
        float zoom = spec.type==0 ? (compact?1.100f:1.160f) : (spec.type==2 ? (compact?1.160f:1.220f) : (compact?1.080f:1.130f));
        art.setScaleType(ImageView.ScaleType.FIT_CENTER);art.setScaleX(zoom);art.setScaleY(zoom);
        // The tint is cleared on the other cards, so it never lingers on art that does not want
        // it.
        if(spec.type==0||spec.type==4)art.setColorFilter(0x33C43C22,PorterDuff.Mode.SRC_ATOP);else art.clearColorFilter();
        art.setAlpha(1f);art.setElevation(dp(card.getContext(),6));
    }

    private static void tuneBadge(Activity a, FrameLayout card, boolean compact){
        // Only the first one-to-three-digit label becomes the badge, and later ones are hidden.
        TextView badge=null;for(int i=0;i<card.getChildCount();i++){View v=card.getChildAt(i);if(v instanceof TextView){String t=String.valueOf(((TextView)v).getText()).trim();if(t.matches("\\d{1,3}")){if(badge==null)badge=(TextView)v;else v.setVisibility(View.GONE);}}}
        if(badge==null)return;badge.setVisibility(View.VISIBLE);int size=dp(a,compact?27:31);
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(size,size,Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);lp.bottomMargin=dp(a,2);badge.setLayoutParams(lp);badge.setGravity(Gravity.CENTER);badge.setTextSize(compact?9.8f:11.2f);badge.setTextColor(0xFFFFFFFF);badge.setElevation(dp(a,25));
        // A radius equal to the side length fully rounds the square into a circle. The 25dp
        // elevation and bringToFront keep it above the 6dp art.
        GradientDrawable g=new GradientDrawable();g.setColor(0xE6170707);g.setStroke(dp(a,1),0xFFFFD36B);g.setCornerRadius(size);badge.setBackground(g);badge.bringToFront();
    }

    /**
     * Rounds to the nearest pixel but never below 1. For example, 1.6dp at density 2.75 gives 4.9,
     * which becomes 4.
     */
    private static int dp(Context c,float v){return Math.max(1,(int)(v*c.getResources().getDisplayMetrics().density+.5f));}
}
