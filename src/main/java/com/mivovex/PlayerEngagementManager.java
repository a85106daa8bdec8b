/*
 * Runs a five-step first-play tutorial for each account. Progress is an int from 0 to 5 stored in
 * SharedPreferences under step_ plus the session uid, and a missing entry counts as finished.
 * Guidance shows only while the static activeUid matches the current uid. markNewAccount() or
 * reset() sets activeUid; skipping, completion or clearAutoSession() clears it. onPage() handles a
 * page being shown and onTargetTapped() handles a tap on a tagged view; both can advance the
 * stored step and schedule showStep(), which finds the tagged view and draws the overlay.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

public final class PlayerEngagementManager {
    private PlayerEngagementManager() {}

    private static final String PREFS_NAME = "tutorial_v4";
    private static final String STEP = "step_";
    private static final int TOTAL = 5;

    public static final String TAG_NAV_FARM = "tutorial_nav_farm";
    public static final String TAG_NAV_CITY = "tutorial_nav_city";
    public static final String TAG_NAV_ARMY = "tutorial_nav_army";
    public static final String TAG_NAV_MAP = "tutorial_nav_map";
    public static final String TAG_NAV_STATS = "tutorial_nav_stats";
    public static final String TAG_WHEAT = "tutorial_wheat_plot";
    public static final String TAG_PALACE = "tutorial_palace_building";

    /**
     * Held only in memory, so it starts empty in a new process. A stored step below 5 then shows
     * nothing until markNewAccount() or reset() runs again.
     */
    private static volatile String activeUid = "";

    public static void clearAutoSession() {
        activeUid = "";
    }

    /**
     * With no context or no signed-in uid nothing changes; otherwise the tutorial restarts at step
     * 0 and is armed for this uid.
     */
    public static void markNewAccount(Context c) {
        String uid = uid();
        if (c == null || uid.isEmpty()) return;

        activeUid = uid;
        prefs(c).edit()
                .putInt(STEP + uid, 0)
                .apply();
    }

    /**
     * Same effect as markNewAccount().
     */
    public static void reset(Context c) {
        String uid = uid();
        if (c == null || uid.isEmpty()) return;

        activeUid = uid;
        prefs(c).edit()
                .putInt(STEP + uid, 0)
                .apply();
    }

    public static void skip(Context c) {
        if (c == null) return;

        // Stored as complete, so step() reports 5 and no later page shows guidance for this uid.
        setStep(c, TOTAL);
        activeUid = "";

        if (c instanceof Activity) {
            TutorialGuideOverlay.dismiss((Activity) c);
        }
    }

    /**
     * 0 maps to the map tab, 1 to army, 2 to city and 3 to farm; any other value, negatives
     * included, maps to stats.
     */
    public static String navTag(int id) {
        if (id == 0) return TAG_NAV_MAP;
        if (id == 1) return TAG_NAV_ARMY;
        if (id == 2) return TAG_NAV_CITY;
        if (id == 3) return TAG_NAV_FARM;
        return TAG_NAV_STATS;
    }

    public static void onPage(Activity a) {
        if (a == null || a.isFinishing() || !active(a)) {
            TutorialGuideOverlay.dismiss(a);
            return;
        }

        int step = step(a);

        // A finished tutorial also disarms activeUid, so later pages return at the first check.
        if (step >= TOTAL) {
            TutorialGuideOverlay.dismiss(a);
            activeUid = "";
            return;
        }

        // Reaching the page a navigation step points to completes that step.
        if (step == 0 && a instanceof FarmActivity) {
            step = 1;
            setStep(a, 1);
        }

        if (step == 2 && a instanceof ModularCityActivity) {
            step = 3;
            setStep(a, 3);
        }

        // Reaching the world page on the last step completes the tutorial without a tap.
        if (step == 4 && a instanceof WorldPvpActivity) {
            finish(a);
            return;
        }

        // postDelayed on the decor view runs the task on the UI thread. showStep() drops any
        // request whose expected step no longer matches the stored one.
        final int shownStep = step;
        View decor = a.getWindow().getDecorView();
        decor.postDelayed(new PlayerEngagementRunnable(a, shownStep, 1), 520L);
    }

    public static void showNext(Activity a) {
        if (a == null || a.isFinishing() || !active(a)) return;
        showStep(a, step(a), 0);
    }

    private static void showStep(
            Activity a,
            int expected,
            int tries
    ) {
        // Stale requests end here: a delayed call scheduled for step 2 does nothing once the
        // stored step is 3. Steps at or past 5 never draw.
        if (a.isFinishing() || !active(a) || expected != step(a) || expected >= TOTAL) return;

        String tag;
        int number;
        String title;
        String desc;

        // Steps 1 and 3 point at the building only when the user is already on its page; elsewhere
        // they point at the navigation tab that leads there.
        if (expected == 0) {
            tag = TAG_NAV_FARM;
            number = 1;
            title = "افتح المزرعة";
            desc = "اضغط على أيقونة المزرعة. السهم الذهبي يحدد مكان الخطوة التالية.";
        } else if (expected == 1) {
            number = 2;

            if (a instanceof FarmActivity) {
                tag = TAG_WHEAT;
                title = "طوّر القمح";
                desc = "اضغط على حقل القمح المشار إليه لفتح الترقية والإنتاج.";
            } else {
                tag = TAG_NAV_FARM;
                title = "العودة للمزرعة";
                desc = "ارجع إلى المزرعة لإكمال أول ترقية للموارد.";
            }
        } else if (expected == 2) {
            tag = TAG_NAV_CITY;
            number = 3;
            title = "العودة للمملكة";
            desc = "ارجع إلى المملكة. بعدها سنشير مباشرة إلى القصر.";
        } else if (expected == 3) {
            number = 4;

            if (a instanceof ModularCityActivity) {
                tag = TAG_PALACE;
                title = "طوّر القصر";
                desc = "اضغط على القصر المشار إليه لإدارة المملكة وبدء الترقية.";
            } else {
                tag = TAG_NAV_CITY;
                title = "افتح المملكة";
                desc = "اضغط على المملكة ثم اتبع السهم فوق القصر.";
            }
        } else {
            tag = TAG_NAV_MAP;
            number = 5;
            title = "افتح الخريطة";
            desc = "اضغط على الخريطة لتشاهد الممالك القريبة وتبدأ الاستكشاف.";
        }

        // The tag is searched only within the activity's content view.
        View target = a.findViewById(android.R.id.content).findViewWithTag(tag);

        if (target == null || target.getWidth() == 0 || target.getHeight() == 0) {
            // The target may not be laid out yet; retry a limited number of times.
            if (tries < 12) {
                a.getWindow().getDecorView().postDelayed(
                        new FieldAssignTask(a, expected, tries, 0),
                        130L
                );
            }
            return;
        }

        // number is the step plus one, shown against the total of 5.
        TutorialGuideOverlay.show(a, target, number, TOTAL, title, desc);
    }

    public static void onTargetTapped(Activity a, String clickedTag) {
        if (a == null || clickedTag == null || !active(a)) return;

        int step = step(a);

        boolean correct = false;

        // Only the tag for the current step counts. Other taps, such as the map tab during step 1,
        // are ignored and leave the overlay up.
        if (step == 0 && TAG_NAV_FARM.equals(clickedTag)) {
            correct = true;
        } else if (step == 1 && TAG_WHEAT.equals(clickedTag)) {
            correct = true;
        } else if (step == 2 && TAG_NAV_CITY.equals(clickedTag)) {
            correct = true;
        } else if (step == 3 && TAG_PALACE.equals(clickedTag)) {
            correct = true;
        } else if (step == 4 && TAG_NAV_MAP.equals(clickedTag)) {
            correct = true;
        }

        if (!correct) return;

        TutorialGuideOverlay.dismiss(a);
        // For example, tapping the wheat plot at step 1 stores 2, so the next hint points at the
        // city tab.
        setStep(a, step + 1);

        // The fifth correct tap ends the tutorial with a summary toast instead of another hint.
        if (step + 1 >= TOTAL) {
            activeUid = "";

            GameToast.makeText(
                    a,
                    "✅ البداية جاهزة: طوّر الموارد، درّب جيشك، انضم لتحالف، ثم احتل مملكة العالم وطوّر المعجزة حتى المستوى الأقصى",
                    1
            ).show();

            return;
        }

        a.getWindow().getDecorView().postDelayed(
                new PlayerEngagementRunnable(a, step, 0),
                900L
        );
    }

    /**
     * Receives the step that was just completed, hence the plus one.
     */
    static void advanceFromTarget(Activity a, int step) { showStep(a, step + 1, 0); }

    static void showStepOnPage(Activity a, int shownStep) { showStep(a, shownStep, 0); }

    /**
     * Each retry raises tries by one, which keeps the retry limit in showStep() finite.
     */
    static void retryShowStep(Activity a, int expected, int tries) { showStep(a, expected, tries + 1); }

    /**
     * Same end state as skip(), plus the final-goal toast.
     */
    private static void finish(Activity a) {
        setStep(a, TOTAL);
        activeUid = "";
        TutorialGuideOverlay.dismiss(a);

        GameToast.makeText(
                a,
                "👑 هدفك النهائي: احتل مملكة العالم مع تحالفك وطوّر المعجزة حتى المستوى الأقصى وفق إعدادات السيرفر",
                1
        ).show();
    }

    private static boolean active(Context c) {
        String uid = uid();
        // False whenever no uid is signed in, so an empty activeUid never matches.
        return c != null && !uid.isEmpty() && uid.equals(activeUid);
    }

    private static int step(Context c) {
        String uid = uid();
        // With no uid, or with no stored entry, the tutorial counts as complete.
        return uid.isEmpty() ? TOTAL : prefs(c).getInt(STEP + uid, TOTAL);
    }

    private static void setStep(Context c, int s) {
        String uid = uid();
        if (uid.isEmpty()) return;

        // Values are clamped to 0 through 5, so advancing past the last step still stores 5.
        prefs(c).edit()
                .putInt(STEP + uid, Math.max(0, Math.min(TOTAL, s)))
                .apply();
    }

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String uid() {
        return ServerSession.uid();
    }
}
