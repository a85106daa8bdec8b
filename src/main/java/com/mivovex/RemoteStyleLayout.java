/*
 * Scales the padding, minimum height, width and bottom gap of UI blocks, and narrows the activity
 * content root, using server-supplied metrics that are each clamped to a fixed range. applyBlock
 * scales from padding it saved in a view tag, then posts applyBlockParams. applyBlockParams
 * restores the original layout params from a second tag before applying the width percentage and
 * gap. Because both tags hold the values first seen, repeated calls never compound. metric is the
 * shared lookup: it tries the ServerUiConfig snapshot first and falls back to
 * WarTheme.remoteFloat.
 */
package com.mivovex;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.json.JSONObject;

public final class RemoteStyleLayout {
    /**
     * Records a view's layout width and four margins as they were on first use; params without
     * margins record zero margins.
     */
    public static final class LayoutSnapshot {
        final int width;
        final int top;
        final int left;
        final int right;
        final int bottom;

        public LayoutSnapshot(ViewGroup.LayoutParams lp) {
            width = lp.width;
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
                left = mp.leftMargin; top = mp.topMargin; right = mp.rightMargin; bottom = mp.bottomMargin;
            } else left = top = right = bottom = 0;
        }
    }

    private RemoteStyleLayout() {}

    /**
     * The border widths keep fractional dp by calling WarTheme.remoteFloat directly; the integer
     * metrics below go through metric with a default, a minimum and a maximum.
     */
    public static float borderWidth(Context ctx) { return WarTheme.remoteFloat(ctx, "borderWidthDp", 2f, .5f, 6f); }
    public static float innerBorderWidth(Context ctx) { return WarTheme.remoteFloat(ctx, "innerBorderWidthDp", 1f, .3f, 4f); }
    public static int pagePaddingH(Context ctx) { return metric(ctx, "pagePaddingHDp", 18, 0, 48); }
    public static int pagePaddingV(Context ctx) { return metric(ctx, "pagePaddingVDp", 18, 0, 48); }
    /**
     * Percentages clamp to 75..100; applyContentRootLater treats 100 as leaving the root width
     * untouched.
     */
    public static int contentWidthPct(Context ctx) { return metric(ctx, "contentWidthPct", 100, 75, 100); }
    public static int dialogWidthPct(Context ctx) { return metric(ctx, "dialogWidthPct", 92, 75, 100); }
    public static int headerIcon(Context ctx) { return metric(ctx, "headerIconDp", 34, 20, 72); }
    public static int headerPadV(Context ctx) { return metric(ctx, "headerPaddingVDp", 6, 0, 24); }
    public static int footerIcon(Context ctx) { return metric(ctx, "footerIconDp", 38, 24, 72); }
    public static int footerHeight(Context ctx) { return metric(ctx, "footerHeightDp", 76, 52, 120); }
    public static int footerText(Context ctx) { return metric(ctx, "footerTextSp", 10, 8, 18); }

    public static void applyBlock(View v, int blockKind) {
        if (v == null) return;
        // The padding tag holds the unscaled padding, so calling this again scales from the
        // original instead of from already scaled values.
        Context c=v.getContext(); String p=blockKey(blockKind); int[] pad=(int[])v.getTag(R.id.tag_remote_layout_padding);
        if (pad==null) { pad=new int[]{v.getPaddingLeft(),v.getPaddingTop(),v.getPaddingRight(),v.getPaddingBottom()}; v.setTag(R.id.tag_remote_layout_padding,pad);}
        // group ranges from 50 to 180 percent: a stored left padding of 20px at 180 becomes
        // 20*180/100 = 36px, with integer division truncating. Layout params are handled in a
        // posted runnable because applyParams does nothing while they are null.
        int group=metric(c,p+"PaddingPct",100,50,180); v.setPadding(pad[0]*group/100,pad[1]*group/100,pad[2]*group/100,pad[3]*group/100); v.setMinimumHeight(dp(c,metric(c,p+"MinHeightDp",0,0,320))); v.post(() -> applyBlockParams(v, p));
    }

    public static void applyContentRoot(View root) {
        if (root == null) return;
        // Deferred for the same reason: applyContentRootLater returns early if the root has no
        // layout params yet.
        root.post(() -> applyContentRootLater(root));
    }

    private static void applyParams(View v, String p) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) return; Context c=v.getContext();
        // widthPct clamps to 60..100 and gap to 0..48 dp; the snapshot is taken only once per
        // view.
        LayoutSnapshot snap=(LayoutSnapshot)v.getTag(R.id.tag_remote_layout_params); if(snap==null){ snap=new LayoutSnapshot(lp); v.setTag(R.id.tag_remote_layout_params,snap); } int widthPct=metric(c,p+"WidthPct",100,60,100); int gap=metric(c,p+"GapDp",0,0,48);
        // With a 1080px screen and widthPct 80, the width becomes (int)(1080*0.8f) = 864px. At 100
        // the snapshot width comes back, which may be a MATCH_PARENT or WRAP_CONTENT constant.
        lp.width=widthPct>=100?snap.width:(int)(c.getResources().getDisplayMetrics().widthPixels*widthPct/100f);
        // The gap is added to the original bottom margin, so changing it does not accumulate.
        if (lp instanceof ViewGroup.MarginLayoutParams) { ViewGroup.MarginLayoutParams mp=(ViewGroup.MarginLayoutParams)lp; mp.leftMargin=snap.left; mp.topMargin=snap.top; mp.rightMargin=snap.right; mp.bottomMargin=snap.bottom+dp(c,gap); }
        // Only narrowed views have their horizontal gravity set to center; the gravity is left as
        // it is when the width returns to 100.
        if (widthPct<100) { if (lp instanceof LinearLayout.LayoutParams) ((LinearLayout.LayoutParams)lp).gravity = Gravity.CENTER_HORIZONTAL; else if (lp instanceof FrameLayout.LayoutParams) ((FrameLayout.LayoutParams)lp).gravity = Gravity.CENTER_HORIZONTAL; }
        v.setLayoutParams(lp);
    }

    /**
     * If the server snapshot has the key, its value is clamped and wins; for example 200 for
     * headerIconDp becomes 72. If the key is missing or any exception occurs, the WarTheme value
     * is truncated to int and clamped again.
     */
    public static int metric(Context c,String k,int d,int min,int max){ try{ JSONObject s=ServerUiConfig.snapshot(c); if(s.has(k)) return Math.max(min,Math.min(max,s.optInt(k,d))); }catch(Throwable ignored){} return Math.max(min,Math.min(max,(int)WarTheme.remoteFloat(c,k,d,min,max))); }

    /**
     * Adding .5 before truncation rounds to the nearest pixel, and negative results become 0.
     */
    private static int dp(Context c,float v){ return Math.max(0,(int)(v*c.getResources().getDisplayMetrics().density+.5f)); }
    /**
     * Kinds 1 to 5 pick a key prefix and any other value uses "normal", so the keys read are, for
     * example, "dangerPaddingPct" or "normalGapDp".
     */
    private static String blockKey(int b) { if (b == 1) return "unread"; if (b == 2) return "danger"; if (b == 3) return "identity"; if (b == 4) return "stat"; if (b == 5) return "army"; return "normal"; }

    static void applyBlockParams(View v, String p) { applyParams(v, p); }

    static void applyContentRootLater(View root) {
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        if (lp == null) return;
        int pct = contentWidthPct(root.getContext());
        // At 100 percent the root's params are left exactly as they are.
        if (pct >= 100) return;
        int sw = root.getResources().getDisplayMetrics().widthPixels;
        lp.width = (int) (sw * pct / 100f);
        if (lp instanceof FrameLayout.LayoutParams) ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER_HORIZONTAL;
        else if (lp instanceof LinearLayout.LayoutParams) ((LinearLayout.LayoutParams) lp).gravity = Gravity.CENTER_HORIZONTAL;
        root.setLayoutParams(lp);
    }
}
