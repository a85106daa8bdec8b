/*
 * Restructures an activity's content view into a vertical column: a header on top and the original
 * content below, filling the rest of the height. attach moves the existing content children into a
 * new frame and hands it to wrap. wrap builds the header from an optional 50dp frame for the
 * configured banner unit and a 27dp resource strip. A load for that frame is started only when a
 * valid unit id is configured and consent allows it. A tag on the root and a list of excluded
 * activity names stop it running twice or on those screens.
 */
package com.mivovex;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

/**
 * Adds the persistent ad/resource header above an activity's content.
 * The header takes its own layout space instead of overlaying the content, and
 * an ad is requested only when the server supplied a valid AdMob banner unit.
 */
public final class GameAdBanner {
    /**
     * Set on the wrapper root; attach looks for it so a second call on the same activity changes
     * nothing.
     */
    private static final String TAG = "game_ad_resource_header";

    private GameAdBanner() {}

    public static void attach(Activity activity) {
        if (excluded(activity)) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Skips when there is no content view, nothing has been set yet, or the content is already
        // wrapped, so it must run after the activity sets its content.
        if (content == null || content.getChildCount() == 0 || content.findViewWithTag(TAG) != null) return;
        // Children are copied out before removeAllViews, since removal would shift the indices
        // being read.
        ArrayList<View> existing = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) existing.add(content.getChildAt(i));
        content.removeAllViews();
        FrameLayout body = new FrameLayout(activity);
        for (View child : existing) {
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Each child keeps its own layout params; full-size defaults apply only when it had
            // none.
            if (lp == null) lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            body.addView(child, lp);
        }
        View shell = wrap(activity, body);
        content.addView(shell, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static View wrap(Activity activity, View gameBody) {
        LinearLayout root = new LinearLayout(activity);
        root.setTag(TAG);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF071426);

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable headerBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF10283D, 0xFF06111C});
        // The 1.5dp stroke is rounded to pixels: density 2.0 gives 3.5, truncated to 3px.
        headerBg.setStroke((int) (1.5f * activity.getResources().getDisplayMetrics().density + .5f), 0xFFE1B44F);
        header.setBackground(headerBg);

        // Empty when unset or invalid, in which case no frame is added and the header holds only
        // the resource strip.
        String bannerId = bannerId(activity);
        d3.j banner = null;
        if (!bannerId.isEmpty()) {
            FrameLayout adFrame = new FrameLayout(activity);
            adFrame.setBackgroundColor(0xFF10283D);
            banner = new d3.j(activity);
            banner.setAdSize(d3.i_2.h);
            banner.setAdUnitId(bannerId);
            adFrame.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            header.addView(adFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(50 * activity.getResources().getDisplayMetrics().density + .5f)));
        }
        header.addView(GlobalResourceHud.create(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(27 * activity.getResources().getDisplayMetrics().density + .5f)));
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 gives the body all height left after the wrap-content header.
        root.addView(gameBody, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // Banner is null when no valid unit id was found, so nothing is requested.
        if (banner != null && AdConsentManager.canRequestAds(activity)) {
            d3.j loaded = banner;
            // The banner is loaded only once the Mobile Ads SDK has finished
            // initializing, and only if consent still allows ad requests.
            MobileAds.a(activity, status -> {
                if (AdConsentManager.canRequestAds(activity)) {
                    loaded.a(new d3.h(new d3.g(0)));
                }
            });
        }
        return root;
    }

    private static String bannerId(Activity activity) {
        // Surrounding spaces are trimmed before validation, so " ca-app-pub-12/34 " is accepted as
        // "ca-app-pub-12/34".
        String configured = ServerUiConfig.s(activity, "admobBannerId", "");
        if (configured == null) configured = "";
        configured = configured.trim();
        return validUnit(configured) ? configured : "";
    }

    private static boolean validUnit(String value) {
        // Needs the fixed prefix, digits, one slash and digits: "ca-app-pub-12/34" passes,
        // "ca-app-pub-12/34/5" fails.
        return value != null && value.matches("^ca-app-pub-[0-9]+/[0-9]+$");
    }

    private static boolean excluded(Activity activity) {
        // Simple names match regardless of package; any name starting with Admin is excluded, the
        // rest only by exact name.
        String name = activity.getClass().getSimpleName();
        return name.startsWith("Admin")
            || name.equals("LoginActivity")
            || name.equals("LaunchActivity")
            || name.equals("KingdomSelectActivity")
            || name.equals("ServerSelectActivity")
            || name.equals("ServerTestActivity");
    }
}
