/*
 * Builds and keeps current a two-row game header placed above an activity's content: a resource
 * strip (player chip plus four storage meters) and a row of action buttons. attach either
 * refreshes an existing header, extends an older tagged header wrapper, or moves the activity's
 * current content into a body frame under a new Shell. While attached, the Hud and ActionBar each
 * run a repeating task: the Hud requests a server sync and redraws every 15 seconds, and the
 * ActionBar re-reads badge and gold values every 2.5 seconds. Values shown come from the session's
 * SharedPreferences or, in a kingdom context, from the activity or WorldKingdomContext. The static
 * sync fields are shared by every instance in the process.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;

import org.json.JSONObject;

public final class GlobalResourceHud {
	/**
	 * attach, refreshExternal and villageChanged find header views again through these tags with
	 * findViewWithTag, and isHeaderGeometry reports any view carrying one of the four.
	 */
	private static final String LEGACY_WRAPPER_TAG = "game_ad_resource_header";
	private static final String TAG = "global_resource_storage_hud_v4";
	private static final String HUD_TAG = "global_resource_storage_hud";
	private static final String ACTION_TAG = "global_action_bar_v4";

	/**
	 * Time of the last successful resource sync, shared by every Hud; sync skips requests within
	 * 12 seconds of it, and villageChanged resets it to zero so the next sync runs at once.
	 */
	private static volatile long lastServerSync = 0L;
	/**
	 * True while a resource request is in flight; both callbacks clear it, so a failure lets the
	 * next tick try again.
	 */
	private static volatile boolean syncing = false;

	/**
	 * Time of the last successful profile load; IdentityChip reads and writes it through the
	 * static accessors, and a failed load leaves it unchanged.
	 */
	private static volatile long lastProfileSync = 0L;
	/**
	 * Set while any chip is loading a profile, so only one load runs across the process at a time.
	 */
	private static volatile boolean profileSyncing = false;

	private GlobalResourceHud() {
	}

	/**
	 * Returns the action row height in pixels from the server-configured dp value under
	 * headerActionHeightDp, falling back to 54 on tablets, 46 on phones in landscape and 48
	 * otherwise, then converted by dp; 48 dp at density 2.0 gives 96 px.
	 */
	public static int actionHeight(Activity a) {
		final boolean tablet = isTablet(a);
		final boolean landscape = isLandscape(a);
		return dp(a, ServerUiConfig.i(a, "headerActionHeightDp", tablet ? 54 : landscape ? 46 : 48, 34, 100));
	}
	/**
	 * May be called repeatedly for the same activity; the tag lookups make later calls refresh
	 * instead of wrapping the content again. Excluded screens and an empty content view are left
	 * untouched.
	 */
	public static void attach(final Activity a) {
		if (excluded(a)) return;
		final ViewGroup root = a.findViewById(android.R.id.content);
		if (root == null || root.getChildCount() == 0) return;

		final View existing = root.findViewWithTag(TAG);
		// Already wrapped: heights are recomputed because the configuration may have changed since
		// the shell was built, then the data is reloaded.
		if (existing instanceof Shell) {
			final Shell shell = (Shell) existing;
			shell.applyResponsiveHeights();
			shell.refresh();
			hideLegacyCityActions(a);
			return;
		}

		// An older header wrapper is kept as it is; only the action row is added or resized and
		// the resource strip resized, without moving any content.
		final View legacy = root.findViewWithTag(LEGACY_WRAPPER_TAG);
		if (legacy instanceof LinearLayout) {
			final LinearLayout wrapper = (LinearLayout) legacy;
			View existingActions = wrapper.findViewWithTag(ACTION_TAG);
			if (!(existingActions instanceof ActionBar)) {
				ActionBar actions = new ActionBar(a);
				actions.setTag(ACTION_TAG);
				// Index min(1, count) places the new row right after the wrapper's first child, or
				// first when the wrapper is empty.
				wrapper.addView(actions, Math.min(1, wrapper.getChildCount()), new LinearLayout.LayoutParams(-1, actionHeight(a)));
			} else {
				existingActions.setLayoutParams(new LinearLayout.LayoutParams(-1, actionHeight(a)));
				((ActionBar) existingActions).refresh();
			}
			View existingHud = wrapper.findViewWithTag(HUD_TAG);
			if (existingHud instanceof Hud) {
				existingHud.setLayoutParams(new LinearLayout.LayoutParams(-1, resourceHeight(a)));
				((Hud) existingHud).refresh();
			}
			hideLegacyCityActions(a);
			return;
		}

		// Move the current content below a new header shell.
		final ArrayList<View> children = new ArrayList<>();
		// Children are copied out before removeAllViews, because afterwards they can no longer be
		// read from root, and each must be detached before the body frame can adopt it.
		for (int i = 0; i < root.getChildCount(); i++) children.add(root.getChildAt(i));
		root.removeAllViews();

		final Shell shell = new Shell(a);
		shell.setTag(TAG);
		shell.hud = new Hud(a);
		shell.hud.setTag(HUD_TAG);
		shell.actions = new ActionBar(a);
		shell.actions.setTag(ACTION_TAG);
		// Order matters: the vertical Shell stacks the resource strip, the action row, then the
		// body, which has zero height and weight 1 so it fills whatever the two fixed rows leave.
		shell.addView(shell.hud, new LinearLayout.LayoutParams(-1, resourceHeight(a)));
		shell.addView(shell.actions, new LinearLayout.LayoutParams(-1, actionHeight(a)));

		final FrameLayout body = new FrameLayout(a);
		body.setClipChildren(false);
		body.setClipToPadding(false);
		body.setBackground(WarTheme.page(a));
		// Every former child fills the body frame and keeps the stacking order it had in the
		// content view.
		for (View child : children) body.addView(child, new FrameLayout.LayoutParams(-1, -1));
		shell.addView(body, new LinearLayout.LayoutParams(-1, 0, 1f));

		root.addView(shell, new ViewGroup.LayoutParams(-1, -1));
		shell.refresh();
		hideLegacyCityActions(a);
		// A follow-up ActivityActionTask2 is posted through the content view with a 250 ms delay.
		root.postDelayed(new ActivityActionTask2(a, 6), 250L);
	}

	static long getLastProfileSync() { return lastProfileSync; }

	/**
	 * Checks only the direct children of a group for a TextView whose text equals one of five
	 * fixed action labels; nested groups are not searched, and a view that is not a group always
	 * gives false.
	 */
	private static boolean containsActionLabel(final View v) {
		if (!(v instanceof ViewGroup)) return false;
		final ViewGroup group = (ViewGroup) v;
		for (int i = 0; i < group.getChildCount(); i++) {
			final View child = group.getChildAt(i);
			if (child instanceof TextView) {
				final String t = String.valueOf(((TextView) child).getText());
				if (t.equals("المهام") || t.equals("التحالف") || t.equals("الرسائل") || t.equals("الصوت") || t.equals("الإعدادات")) return true;
			}
		}
		return false;
	}

	/**
	 * Creates a standalone resource strip carrying the HUD tag and fills it once; its repeating
	 * tick starts only when it is attached to a window.
	 */
	public static View create(Activity activity) { Hud hud = new Hud(activity); hud.setTag(HUD_TAG); hud.refresh(); return hud; }
	static boolean isProfileSyncing() { return profileSyncing; }

	/**
	 * Rounded progress bar that draws a track, a fill proportional to the ratio and a gold
	 * outline, easing the fill towards a new ratio over several frames.
	 */
	public static final class StorageBar extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int color;
		/**
		 * target is the clamped ratio from setRatio; shown is the ratio currently drawn, and it
		 * moves towards target on every draw.
		 */
		private float target = 0f;
		private float shown = 0f;
		/**
		 * Both gradients depend on the view height, so onSizeChanged builds them, and they stay
		 * null until the first size change.
		 */
		private Shader fillShader;
		private Shader trackShader;

		public StorageBar(Activity activity, int color) {
			super(activity);
			this.color = color;
		}

		@Override
		public void onDraw(Canvas c) {
			super.onDraw(c);
			final float w = getWidth();
			final float h = getHeight();
			final float radius = h / 2f;
			paint.setStyle(Paint.Style.FILL);
			paint.setShader(trackShader);
			c.drawRoundRect(0, 0, w, h, radius, radius, paint);

			paint.setShader(fillShader);
			// The fill is never narrower than the bar's height, so a tiny ratio still shows a
			// round end: with w 100 and h 10, a ratio of 0.03 draws 10 px instead of 3.
			float fillW = Math.max(h, shown * w);
			// Inset by one pixel so the fill sits inside the track; Math.max keeps the right edge
			// at 1 or more.
			c.drawRoundRect(1, 1, Math.max(1, fillW - 1), h - 1, radius, radius, paint);
			paint.setShader(null);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp(1));
			paint.setColor(0xFFE8C56D);
			c.drawRoundRect(0.5f, 0.5f, w - 0.5f, h - 0.5f, radius, radius, paint);
			paint.setStyle(Paint.Style.FILL);
			// Ease the shown fill towards the target ratio.
			shown += (target - shown) * 0.09f;
			// Each frame closes 9 percent of the remaining gap: easing from 0.72 towards 1.0, the
			// next frame shows 0.7452. Redraws every 32 ms stop once the gap is at most 0.002.
			if (Math.abs(target - shown) > 0.002f) postInvalidateDelayed(32);
		}

		@Override
		public void onSizeChanged(int w, int h, int ow, int oh) {
			super.onSizeChanged(w, h, ow, oh);
			// The track is a dark three-stop vertical gradient; the fill runs from a lightened to
			// a darkened tone of the bar colour. Math.max keeps the gradient from having zero
			// height.
			trackShader = new LinearGradient(0, 0, 0, Math.max(1, h), new int[]{0xFF05101A, 0xFF20384B, 0xFF030A10}, null, Shader.TileMode.CLAMP);
			fillShader = new LinearGradient(0, 0, 0, Math.max(1, h), new int[]{light(color), color, dark(color)}, null, Shader.TileMode.CLAMP);
		}

		private int dp(float v) { return Math.max(1, (int) (v * getResources().getDisplayMetrics().density + .5f)); }
		/**
		 * Halves each channel and returns an opaque colour: 0xFFFFC83D becomes rgb 127, 100, 30.
		 */
		private int dark(int c) { return Color.rgb(Color.red(c) / 2, Color.green(c) / 2, Color.blue(c) / 2); }
		/**
		 * Adds 65 to each channel, capped at 255: 0xFFFFC83D becomes rgb 255, 255, 126.
		 */
		private int light(int c) { return Color.rgb(Math.min(255, Color.red(c) + 65), Math.min(255, Color.green(c) + 65), Math.min(255, Color.blue(c) + 65)); }

		/**
		 * Clamps to 0..1 and ignores changes under 0.0005, so repeated ticks with equal values
		 * cause no redraw. While nothing is drawn yet, the animation starts from 72 percent of the
		 * new ratio instead of zero, so a fresh bar grows only a little.
		 */
		public void setRatio(float v) {
			float clamped = Math.max(0f, Math.min(1f, v));
			if (Math.abs(clamped - target) < .0005f) return;
			target = clamped;
			if (shown == 0f) shown = clamped * .72f;
			invalidate();
		}
	}
	// Hides the city screen's own side actions, reached through its private fields.
	static void hideLegacyActions(Activity a) { hideLegacyCityActions(a); }
	/**
	 * Acts only on ModularCityActivity. Through reflection it hides each side-menu entry that is a
	 * TextView or contains a known action label, then searches the city's root view for the
	 * alliance shortcut toggle. Any failure, such as a missing field or an entry that is not a
	 * View, is swallowed and leaves the later steps undone.
	 */
	private static void hideLegacyCityActions(final Activity a) {
		if (!(a instanceof ModularCityActivity)) return;
		try {
			final Field f = ModularCityActivity.class.getDeclaredField("sideMenuViews");
			f.setAccessible(true);
			final Object value = f.get(a);
			if (value instanceof ArrayList) {
				final ArrayList<?> menu = (ArrayList<?>) value;
				for (Object o : menu) {
					final View v = (View) o;
					if (v instanceof TextView || containsActionLabel(v)) v.setVisibility(View.GONE);
				}
			}
			final Field rootField = ModularCityActivity.class.getDeclaredField("root");
			rootField.setAccessible(true);
			final Object rootValue = rootField.get(a);
			if (rootValue instanceof ViewGroup) hideToggle((ViewGroup) rootValue);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Converts dp to pixels, rounded to nearest and never below 1: 0.3 dp at density 1.0 still
	 * gives 1 px. The inner classes repeat the same formula with their own resources.
	 */
	private static int dp(final Activity a, final float v) {
		return Math.max(1, (int) (v * a.getResources().getDisplayMetrics().density + .5f));
	}

	/**
	 * Total header height; a phone in portrait using the fallback values gets 82 + 48 = 130 dp.
	 */
	public static int headerHeight(Activity a) { return resourceHeight(a) + actionHeight(a); }
	/**
	 * Resource strip height from headerResourceHeightDp; the fallbacks are 70 or 88 dp on tablets
	 * and 62 or 82 dp on phones, the smaller one in landscape.
	 */
	public static int resourceHeight(Activity a) {
		final boolean landscape = isLandscape(a);
		final boolean tablet = isTablet(a);
		final int fallback = tablet ? (landscape ? 70 : 88) : (landscape ? 62 : 82);
		return dp(a, ServerUiConfig.i(a, "headerResourceHeightDp", fallback, 40, 140));
	}

	/**
	 * Screens are excluded by simple class name: any name starting with Admin, plus the login,
	 * launch, kingdom-select, server-select and server-test screens.
	 */
	private static boolean excluded(final Activity a) {
		final String n = a.getClass().getSimpleName();
		return n.startsWith("Admin") || n.equals("LoginActivity") || n.equals("LaunchActivity") || n.equals("KingdomSelectActivity") || n.equals("ServerSelectActivity") || n.equals("ServerTestActivity");
	}
	/**
	 * Lets other layout code recognise header views by their tag; a null view or an untagged one
	 * gives false.
	 */
	public static boolean isHeaderGeometry(final View child) {
		if (child == null) return false;
		final Object tag = child.getTag();
		return TAG.equals(tag) || HUD_TAG.equals(tag) || ACTION_TAG.equals(tag) || LEGACY_WRAPPER_TAG.equals(tag);
	}

	/**
	 * Walks the whole tree depth first and hides every view whose content description contains a
	 * fixed phrase; it still recurses into the children of views it has just hidden.
	 */
	private static void hideToggle(final ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			final View c = g.getChildAt(i);
			final CharSequence d = c.getContentDescription();
			if (d != null && d.toString().contains("اختصارات التحالف")) c.setVisibility(View.GONE);
			if (c instanceof ViewGroup) hideToggle((ViewGroup) c);
		}
	}

	static boolean isLandscapeLayout(Activity a) { return isLandscape(a); }

	private static boolean isLandscape(Activity a) { return a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE; }

	static void setLastProfileSync(long v) { lastProfileSync = v; }

	static void setProfileSyncing(boolean v) { profileSyncing = v; }

	/**
	 * A tablet is any screen whose smallest width is at least 600 dp, whatever the orientation.
	 */
	private static boolean isTablet(Activity a) { return a.getResources().getConfiguration().smallestScreenWidthDp >= 600; }

	private static boolean isWorldKingdomVillage(Activity activity) {
		return activity instanceof WorldKingdomActivity && !((WorldKingdomActivity) activity).isArmyPage();
	}

	/**
	 * Row of action buttons with optional counter badges and a gold entry. Server config sets the
	 * order, and a timer re-reads the badges and gold text from preferences.
	 */
	public static final class ActionBar extends LinearLayout {
		private final Activity activity;
		/**
		 * Slots by badge index: addAction stores the alliance badge at 1 and the messages badge at
		 * 2, and a null slot turns setBadge into a no-op.
		 */
		private final TextView[] badges = new TextView[3];
		/**
		 * Set only when the gold action is built; while it is null, refresh skips the gold text.
		 */
		private TextView goldText;
		/**
		 * Re-arms itself every 2.5 seconds while attached; the attach and detach hooks start and
		 * cancel it.
		 */
		private final Runnable badgeTick = new Runnable() { public void run() { refresh(); postDelayed(this, 2500L); } };

		public ActionBar(Activity a) {
			super(a);
			activity = a;
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			setPadding(dp(3), dp(2), dp(3), dp(2));
			setBackground(WarTheme.actionBarBackground(a));
			// Builds the button order: ids are trimmed and lowercased, unknown ones are dropped,
			// and the LinkedHashSet keeps each id at its first position. For example 'Gold,
			// sound,gold,x' yields gold and sound, and the loop below then appends tasks, alliance
			// and messages, so each of the five buttons appears exactly once.
			final String raw = ServerUiConfig.s(a, "headerActionOrderCsv", "tasks,alliance,messages,sound,gold");
			final LinkedHashSet<String> order = new LinkedHashSet<>();
			for (String x : raw.split(",")) {
				final String id = x.trim().toLowerCase(Locale.ROOT);
				if (id.equals("tasks") || id.equals("alliance") || id.equals("messages") || id.equals("sound") || id.equals("gold")) order.add(id);
			}
			// Append any action missing from the configured order.
			for (String id : new String[]{"tasks", "alliance", "messages", "sound", "gold"}) order.add(id);
			for (String id : order) addNamed(id);
		}
		private int dp(float v) { return Math.max(1, (int) (v * getResources().getDisplayMetrics().density + .5f)); }
		/**
		 * Removing the callback before posting keeps a detach and reattach from running two badge
		 * loops at once.
		 */
		@Override public void onAttachedToWindow() { super.onAttachedToWindow(); removeCallbacks(badgeTick); post(badgeTick); }
		@Override public void onDetachedFromWindow() { removeCallbacks(badgeTick); super.onDetachedFromWindow(); }

		public void refresh() {
			// Reads the session's local save file; missing keys give zero, so badges stay hidden
			// and gold shows 0.
			SharedPreferences p = activity.getSharedPreferences(ServerSession.localSaveKey(), Activity.MODE_PRIVATE);
			setBadge(1, p.getInt("unreadAllianceMessages", 0));
			int normal = p.getInt("unreadMessages", 0);
			// Uses the stored total when there is one, otherwise unread messages plus unread
			// reports, so 3 messages and 2 reports show 5.
			setBadge(2, p.getInt("unreadMessagesTotal", normal + p.getInt("unreadReports", 0)));
			if (goldText != null) {
				String next = ServerUiConfig.s(activity, "headerGoldLabel", "الذهب") + " " + goldValue(p.getLong("gold", 0L));
				// The text is set only when it changed, which avoids a relayout every 2.5 seconds.
				if (!next.contentEquals(goldText.getText())) goldText.setText(next);
			}
		}
		/**
		 * Abbreviates with one decimal in US format: 1,500,000 gives 1.5M, 2,345 gives 2.3K, and a
		 * negative amount shows 0.
		 */
		private String goldValue(long gold) {
			if (gold >= 1000000L) return String.format(Locale.US, "%.1fM", gold / 1E06F);
			if (gold >= 1000L) return String.format(Locale.US, "%.1fK", gold / 1000.0F);
			return String.valueOf(Math.max(0L, gold));
		}
		/**
		 * Hides the badge for zero or negative counts and shows 99+ above 99. Visibility and text
		 * are set only when they change.
		 */
		private void setBadge(int i, int n) {
			TextView b = badges[i]; if (b == null) return; int visible = n > 0 ? VISIBLE : GONE;
			if (b.getVisibility() != visible) b.setVisibility(visible); String text = n > 99 ? "99+" : String.valueOf(Math.max(0, n));
			if (!text.contentEquals(b.getText())) b.setText(text);
		}
		private void addNamed(String id) {
			// tasks (labelled by the market key, then the tasks key, then a default), alliance,
			// messages and sound each get an ActionBarRunnableDispatcher with index 0 to 3; only
			// alliance and messages get badges.
			if ("tasks".equals(id)) addAction(-1, R.drawable.city_market_red_sprite, ServerUiConfig.s(activity, "headerMarketLabel", ServerUiConfig.s(activity, "headerTasksLabel", "السوق")), new ActionBarRunnableDispatcher(this, 0));
			else if ("alliance".equals(id)) addAction(1, R.drawable.icon_members_generated, ServerUiConfig.s(activity, "headerAllianceLabel", "التحالف"), new ActionBarRunnableDispatcher(this, 1));
			else if ("messages".equals(id)) addAction(2, R.drawable.icon_inbox_generated, ServerUiConfig.s(activity, "headerMessagesLabel", "الرسائل"), new ActionBarRunnableDispatcher(this, 2));
			else if ("sound".equals(id)) addAction(-1, R.drawable.ic_settings_generated, ServerUiConfig.s(activity, "headerSoundLabel", "الإعدادات"), new ActionBarRunnableDispatcher(this, 3));
			else if ("gold".equals(id)) addGoldAction();
		}
		/**
		 * Each launch helper starts one screen from the bar's activity.
		 */
		static void openMarket(ActionBar bar) { bar.activity.startActivity(new Intent(bar.activity, MarketActivity.class)); }
		static void openAlliance(ActionBar bar) { bar.activity.startActivity(new Intent(bar.activity, AllianceActivity.class)); }
		static void openInbox(ActionBar bar) { bar.activity.startActivity(new Intent(bar.activity, PrivateInboxActivity.class)); }
		static void openSoundSettings(ActionBar bar) { bar.activity.startActivity(new Intent(bar.activity, SoundSettingsActivity.class)); }
		/**
		 * Gold entry: a highlighted item background, an icon, and the goldText label that refresh
		 * fills; clicks go through MultiActivityClickDispatcher with index 0.
		 */
		private void addGoldAction() {
			FrameLayout item = new FrameLayout(activity);
			item.setBackground(WarTheme.actionItem(activity, true));
			item.setOnClickListener(new MultiActivityClickDispatcher(this, 0));
			LinearLayout row = new LinearLayout(activity);
			row.setOrientation(HORIZONTAL);
			row.setGravity(Gravity.CENTER);
			// In the RTL row the icon, added first, sits at the right edge with the text to its
			// left, although the bar itself is LTR.
			row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			ImageView icon = new ImageView(activity);
			RemoteStyleAssets.apply(icon, R.drawable.ic_gold_store_3d);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			row.addView(icon, new LinearLayout.LayoutParams(dp(isLandscapeLayout(activity) ? 23 : 27), -1));
			goldText = new TextView(activity);
			goldText.setTextColor(WarTheme.accent(activity));
			goldText.setTextSize(isLandscapeLayout(activity) ? 8.8f : 9.8f);
			goldText.setGravity(Gravity.CENTER);
			goldText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			row.addView(goldText, new LinearLayout.LayoutParams(0, -1, 1));
			FrameLayout.LayoutParams rp = new FrameLayout.LayoutParams(-1, -1);
			rp.setMargins(dp(4), dp(1), dp(4), dp(1));
			item.addView(row, rp);
			LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(0, -1, 1);
			ip.setMargins(dp(2), 0, dp(2), 0);
			addView(item, ip);
		}
		/**
		 * Starts a 60 ms shrink to 95 percent and runs the action at once, without waiting for the
		 * animation; a ViewRunnableDispatcher is the end action.
		 */
		static void animatePress(View view, Runnable r) { view.animate().scaleX(.95f).scaleY(.95f).setDuration(60).withEndAction(new ViewRunnableDispatcher(view, 0)).start(); r.run(); }
		private void animateGoldPress(View view, Runnable r) { view.animate().scaleX(.95f).scaleY(.95f).setDuration(60).withEndAction(new ViewRunnableDispatcher(view, 1)).start(); r.run(); }
		static void animateGoldPress(ActionBar bar, View item) { bar.animateGoldPress(item, () -> bar.activity.startActivity(new Intent(bar.activity, GoldStoreActivity.class))); }
		/**
		 * Restores full scale over 90 ms.
		 */
		static void animateRelease(View view) { view.animate().scaleX(1f).scaleY(1f).setDuration(90).start(); }
		static void animateGoldRelease(View view) { view.animate().scaleX(1f).scaleY(1f).setDuration(90).start(); }
		/**
		 * Builds one equal-width button; a badgeIndex of -1 means the button gets no badge.
		 */
		private void addAction(int badgeIndex, int drawable, String label, Runnable r) {
			FrameLayout item = new FrameLayout(activity);
			item.setBackground(WarTheme.actionItem(activity, false));
			item.setOnClickListener(new RunnableClickDispatcher(0, r));
			LinearLayout row = new LinearLayout(activity);
			row.setOrientation(HORIZONTAL);
			row.setGravity(Gravity.CENTER);
			row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			ImageView icon = new ImageView(activity);
			RemoteStyleAssets.apply(icon, drawable);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			WarTheme.tintWarIcon(icon, false);
			row.addView(icon, new LinearLayout.LayoutParams(dp(isLandscapeLayout(activity) ? 20 : 22), -1));
			TextView text = new TextView(activity);
			text.setText(label);
			text.setTextColor(WarTheme.primaryText(activity));
			text.setTextSize(isLandscapeLayout(activity) ? 8.2f : 8.8f);
			text.setGravity(Gravity.CENTER);
			text.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			text.setSingleLine(true);
			text.setMaxLines(1);
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setIncludeFontPadding(false);
			row.addView(text, new LinearLayout.LayoutParams(0, -1, 1));
			FrameLayout.LayoutParams rp = new FrameLayout.LayoutParams(-1, -1);
			rp.setMargins(dp(5), dp(1), dp(5), dp(1));
			item.addView(row, rp);
			if (badgeIndex >= 0) {
				TextView b = new TextView(activity);
				b.setTextColor(Color.WHITE);
				b.setTextSize(8.5f);
				b.setGravity(Gravity.CENTER);
				GradientDrawable bg = new GradientDrawable();
				bg.setColor(0xFFE12A2A);
				bg.setStroke(dp(1), 0xFFFFD36B);
				bg.setCornerRadius(dp(20));
				b.setBackground(bg);
				// The badge is a round 19 dp mark pinned to the top end corner, with negative
				// margins so it overhangs the item by 1 dp.
				FrameLayout.LayoutParams bp = new FrameLayout.LayoutParams(dp(19), dp(19), Gravity.END | Gravity.TOP);
				bp.topMargin = -dp(1);
				bp.rightMargin = -dp(1);
				item.addView(b, bp);
				// Registers the badge in the slot where setBadge looks it up; it has no text until
				// the first refresh.
				badges[badgeIndex] = b;
			}
			LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(0, -1, 1);
			ip.setMargins(dp(2), 0, dp(2), 0);
			addView(item, ip);
		}
	}

	/**
	 * Resource strip: the identity chip, then four equal-width meters for food, wood, stone and
	 * iron in that order, matching the indices refresh uses.
	 */
	public static final class Hud extends LinearLayout {
		private final Activity activity;
		private final IdentityChip identity;
		private final Meter[] meters = new Meter[4];
		/**
		 * Every 15 seconds while attached, asks sync for new data (sync may return without a
		 * request) and redraws at once from the stored values.
		 */
		private final Runnable tick = new Runnable() { public void run() { sync(); refresh(); postDelayed(this, 15_000L); } };
		public Hud(Activity activity) {
			super(activity); this.activity = activity; setOrientation(HORIZONTAL); setGravity(Gravity.CENTER); setLayoutDirection(View.LAYOUT_DIRECTION_LTR); setPadding(dp(4), dp(4), dp(4), dp(4)); setBackground(WarTheme.hudBackground(activity));
			// The chip is 58 dp wide in landscape and 70 dp otherwise, with a 3 dp gap before the
			// meters.
			identity = new IdentityChip(activity); LayoutParams ip = new LayoutParams(dp(isLandscapeLayout(activity) ? 58 : 70), -1); ip.setMargins(0, 0, dp(3), 0); addView(identity, ip);
			int[] icons = new int[]{R.drawable.res_food_icon, R.drawable.res_wood_icon, R.drawable.res_stone_icon, R.drawable.res_iron_icon}; int[] colors = new int[]{0xFFFFC83D, 0xFFB8773D, 0xFFB9C7D3, 0xFF8EC8E8};
			for (int i=0;i<4;i++) { meters[i]=new Meter(activity,icons[i],colors[i]); LayoutParams mp=new LayoutParams(0,-1,1); mp.setMargins(dp(2),dp(1),dp(2),dp(1)); addView(meters[i],mp); }
		}
		private int dp(float v){return Math.max(1,(int)(v*getResources().getDisplayMetrics().density+.5f));}
		@Override public void onAttachedToWindow(){super.onAttachedToWindow();removeCallbacks(tick);post(tick);} @Override public void onDetachedFromWindow(){removeCallbacks(tick);super.onDetachedFromWindow();}
		/**
		 * Picks the resource source in this order: a kingdom-managing provider activity, then an
		 * active WorldKingdomContext, else the village values in preferences. Village meters all
		 * share one storage capacity. World data holds four amounts, a shared capacity at index 4
		 * and a separate food capacity at index 5, and an array shorter than six becomes all
		 * zeros. For example {100, 200, 300, 400, 1000, 500} shows food 100 / 500 and wood 200 /
		 * 1000.
		 */
		public void refresh(){setBackground(WarTheme.hudBackground(activity));identity.refresh();long[] worldResources=activity instanceof WorldKingdomHudProvider&&((WorldKingdomHudProvider)activity).canManageKingdom()?((WorldKingdomHudProvider)activity).worldHudResources():(WorldKingdomContext.isActive(activity)?WorldKingdomContext.resources(activity):null);if(worldResources==null){SharedPreferences p=activity.getSharedPreferences(ServerSession.localSaveKey(),Activity.MODE_PRIVATE);long storage=Math.max(0L,p.getLong("resourceStorageCapacity",0L));long[] village=new long[]{Math.max(0L,p.getLong("food",0L)),Math.max(0L,p.getLong("wood",0L)),Math.max(0L,p.getLong("stone",0L)),Math.max(0L,p.getLong("iron",0L))};for(int i=0;i<4;i++)meters[i].set(village[i],storage);}else{if(worldResources.length<6)worldResources=new long[]{0,0,0,0,0,0};long world=Math.max(0L,worldResources[4]);long food=Math.max(0L,worldResources[5]);for(int i=0;i<4;i++)meters[i].set(Math.max(0L,worldResources[i]),i==0?food:world);}}
		private void sync(){
			// Kingdom-managing screens run their own sync, so the shared throttle and flags do not
			// apply to them.
			if(activity instanceof WorldKingdomHudProvider&&((WorldKingdomHudProvider)activity).canManageKingdom()){((WorldKingdomHudProvider)activity).requestWorldHudSync();return;}
			// Returns early when the last success was under 12 seconds ago, a request is in
			// flight, or the session has no auth. syncing is set before the call, so a second
			// caller returns early. In a world context the status request carries the kingdom id,
			// and a success updates the context before the refresh is posted to the UI thread. A
			// failure, including one while building the payload, clears syncing and leaves
			// lastServerSync unchanged.
			if(System.currentTimeMillis()-lastServerSync<12000L||syncing||!ServerSession.hasAuth(activity))return;final boolean worldContext=WorldKingdomContext.isActive(activity);syncing=true;if(worldContext){try{JSONObject payload=new JSONObject();payload.put("action","status");payload.put("kingdomId",WorldKingdomContext.id(activity));SupabaseGameApi.call(BackendConfig.WORLD_KINGDOM_URL,payload,new SupabaseGameApi.Callback(){public void ok(JSONObject response){lastServerSync=System.currentTimeMillis();syncing=false;WorldKingdomContext.updateFromStatus(activity,response);activity.runOnUiThread(Hud.this::refresh);}public void fail(String error){syncing=false;}});}catch(Exception ignored){syncing=false;}return;}
			// Village snapshot: without a state object nothing is stored. Capacity falls back from
			// resourceStorageCapacity to storageCapacity, amounts are clamped at zero, and the
			// village id and name fall back to the current active village. A positive storage
			// level is written under two level keys. apply saves in the background, and the
			// refresh is then posted to the UI thread.
			SupabaseGameApi.core("snapshot",new JSONObject(),new SupabaseGameApi.Callback(){public void ok(JSONObject response){lastServerSync=System.currentTimeMillis();syncing=false;JSONObject state=response.optJSONObject("state");if(state==null)return;long storage=Math.max(0L,response.optLong("resourceStorageCapacity",response.optLong("storageCapacity",0L)));int warehouseLevel=Math.max(0,response.optInt("storageLevel",0));SharedPreferences.Editor e=activity.getSharedPreferences(ServerSession.localSaveKey(),Activity.MODE_PRIVATE).edit().putLong("food",Math.max(0L,state.optLong("food",0L))).putLong("wood",Math.max(0L,state.optLong("wood",0L))).putLong("stone",Math.max(0L,state.optLong("stone",0L))).putLong("iron",Math.max(0L,state.optLong("iron",0L))).putLong("resourceStorageCapacity",storage).putLong("active_village_id",state.optLong("villageId",ActiveVillage.id(activity))).putString("active_village_name",state.optString("villageName",ActiveVillage.name(activity)));if(warehouseLevel>0)e.putInt("academyLevel",warehouseLevel).putInt("warehouseLevel",warehouseLevel);e.apply();activity.runOnUiThread(Hud.this::refresh);}public void fail(String error){syncing=false;}});
		}
	}

	/**
	 * Refreshes whatever header the activity has: a Shell refreshes both of its rows, otherwise a
	 * standalone Hud is refreshed, and with neither nothing happens.
	 */
	public static void refreshExternal(final Activity activity) {
		if (activity == null) return;
		final ViewGroup content = activity.findViewById(android.R.id.content);
		if (content == null) return;
		final View shell = content.findViewWithTag(TAG);
		if (shell instanceof Shell) {
			((Shell) shell).refresh();
			return;
		}
		final View hud = content.findViewWithTag(HUD_TAG);
		if (hud instanceof Hud) ((Hud) hud).refresh();
	}

	public static void showVillageSwitcher(Activity activity) {
		if (activity != null && ServerSession.hasAuth(activity)) VillageSwitcher.show(activity);
	}

	/**
	 * Resetting lastServerSync lifts the 12-second throttle so values for the new village are
	 * fetched at once; both a standalone strip and a shell-hosted one are synced and redrawn.
	 */
	public static void villageChanged(Activity activity) {
		if (activity == null) return;
		lastServerSync = 0L;
		final ViewGroup content = activity.findViewById(android.R.id.content);
		if (content == null) return;
		final View legacyHud = content.findViewWithTag(HUD_TAG);
		if (legacyHud instanceof Hud) {
			final Hud hud = (Hud) legacyHud;
			hud.sync();
			hud.refresh();
		}
		final View shell = content.findViewWithTag(TAG);
		if (shell instanceof Shell) {
			final Shell s = (Shell) shell;
			s.hud.sync();
			s.hud.refresh();
		}
	}

	/**
	 * Stacks an icon, a 'current / max' text and a storage bar for one resource.
	 */
	public static final class Meter extends LinearLayout {
		private final TextView value; private final StorageBar bar;
		public Meter(Activity a,int icon,int color){super(a);setOrientation(VERTICAL);setGravity(Gravity.CENTER);setBackground(WarTheme.meter(a));ImageView im=new ImageView(a);RemoteStyleAssets.apply(im,icon);im.setScaleType(ImageView.ScaleType.CENTER_INSIDE);addView(im,new LayoutParams(-1,dp(isLandscapeLayout(a)?18:25)));value=new TextView(a);value.setTextColor(Color.WHITE);value.setTextSize(isLandscapeLayout(a)?10:12.5f);value.setGravity(Gravity.CENTER);value.setSingleLine(true);addView(value,new LayoutParams(-1,0,1));bar=new StorageBar(a,color);LayoutParams bp=new LayoutParams(-1,dp(isLandscapeLayout(a)?7:11));bp.setMargins(dp(2),0,dp(2),0);addView(bar,bp);}
		private int dp(float v){return Math.max(1,(int)(v*getResources().getDisplayMetrics().density+.5f));}
		/**
		 * Same abbreviation as the gold label: 12,500 gives 12.5K and 3,000,000 gives 3.0M.
		 */
		private String shortN(long n){if(n>=1_000_000)return String.format(Locale.US,"%.1fM",n/1_000_000f);if(n>=1000)return String.format(Locale.US,"%.1fK",n/1000f);return String.valueOf(n);}
		/**
		 * The ratio is current over max, capped at 1, and zero when max is not positive: 250 of
		 * 1,000 fills a quarter, and 1,500 of 1,000 fills the bar.
		 */
		public void set(long current,long max){String text=shortN(current)+" / "+shortN(max);if(!text.contentEquals(value.getText()))value.setText(text);bar.setRatio(max<=0?0:Math.min(1f,(float)current/(float)max));}
	}

	/**
	 * Player chip: an avatar with a ring overlay and a name plate. The plate and the chip have
	 * separate click listeners, and refresh also starts a throttled profile load that updates the
	 * avatar.
	 */
	public static final class IdentityChip extends FrameLayout {
		private final Activity activity;private final ImageView avatar;private final TextView name;private boolean loading;private long lastLoad;
		/**
		 * Shows the cached avatar URL at once if one is stored, else the default icon, so the chip
		 * has an image before any profile load ends.
		 */
		public IdentityChip(Activity a){super(a);activity=a;setClipChildren(false);setClipToPadding(false);setPadding(dp(4),dp(4),dp(4),dp(4));setBackground(WarTheme.actionItem(a,true));avatar=new ImageView(a);String cached=a.getSharedPreferences(ServerSession.localSaveKey(),Activity.MODE_PRIVATE).getString("cached_avatar_url","");if(cached!=null&&!cached.isEmpty())AvatarManager.loadSquare(avatar,cached);else RemoteStyleAssets.apply(avatar,R.drawable.ic_game_icon_small);avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);avatar.setBackground(clip());avatar.setClipToOutline(true);addView(avatar,new LayoutParams(-1,-1,Gravity.CENTER));View ring=new View(a);ring.setBackground(ring());ring.setClickable(false);addView(ring,new LayoutParams(-1,-1,Gravity.CENTER));name=new TextView(a);name.setTextColor(0xFFFFE9B0);name.setTextSize(isLandscapeLayout(a)?8f:9.4f);name.setGravity(Gravity.CENTER);name.setTypeface(Typeface.DEFAULT,Typeface.BOLD);name.setSingleLine(true);name.setEllipsize(TextUtils.TruncateAt.END);name.setShadowLayer(dp(2),0,dp(1),Color.BLACK);name.setBackground(namePlate());FrameLayout.LayoutParams np=new FrameLayout.LayoutParams(-1,dp(isLandscapeLayout(a)?17:20),Gravity.BOTTOM);np.setMargins(dp(2),0,dp(2),dp(2));addView(name,np);name.setClickable(true);name.setContentDescription("تغيير القرية النشطة");name.setOnClickListener(new MultiActivityClickDispatcher(this,1));setContentDescription("تغيير صورة اللاعب");setOnClickListener(new GlobalClickListener(activity,0));refresh();}
		static void openVillageSwitcher(IdentityChip chip,View v){showVillageSwitcher(chip.activity);}
		static void openAccountSettings(Activity activity,View v){Intent i=new Intent(activity,AccountSettingsActivity.class);i.putExtra("quick_avatar_pick",true);activity.startActivity(i);}
		/**
		 * In namePlate the radii come in pairs clockwise from the top-left, so only the two bottom
		 * corners are rounded, by 5 dp.
		 */
		private int dp(float v){return Math.max(1,(int)(v*getResources().getDisplayMetrics().density+.5f));}private GradientDrawable clip(){GradientDrawable g=new GradientDrawable();g.setShape(GradientDrawable.RECTANGLE);g.setCornerRadius(dp(6));g.setColor(WarTheme.remoteColor(activity,"panel",0xFF211711));return g;}private GradientDrawable ring(){GradientDrawable g=new GradientDrawable();g.setShape(GradientDrawable.RECTANGLE);g.setCornerRadius(dp(7));g.setColor(Color.TRANSPARENT);g.setStroke(dp(2),WarTheme.accent(activity));return g;}private GradientDrawable namePlate(){GradientDrawable g=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{WarTheme.remoteColor(activity,"panelAlt",0xFF493224),WarTheme.remoteColor(activity,"panel",0xFF211711)});g.setCornerRadii(new float[]{0,0,0,0,dp(5),dp(5),dp(5),dp(5)});g.setStroke(dp(1),WarTheme.border(activity));return g;}
		/**
		 * The label is the display name, followed by ' • ' and the village or kingdom name when
		 * there is one, chosen in the same order as Hud.refresh. A profile load starts only when
		 * this chip is not loading, no other chip is loading, at least 120 seconds have passed
		 * since the last successful load, and the session has auth; the shared flag is set before
		 * the request.
		 */
		public void refresh(){String label=ServerSession.displayName(activity);String village=activity instanceof WorldKingdomHudProvider&&((WorldKingdomHudProvider)activity).canManageKingdom()?((WorldKingdomHudProvider)activity).worldHudName():(WorldKingdomContext.isActive(activity)?WorldKingdomContext.name(activity):ActiveVillage.name(activity));if(village!=null&&!village.isEmpty())label=label+" • "+village;if(!label.contentEquals(name.getText()))name.setText(label);setBackground(WarTheme.actionItem(activity,true));long now=System.currentTimeMillis();if(!loading&&!GlobalResourceHud.isProfileSyncing()&&now-GlobalResourceHud.getLastProfileSync()>=120_000L&&ServerSession.hasAuth(activity)){loading=true;GlobalResourceHud.setProfileSyncing(true);lastLoad=now;PlayerProfileManager.load(ServerSession.uid(activity),new ResultRouter(1,this));}}
		/**
		 * Hands the result to the UI thread through JsonTaskRunner.
		 */
		static void runAvatarUpdate(IdentityChip chip,JSONObject profile,boolean ok,String error){chip.activity.runOnUiThread(new JsonTaskRunner(chip,ok,profile,0));}
		/**
		 * Clears both loading flags on any outcome, but records the time only on success, so a
		 * failure is retried on a later refresh. A profile with an avatar URL caches and shows it;
		 * one without removes the cache and shows the default icon.
		 */
		static void onProfileLoaded(IdentityChip chip,boolean ok,JSONObject profile){Activity activity=chip.activity;chip.loading=false;GlobalResourceHud.setProfileSyncing(false);if(ok&&profile!=null){GlobalResourceHud.setLastProfileSync(System.currentTimeMillis());String url=AvatarManager.url(profile);if(url!=null&&!url.isEmpty()){activity.getSharedPreferences(ServerSession.localSaveKey(),Activity.MODE_PRIVATE).edit().putString("cached_avatar_url",url).apply();AvatarManager.loadSquare(chip.avatar,url);}else{activity.getSharedPreferences(ServerSession.localSaveKey(),Activity.MODE_PRIVATE).edit().remove("cached_avatar_url").apply();RemoteStyleAssets.apply(chip.avatar,R.drawable.ic_game_icon_small);}}}
	}

	/**
	 * Vertical container for the resource strip, the action row and the body frame; attach sets
	 * hud and actions.
	 */
	public static final class Shell extends LinearLayout {
		final Activity activity; Hud hud; ActionBar actions;
		public Shell(Activity a){super(a);activity=a;setOrientation(VERTICAL);setLayoutDirection(View.LAYOUT_DIRECTION_LTR);setBackground(WarTheme.page(a));}
		/**
		 * Replaces a row's layout params only when its computed height differs, as when a rotation
		 * moves the fallback from 82 to 62 dp, and requests a single layout if anything changed.
		 */
		public void applyResponsiveHeights(){boolean changed=false;if(hud!=null){int height=resourceHeight(activity);ViewGroup.LayoutParams p=hud.getLayoutParams();if(p==null||p.height!=height){hud.setLayoutParams(new LinearLayout.LayoutParams(-1,height));changed=true;}}if(actions!=null){int height=actionHeight(activity);ViewGroup.LayoutParams p=actions.getLayoutParams();if(p==null||p.height!=height){actions.setLayoutParams(new LinearLayout.LayoutParams(-1,height));changed=true;}}if(changed)requestLayout();}
		public void refresh(){if(hud!=null)hud.refresh();if(actions!=null)actions.refresh();}
	}

}
