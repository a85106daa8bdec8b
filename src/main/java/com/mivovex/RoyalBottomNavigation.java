/*
 * Builds a five-tab bottom navigation bar, overlays it on an activity's content FrameLayout and
 * sends tab taps to the matching screen. attach skips entry, setup and admin screens and any root
 * that already holds the bar, pads the first page view so its content ends above the bar, then
 * adds one item per tab in the order order() returns, highlighting the tab active() picks from the
 * activity type. onNavItemClick notifies the engagement guide and calls go(), which prefers
 * world-kingdom screens when worldContextId() finds a kingdom id and otherwise opens the
 * standalone screens. Every per-tab array and method shares one tab index.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * شريط تنقل سفلي يُضاف إلى صفحات اللعبة.
 * الترتيب الافتراضي: الخريطة | الجيش | المملكة | المزرعة | الإحصائيات
 * يمكن تعديل الترتيب عبر إعداد footerOrderCsv والأيقونات عبر nav*IconUrl.
 */
public final class RoyalBottomNavigation {
    /**
     * Marks the bar view through the plain setTag(Object) slot, so attach can find an existing bar
     * with findViewWithTag and isNavigationBar can recognise it by Integer equality.
     */
    private static final int TAG = 1297042507;

    private RoyalBottomNavigation() {
    }

    /**
     * IDS, ICONS, LABEL_KEYS, ICON_KEYS and DEFAULT_LABELS are parallel: index 0 map, 1 army, 2
     * city, 3 farm, 4 stats. active() and go() hard-code the same indices, so reordering one array
     * means reordering all of them and those methods.
     */
    private static final String[] IDS = {"map", "army", "city", "farm", "stats"};
    private static final int[] ICONS = {
            R.drawable.nav_map_icon,
            R.drawable.nav_army_icon,
            R.drawable.nav_city_icon,
            R.drawable.nav_farm_icon,
            R.drawable.nav_stats_icon
    };
    private static final String[] LABEL_KEYS = {
            "footerLabelMap", "footerLabelArmy", "footerLabelCity", "footerLabelFarm", "footerLabelStats"
    };
    private static final String[] ICON_KEYS = {
            "navMapIconUrl", "navArmyIconUrl", "navCityIconUrl", "navFarmIconUrl", "navStatsIconUrl"
    };
    private static final String[] DEFAULT_LABELS = {
            "الخريطة", "الجيش", "المملكة", "المزرعة", "الإحصائيات"
    };

    public static void attach(Activity a) {
        if (skip(a)) {
            return;
        }
        View content = a.findViewById(android.R.id.content);
        if (!(content instanceof FrameLayout)) {
            return;
        }
        FrameLayout root = (FrameLayout) content;
        // Stops a second bar when attach runs again on the same activity, and because it comes
        // before the padding step it also stops the page's bottom padding growing by h each time.
        if (root.findViewWithTag(TAG) != null) {
            return;
        }
        int h = dp(a, RemoteStyleLayout.footerHeight(a));
        // Only the first child is padded, by adding h to its existing bottom padding; a
        // KingdomGameView is left full height and sits under the bar.
        View page = root.getChildCount() > 0 ? root.getChildAt(0) : null;
        if (page != null && !(page instanceof KingdomGameView)) {
            page.setPadding(page.getPaddingLeft(), page.getPaddingTop(),
                    page.getPaddingRight(), page.getPaddingBottom() + h);
        }
        LinearLayout bar = new LinearLayout(a);
        bar.setTag(TAG);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        bar.setBackground(WarTheme.navBar(a));
        bar.setElevation(dp(a, WarTheme.isWar(a) ? 7 : 12));
        // -1 when the activity matches no tab, in which case no item is drawn as selected.
        int active = active(a);
        java.util.ArrayList<Integer> order = order(a);
        for (int idx = 0; idx < order.size(); idx++) {
            final int i = order.get(idx);
            boolean selected = i == active;
            LinearLayout item = new LinearLayout(a);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setPadding(dp(a, 3), dp(a, 4), dp(a, 3), dp(a, 2));
            item.setBackground(WarTheme.navItem(a, selected));

            FrameLayout iconFrame = new FrameLayout(a);
            iconFrame.setBackground(WarTheme.iconFrame(a, selected));
            iconFrame.setClipChildren(false);
            iconFrame.setClipToPadding(false);
            int iconSize = dp(a, RemoteStyleLayout.footerIcon(a));
            LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            frameParams.gravity = Gravity.CENTER_HORIZONTAL;
            frameParams.setMargins(0, 0, 0, dp(a, 1));
            item.addView(iconFrame, frameParams);

            ImageView icon = new ImageView(a);
            RemoteStyleAssets.applySetting(icon, ICON_KEYS[i], ICONS[i]);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int pad = dp(a, 6);
            icon.setPadding(pad, pad, pad, pad);
            // The war tint is applied only when the server setting for this icon key is empty, so
            // a remote image keeps its own colours.
            boolean hasRemoteIcon = !ServerUiConfig.s(a, ICON_KEYS[i], "").isEmpty();
            if (!hasRemoteIcon) {
                WarTheme.tintWarIcon(icon, selected);
            }
            iconFrame.addView(icon, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));

            TextView name = new TextView(a);
            name.setText(ServerUiConfig.s(a, LABEL_KEYS[i], DEFAULT_LABELS[i]));
            name.setTextColor(WarTheme.navText(a, selected));
            name.setTextSize(RemoteStyleLayout.footerText(a));
            name.setGravity(Gravity.CENTER);
            name.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            item.addView(name, new LinearLayout.LayoutParams(-1, dp(a, 21)));

            // The item's tag is navTag(i), not TAG, so the engagement guide can find individual
            // tabs while isNavigationBar matches only the bar itself.
            item.setTag(PlayerEngagementManager.navTag(i));
            item.setOnClickListener(new IndexedClickListener(i, 6, a));
            // Zero width with weight 1 splits the bar's width equally among the items.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -1, 1);
            lp.setMargins(dp(a, 2), dp(a, 3), dp(a, 2), dp(a, 3));
            bar.addView(item, lp);
        }
        // Added last, so it is drawn above the page, pinned to the bottom at height h.
        root.addView(bar, new FrameLayout.LayoutParams(-1, h, Gravity.BOTTOM));
    }

    public static boolean isNavigationBar(View v) {
        // equals returns false for a null tag or a tag of another type instead of throwing.
        return v != null && Integer.valueOf(TAG).equals(v.getTag());
    }

    /**
     * Reads footerOrderCsv, trims and lower-cases each entry, ignores unknown or repeated ids,
     * then appends any tab not listed in default order, so the result holds all five indices once
     * each. Example: "stats, MAP,map,foo" gives [4, 0, 1, 2, 3].
     */
    private static java.util.ArrayList<Integer> order(Activity a) {
        String csv = ServerUiConfig.s(a, "footerOrderCsv", "map,army,city,farm,stats");
        java.util.ArrayList<Integer> result = new java.util.ArrayList<>();
        java.util.HashSet<Integer> seen = new java.util.HashSet<>();
        for (String rawKey : csv.split(",")) {
            String key = rawKey.trim().toLowerCase(java.util.Locale.ROOT);
            for (int i = 0; i < IDS.length; i++) {
                if (IDS[i].equals(key) && seen.add(i)) {
                    result.add(i);
                }
            }
        }
        for (int i = 0; i < IDS.length; i++) {
            if (seen.add(i)) {
                result.add(i);
            }
        }
        return result;
    }

    /**
     * The checks run in order: a WorldKingdomActivity showing its army page returns 1 before the
     * general WorldKingdomActivity check would return 2.
     */
    private static int active(Activity a) {
        if (a instanceof WorldKingdomActivity && ((WorldKingdomActivity) a).isArmyPage()) {
            return 1;
        }
        if (a instanceof WorldPvpActivity) {
            return 0;
        }
        if (a instanceof ArmyActivity) {
            return 1;
        }
        if (a instanceof WorldKingdomActivity || a instanceof ModularCityActivity) {
            return 2;
        }
        if (a instanceof WorldKingdomFarmActivity || a instanceof FarmActivity) {
            return 3;
        }
        if (a instanceof PlayerStatisticsActivity) {
            return 4;
        }
        return -1;
    }

    /**
     * A tap also tells the new-player guide which tab was opened.
     */
    static void onNavItemClick(Activity a, int i, View v) {
        // The guide is told about the tap before navigation starts.
        PlayerEngagementManager.onTargetTapped(a, PlayerEngagementManager.navTag(i));
        go(a, i);
    }

    /**
     * Tab 0 ignores the kingdom context: footerMapAction "villages" (any case) opens the village
     * switcher, otherwise WorldPvpActivity is opened unless it is already the current screen.
     */
    private static void go(Activity a, int i) {
        int worldKingdomId = worldContextId(a);
        if (i == 0) {
            boolean villagesFirst = "villages".equalsIgnoreCase(ServerUiConfig.s(a, "footerMapAction", "map"));
            if (villagesFirst) {
                VillageSwitcher.show(a);
            } else if (!(a instanceof WorldPvpActivity)) {
                start(a, new Intent(a, WorldPvpActivity.class));
            }
            return;
        }
        // With a kingdom id, tabs 1 to 3 go to world-kingdom screens; when the current screen
        // already shows that kingdom, army and city switch page in place rather than starting a
        // new activity.
        if (worldKingdomId > 0) {
            if (i == 1) {
                if (a instanceof WorldKingdomActivity && ((WorldKingdomActivity) a).worldKingdomId() == worldKingdomId) {
                    ((WorldKingdomActivity) a).showKingdomPage(true);
                } else {
                    start(a, new Intent(a, WorldKingdomActivity.class)
                            .putExtra("kingdomId", worldKingdomId)
                            .putExtra("kingdomPage", "army"));
                }
                return;
            }
            if (i == 2) {
                if (a instanceof WorldKingdomActivity && ((WorldKingdomActivity) a).worldKingdomId() == worldKingdomId) {
                    ((WorldKingdomActivity) a).showKingdomPage(false);
                } else {
                    start(a, new Intent(a, WorldKingdomActivity.class)
                            .putExtra("kingdomId", worldKingdomId));
                }
                return;
            }
            if (i == 3) {
                if (a instanceof WorldKingdomFarmActivity
                        && ((WorldKingdomFarmActivity) a).worldKingdomId() == worldKingdomId) {
                    // This kingdom's farm is already showing, so nothing is started.
                    return;
                }
                start(a, new Intent(a, WorldKingdomFarmActivity.class)
                        .putExtra("kingdomId", worldKingdomId));
                return;
            }
            if (i == 4) {
                if (!(a instanceof PlayerStatisticsActivity)) {
                    start(a, new Intent(a, PlayerStatisticsActivity.class));
                }
                return;
            }
        }
        // Without a kingdom context, the standalone screen opens unless it is already active; any
        // index other than 1, 2 or 3 falls through to statistics.
        if (i != active(a)) {
            Intent intent = i == 1 ? new Intent(a, ArmyActivity.class)
                    : i == 2 ? new Intent(a, ModularCityActivity.class)
                    : i == 3 ? new Intent(a, FarmActivity.class)
                    : new Intent(a, PlayerStatisticsActivity.class);
            start(a, intent);
        }
    }

    private static void start(Activity a, Intent i) {
        // REORDER_TO_FRONT brings an existing instance of the target forward instead of stacking
        // another, and NO_ANIMATION with overridePendingTransition(0, 0) makes the switch instant.
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        a.startActivity(i);
        a.overridePendingTransition(0, 0);
    }

    private static boolean skip(Activity a) {
        // Besides the listed classes, any activity whose simple class name starts with "Admin"
        // gets no bar.
        return a instanceof LaunchActivity || a instanceof LoginActivity
                || a instanceof ServerSelectActivity || a instanceof ServerTestActivity
                || a instanceof KingdomSelectActivity || a instanceof GameAssistantActivity
                || a.getClass().getSimpleName().startsWith("Admin");
    }

    private static int dp(Activity a, float v) {
        // Rounds to the nearest pixel with a floor of 1; 12dp at density 2.625 gives 31.5 + 0.5 =
        // 32, and 0 or negative input gives 1.
        return Math.max(1, (int) (v * a.getResources().getDisplayMetrics().density + .5f));
    }

    /**
     * Returns at least 1 inside world-kingdom screens even when their id is 0 or negative, uses a
     * HUD provider's id only when it can manage the kingdom, and otherwise takes the shared
     * context id; go() treats any result of 0 or less as no kingdom.
     */
    private static int worldContextId(Activity a) {
        if (a instanceof WorldKingdomActivity) {
            return Math.max(1, ((WorldKingdomActivity) a).worldKingdomId());
        }
        if (a instanceof WorldKingdomFarmActivity) {
            return Math.max(1, ((WorldKingdomFarmActivity) a).worldKingdomId());
        }
        if (a instanceof WorldKingdomHudProvider) {
            WorldKingdomHudProvider provider = (WorldKingdomHudProvider) a;
            if (provider.canManageKingdom()) {
                return Math.max(1, provider.worldKingdomId());
            }
        }
        return WorldKingdomContext.isActive(a) ? WorldKingdomContext.id(a) : 0;
    }
}
