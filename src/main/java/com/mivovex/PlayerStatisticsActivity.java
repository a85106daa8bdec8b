/*
 * Shows one server's player ranking as a paged table of 20 rows, with a one-time name editor, an
 * in-page search and an optional WhatsApp contact panel for the server admin. onCreate builds
 * every view in code, then load() asks the social backend for a page. The first request asks for
 * the page that holds the current player. Later requests ask by page number and first paint a
 * cached copy from preferences. Response callbacks in helper classes come back through the static
 * bridges at the end to call render(), which rebuilds the table and the rows list together. The
 * page, rows and status fields are the state that those callbacks share with the handlers for
 * paging, search, alliance joins and name saving.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.internal.ads.bj0;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds its whole view tree in code, with no layout resource. Rows, the pager and the input rows
 * use right-to-left layout, so in each of them the first child added sits on the right.
 */
public class PlayerStatisticsActivity extends Activity {

    /**
     * Rows per page. It drives the computed rank (page * 20 + index + 1), the page that a searched
     * rank lands on, and whether the Next button may advance.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Child 0 is the header from header(), and children 1..n are player rows in the same order as
     * rows. find() relies on this when it maps a match at rows index i to table.getChildAt(i + 1).
     */
    private LinearLayout table;
    /**
     * Hidden by loadNameChangeStatus once the name_changed_once flag is true in the setup
     * preferences.
     */
    private LinearLayout nameRow;

    private EditText myName;
    private EditText searchInput;

    private Button saveNameButton;

    /**
     * Floating button plus label, shown only when refreshAdminContact finds the feature enabled
     * and a number configured.
     */
    private LinearLayout adminContactDock;

    /**
     * Popup placed above the dock with the prepared admin message. It starts hidden and is opened
     * or closed by the dock and the close button.
     */
    private LinearLayout adminContactPanel;

    private TextView adminContactTitle;

    private TextView adminContactMessage;

    /**
     * Stays hidden until the search dock button toggles it visible.
     */
    private LinearLayout searchRow;

    /**
     * Shared status line. load, find, render and the helper callbacks (through getStatus) all
     * write to it, so the latest writer's text is what shows.
     */
    private TextView status;

    private TextView pageInfo;

    private ScrollView scroll;

    /**
     * Zero-based page index. render overwrites it with the response's page field, so after a
     * minePage request it holds whichever page the player ranks on.
     */
    private int page = 0;

    /**
     * Players on the displayed page, in response order. Null array entries are skipped, so its
     * size can be smaller than the array's length.
     */
    private final ArrayList<JSONObject> rows = new ArrayList<>();

    /**
     * Lets onResume skip the resume that directly follows onCreate, because onCreate has already
     * loaded.
     */
    private boolean firstResume = true;

    /**
     * Consumed by the first load() call, so only the opening request asks for the player's own
     * page.
     */
    private boolean openMinePage = true;

    /**
     * Appends one player row to the table. The rank comes from the player's rank field when that
     * field exists, floored at 1; otherwise it is page * PAGE_SIZE + indexOnPage + 1, so page 2,
     * index 4 gives 45. The style goes to the current player first, then to ranks 1 to 3, then to
     * the rest. The tag stores the rank as text for find() to match.
     */
    private void addRow(JSONObject player, int indexOnPage) {
        int computedRank = page * PAGE_SIZE + indexOnPage + 1;
        // optInt falls back to computedRank when the rank field cannot be read as a number.
        int rank = player.has("rank") ? Math.max(1, player.optInt("rank", computedRank)) : computedRank;
        String name = player.optString("name", "ملك مجهول");
        String alliance = allianceName(player);
        String tribe = player.optString("tribe", "بدون قبيلة");

        String myUid = ServerSession.uid(this);
        // An empty session uid never matches, so without a uid no row gets the own-player style or
        // the star.
        boolean isMe = !myUid.isEmpty() && myUid.equals(player.optString("uid"));

        // The first argument is 1 for the player's own row, 2 for ranks 1 to 3 and 0 otherwise;
        // rowBase maps these to block styles 3, 4 and 0.
        LinearLayout row = rowBase(isMe ? 1 : rank <= 3 ? 2 : 0, !isMe && rank > 3 ? 1 : 2);
        row.setTag(String.valueOf(rank));

        row.addView(rankCell(rank, isMe));

        LinearLayout playerCell = new LinearLayout(this);
        playerCell.setGravity(Gravity.CENTER_VERTICAL);
        playerCell.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        playerCell.setPadding(dp(3), dp(3), dp(3), dp(3));
        playerCell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, .30f));

        ImageView avatar = new ImageView(this);
        RemoteStyleAssets.apply(avatar, R.drawable.ic_player_avatar);
        avatar.setBackground(WarTheme.iconFrame(this, isMe || rank <= 3));
        avatar.setPadding(dp(2), dp(2), dp(2), dp(2));
        // The static avatar drawable is applied first, and AvatarManager.load then receives the
        // full player object for this frame.
        AvatarManager.load(avatar, player);
        playerCell.addView(avatar, new LinearLayout.LayoutParams(dp(40), dp(40)));

        TextView nameText = text(name, 13, WarTheme.accent(this));
        nameText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        nameText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        nameText.setMaxLines(2);
        playerCell.addView(nameText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        // Tapping the name cell and tapping anywhere else on the row both open the same profile
        // screen.
        playerCell.setOnClickListener(v -> onRowProfileClicked(player, v));
        row.addView(playerCell);

        TextView allianceText = cell(alliance, .27f, false);
        // Only a real alliance name becomes a tappable link with an arrow prefix; the no-alliance
        // placeholder stays plain text.
        if (!"بدون تحالف".equals(alliance)) {
            allianceText.setText("↗ " + alliance);
            allianceText.setTextColor(WarTheme.secondaryText(this));
            allianceText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            allianceText.setClickable(true);
            allianceText.setFocusable(true);
            // The alliance id is resolved again from the player at tap time and may be empty; the
            // display name is passed along with it.
            allianceText.setOnClickListener(v -> onAllianceClicked(player, alliance, v));
        }
        row.addView(allianceText);
        row.addView(cell(tribe, .25f, false));
        row.setOnClickListener(v -> onRowTapped(player, v));
        table.addView(row);
    }

    /**
     * Returns the first non-blank id, checked in this order: top-level allianceId or alliance_id,
     * then a nested alliance object's id or alliance_id, then membership's allianceId or
     * alliance_id. Returns an empty string for a null player or when none of these holds a value.
     */
    static String allianceId(JSONObject player) {
        if (player == null) return "";
        String id = player.optString("allianceId", player.optString("alliance_id", "")).trim();
        Object nested = player.opt("alliance");
        if (id.isEmpty() && nested instanceof JSONObject) {
            JSONObject allianceObj = (JSONObject) nested;
            id = allianceObj.optString("id", allianceObj.optString("alliance_id", "")).trim();
        }
        JSONObject membership = player.optJSONObject("membership");
        if (id.isEmpty() && membership != null) {
            id = membership.optString("allianceId", membership.optString("alliance_id", "")).trim();
        }
        return id;
    }

    /**
     * Finds a display name in this order: top-level allianceName, then alliance_name, then the
     * nested alliance (an object's name, allianceName or alliance_name, or a plain string), then
     * membership.alliance.name, then membership's allianceName or alliance_name. The result goes
     * through sanitizeAllianceName. A null player or an empty result gives the no-alliance
     * placeholder, which addRow and resolveAllianceAndRequest compare against.
     */
    static String allianceName(JSONObject player) {
        if (player == null) return "بدون تحالف";
        String name = player.optString("allianceName", "").trim();
        if (name.isEmpty()) name = player.optString("alliance_name", "").trim();
        Object nested = player.opt("alliance");
        if (name.isEmpty() && nested instanceof JSONObject) {
            JSONObject allianceObj = (JSONObject) nested;
            name = allianceObj.optString("name", allianceObj.optString("allianceName", allianceObj.optString("alliance_name", ""))).trim();
        } else if (name.isEmpty() && nested instanceof String) {
            name = ((String) nested).trim();
        }
        JSONObject membership = player.optJSONObject("membership");
        if (name.isEmpty() && membership != null) {
            JSONObject allianceObj = membership.optJSONObject("alliance");
            if (allianceObj != null) {
                name = allianceObj.optString("name", "").trim();
            }
            if (name.isEmpty()) {
                name = membership.optString("allianceName", membership.optString("alliance_name", "")).trim();
            }
        }
        // Sanitizing can empty a name that was made only of digits, which then falls through to
        // the placeholder.
        name = sanitizeAllianceName(name);
        return name.isEmpty() ? "بدون تحالف" : name;
    }

    /**
     * Lays out the page top to bottom inside a ScrollView: trophy, title, subtitle, name row,
     * status, table, pager, the hidden search row and the search dock. The admin panel and dock
     * are layered over the scroll in the root. The desert theme uses tighter padding, a smaller
     * trophy and a smaller title.
     */
    private void build() {
        ViewGroup root = SocialRoyalUi.page(this);

        scroll = new ScrollView(this);
        scroll.setFillViewport(true);

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(WarTheme.isDesert(this) ? 10 : 14), dp(WarTheme.isDesert(this) ? 10 : 18), dp(WarTheme.isDesert(this) ? 10 : 14), dp(WarTheme.isDesert(this) ? 22 : 35));

        ImageView trophy = new ImageView(this);
        RemoteStyleAssets.apply(trophy, R.drawable.stats_trophy_cutout);
        trophy.setScaleType(ImageView.ScaleType.FIT_CENTER);
        body.addView(trophy, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(WarTheme.isDesert(this) ? 88 : 120)));

        TextView title = text("جدول ملوك السيرفر", WarTheme.isDesert(this) ? 24 : 28, WarTheme.accent(this));
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        title.setBackground(WarTheme.header(this));
        body.addView(title);

        TextView subtitle = text("ترتيب ملوك السيرفر • اضغط على اسم أي لاعب لفتح ملفه", 14, WarTheme.secondaryText(this));
        body.addView(subtitle);

        nameRow = new LinearLayout(this);
        nameRow.setOrientation(LinearLayout.HORIZONTAL);
        nameRow.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // Pre-fills the field with the saved nickname, or with the session display name when no
        // nickname is saved.
        String savedName = getSharedPreferences(ServerSession.setupSaveKey(), MODE_PRIVATE)
                .getString("player_nickname", ServerSession.displayName(this));
        myName = new EditText(this);
        myName.setHint("اسمك في الجدول");
        myName.setSingleLine();
        myName.setText(savedName == null ? "" : savedName);
        RoyalUi.input(myName);

        saveNameButton = new Button(this);
        saveNameButton.setText("حفظ الاسم");
        RoyalUi.green(saveNameButton);
        saveNameButton.setOnClickListener(this::onSaveNameClicked);

        nameRow.addView(myName, new LinearLayout.LayoutParams(0, dp(50), 1.0f));
        nameRow.addView(saveNameButton, new LinearLayout.LayoutParams(dp(105), dp(50)));
        body.addView(nameRow);

        searchRow = new LinearLayout(this);
        searchRow.setOrientation(LinearLayout.HORIZONTAL);
        searchRow.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        searchInput = new EditText(this);
        searchInput.setHint("بحث بالاسم أو رقم الترتيب");
        searchInput.setSingleLine();
        RoyalUi.input(searchInput);
        Button findButton = new Button(this);
        findButton.setText("بحث");
        RoyalUi.button(findButton);
        findButton.setOnClickListener(this::onFindClicked);
        searchRow.addView(searchInput, new LinearLayout.LayoutParams(0, dp(50), 1.6f));
        searchRow.addView(findButton, new LinearLayout.LayoutParams(0, dp(50), .8f));
        searchRow.setVisibility(View.GONE);

        status = text("جارٍ تحميل لاعبي السيرفر…", 14, Color.WHITE);
        body.addView(status);

        table = new LinearLayout(this);
        table.setOrientation(LinearLayout.VERTICAL);
        body.addView(table);

        LinearLayout pager = new LinearLayout(this);
        pager.setOrientation(LinearLayout.HORIZONTAL);
        pager.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        Button prev = new Button(this);
        prev.setText("السابق");
        RoyalUi.button(prev);
        Button next = new Button(this);
        next.setText("التالي");
        RoyalUi.button(next);
        pageInfo = text("صفحة 1", 14, WarTheme.accent(this));
        prev.setOnClickListener(this::onPrevPageClicked);
        next.setOnClickListener(this::onNextPageClicked);
        // In right-to-left order the first child sits on the right, so Next is on the right, the
        // page label in the middle and Previous on the left.
        pager.addView(next, new LinearLayout.LayoutParams(0, dp(48), 1));
        pager.addView(pageInfo, new LinearLayout.LayoutParams(0, dp(48), 1));
        pager.addView(prev, new LinearLayout.LayoutParams(0, dp(48), 1));
        body.addView(pager);
        // The search row goes below the pager, and this position is where scrollToSearch scrolls
        // to.
        body.addView(searchRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(58)));

        LinearLayout searchDock = new LinearLayout(this);
        searchDock.setGravity(Gravity.CENTER);
        ImageButton searchDockButton = new ImageButton(this);
        RemoteStyleAssets.apply(searchDockButton, R.drawable.ic_search_royal);
        searchDockButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        searchDockButton.setBackground(WarTheme.iconFrame(this, true));
        WarTheme.tintWarIcon(searchDockButton, true);
        searchDockButton.setOnClickListener(this::onSearchToggleClicked);
        searchDock.addView(searchDockButton, new LinearLayout.LayoutParams(dp(60), dp(60)));
        body.addView(searchDock, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(70)));

        scroll.addView(body);
        root.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The panel is added to the root before the dock, so the dock draws above it. The 90dp
        // bottom margin lifts the panel clear of the dock.
        adminContactPanel = buildAdminContactPanel();
        adminContactPanel.setVisibility(View.GONE);
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        panelParams.setMargins(dp(14), 0, dp(14), dp(90));
        root.addView(adminContactPanel, panelParams);
        adminContactDock = buildAdminContactDock();
        root.addView(adminContactDock, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        // Must run after both admin views exist, because refreshAdminContact returns early while
        // either one is null.
        refreshAdminContact();
        setContentView(root);
        // Reads nameRow, so it has to follow the code that creates that row.
        loadNameChangeStatus();
    }

    /**
     * The button is child 0 and the label is child 1; refreshAdminContact finds the label by that
     * index. Both share one listener that toggles the panel.
     */
    private LinearLayout buildAdminContactDock() {
        LinearLayout dock = new LinearLayout(this);
        dock.setOrientation(LinearLayout.VERTICAL);
        dock.setGravity(Gravity.CENTER);
        dock.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        dock.setPadding(0, dp(2), 0, dp(2));

        ImageButton button = new ImageButton(this);
        button.setImageResource(R.drawable.ic_whatsapp_admin_contact);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(dp(5), dp(5), dp(5), dp(5));
        button.setContentDescription("راسل أدمن السيرفر");

        TextView label = text(ServerUiConfig.s(this, "statsAdminWhatsAppLabel", "راسل أدمن السيرفر"), 13, 0xFFB9F6CA);
        label.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        View.OnClickListener toggle = view -> onAdminDockClicked(this, view);
        button.setOnClickListener(toggle);

        label.setOnClickListener(toggle);

        dock.addView(button, new LinearLayout.LayoutParams(dp(56), dp(56)));
        dock.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(26)));
        return dock;
    }

    /**
     * Rounded dark card with a green border. It holds the title and the message bubble that
     * refreshAdminContact fills, plus buttons to open WhatsApp or close the panel.
     */
    private LinearLayout buildAdminContactPanel() {
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        panel.setPadding(dp(14), dp(12), dp(14), dp(12));
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(0xF013211C);
        shape.setStroke(dp(2), 0xFF25D366);
        shape.setCornerRadius(dp(18));
        panel.setBackground(shape);

        adminContactTitle = text("محادثة أدمن السيرفر", 17, 0xFFB9F6CA);
        adminContactTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        panel.addView(adminContactTitle);

        adminContactMessage = text("", 14, Color.WHITE);
        adminContactMessage.setGravity(Gravity.START);
        GradientDrawable messageShape = new GradientDrawable();
        messageShape.setColor(0xFF1E3329);
        messageShape.setCornerRadius(dp(14));
        adminContactMessage.setBackground(messageShape);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.setMargins(0, dp(8), 0, dp(10));
        panel.addView(adminContactMessage, messageParams);

        LinearLayout actions = new LinearLayout(this);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        Button openButton = new Button(this);
        openButton.setText("فتح واتساب");
        RoyalUi.green(openButton);
        openButton.setOnClickListener(view -> onWhatsAppClicked(this, view));
        Button closeButton = new Button(this);
        closeButton.setText("إغلاق");
        RoyalUi.button(closeButton);
        closeButton.setOnClickListener(view -> onAdminPanelCloseClicked(this, view));
        actions.addView(openButton, new LinearLayout.LayoutParams(0, dp(48), 1));
        actions.addView(closeButton, new LinearLayout.LayoutParams(0, dp(48), .7f));
        panel.addView(actions);
        return panel;
    }

    /**
     * Zero width plus a weight splits the row by weights. header() and addRow use .18, .30, .27
     * and .25, which sum to 1, so the header columns line up with the player columns.
     */
    private TextView cell(String value, float weight, boolean header) {
        TextView cell = text(value, header ? 14 : 13, header ? WarTheme.accent(this) : WarTheme.primaryText(this));
        cell.setMaxLines(2);
        if (header) cell.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        cell.setBackgroundColor(Color.TRANSPARENT);
        cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight));
        return cell;
    }

    /**
     * Turns the server id to upper case and prefixes the configured serverName. For id s1 and name
     * Desert the result is "Desert • S1"; an empty name, or a name equal to the id ignoring case,
     * gives just "S1".
     */
    private String currentServerDisplay() {
        String server = ServerSession.currentServer().toUpperCase(Locale.ROOT);
        String name = ServerUiConfig.bootstrap(this).optString("serverName", "").trim();
        return name.isEmpty() || name.equalsIgnoreCase(server) ? server : name + " • " + server;
    }

    /**
     * Converts dp to pixels, rounded to nearest and never below 1. At density 2.75, 14dp becomes
     * 38.5 + .5 = 39 px.
     */
    private int dp(float value) {
        return Math.max(1, (int) (value * getResources().getDisplayMetrics().density + .5f));
    }

    /**
     * Runs the query first as a rank number and then as a name, in both cases only within what the
     * current page shows.
     */
    private void find() {
        String query = bj0.n(searchInput);
        if (query.isEmpty()) {
            status.setText("اكتب اسم اللاعب أو رقم الترتيب");
            return;
        }

        try {
            int number = Integer.parseInt(query);
            if (number > 0) {
                // Zero-based page for a rank: rank 45 gives 44 / 20 = 2, and rank 20 gives 0.
                int targetPage = (number - 1) / PAGE_SIZE;
                if (targetPage != page) {
                    page = targetPage;
                    // Loads the other page and returns without scrolling, so the user has to
                    // search again to jump to the row.
                    load();
                    return;
                }

                // Starts at 1 to skip the header row, which has no tag.
                for (int i = 1; i < table.getChildCount(); i++) {
                    View row = table.getChildAt(i);
                    if (query.equals(String.valueOf(row.getTag()))) {
                        status.setText("تم العثور على الترتيب " + query);
                        scroll.smoothScrollTo(0, table.getTop() + row.getTop());
                        return;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // Case-insensitive substring match over the current page's names; the first match wins.
        String wanted = query.toLowerCase(Locale.ROOT);
        for (int i = 0; i < rows.size(); i++) {
            JSONObject player = rows.get(i);
            if (player.optString("name", "").toLowerCase(Locale.ROOT).contains(wanted)) {
                status.setText("تم العثور على: " + player.optString("name"));
                scroll.smoothScrollTo(0, table.getTop() + table.getChildAt(i + 1).getTop());
                return;
            }
        }

        status.setText("لم يتم العثور في الصفحة الحالية");
    }

    /**
     * Header row using style 3, which rowBase maps to the same block look as the top-three rows.
     */
    private LinearLayout header() {
        LinearLayout row = rowBase(3, 2);
        row.addView(cell("الترتيب", .18f, true));
        row.addView(cell("الاسم", .30f, true));
        row.addView(cell("التحالف", .27f, true));
        row.addView(cell("القبيلة", .25f, true));
        return row;
    }

    private boolean isTestPlayer(String name) {
        String lower = name == null ? "" : name.toLowerCase(Locale.ROOT);
        return lower.contains("فاحص") || lower.contains(" qa") || lower.startsWith("qa") || lower.contains("test");
    }

    private void onRowProfileClicked(JSONObject player, View view) {
        showProfile(player);
    }

    private void onAllianceClicked(JSONObject player, String alliance, View view) {
        AlliancePublicActivity.open(this, allianceId(player), alliance);
    }

    private void onRowTapped(JSONObject player, View view) {
        showProfile(player);
    }

    private void onSaveNameClicked(View view) {
        saveName();
    }

    private void onFindClicked(View view) {
        find();
    }

    /**
     * Previous stops at page 0.
     */
    private void onPrevPageClicked(View view) {
        if (page > 0) {
            page--;
            load();
        }
    }

    /**
     * Next advances only from a full page. A last page of exactly 20 still lets the user step onto
     * an empty page, which render reports as having no players.
     */
    private void onNextPageClicked(View view) {
        if (rows.size() >= PAGE_SIZE) {
            page++;
            load();
        }
    }

    private void scrollToSearch() {
        scroll.smoothScrollTo(0, searchRow.getTop());
    }

    private void showSearchKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Each tap flips the search row. Showing it focuses the input, scrolls to it and asks for the
     * keyboard; hiding it closes the keyboard.
     */
    private void onSearchToggleClicked(View view) {
        boolean nextVisible = searchRow.getVisibility() != View.VISIBLE;
        searchRow.setVisibility(nextVisible ? View.VISIBLE : View.GONE);
        if (nextVisible) {
            searchInput.setFocusableInTouchMode(true);
            searchInput.requestFocus();
            // Posted so the scroll reads searchRow's position after the row has been laid out as
            // visible.
            searchRow.post(() -> scrollToSearch());
            // The keyboard request waits 160ms after the focus request.
            searchInput.postDelayed(() -> showSearchKeyboard(), 160);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    /**
     * runOnUiThread keeps the view updates in refreshAdminContact on the UI thread, whichever
     * thread invokes the config callback.
     */
    private void onCreateRefresh() {
        runOnUiThread(() -> refreshAdminContactFrom(this));
    }

    private void onResumeRefresh() {
        runOnUiThread(() -> refreshAdminContactFrom(this));
    }

    /**
     * The response is handled by PlayerStatisticsJoinCallback. Here only a failure to build the
     * request body is handled, by clearing the status and showing a problem dialog.
     */
    private void sendAllianceJoin(String allianceId) {
        status.setText("جارٍ إرسال طلب الانضمام…");
        try {
            JSONObject body = new JSONObject();
            body.put("action", "alliance_request_join");
            body.put("allianceId", allianceId);
            SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, body, new PlayerStatisticsJoinCallback(this));
        } catch (Exception error) {
            status.setText("");
            RoyalDialog.problem(this, "تعذر تجهيز طلب الانضمام.");
        }
    }

    /**
     * Sends the set_name action; PlayerStatisticsNameChangeCallback receives the name it was asked
     * to save.
     */
    private void submitName(String name) {
        status.setText("جارٍ حفظ الاسم…");
        try {
            JSONObject body = new JSONObject();
            body.put("action", "set_name");
            body.put("name", name);
            SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, body, new PlayerStatisticsNameChangeCallback(this, name));
        } catch (Exception e) {
            status.setText("تعذر حفظ الاسم");
        }
    }

    /**
     * Requests one ranking page. The first call asks with minePage; later calls send page and
     * first show any cached JSON stored under stats_page_ plus the page number. Each call sends a
     * request, and the response comes back through PlayerStatisticsRankingCallback to render.
     */
    private void load() {
        boolean minePage = openMinePage;
        openMinePage = false;

        // Show the cached copy of the page right away; fresh data replaces it when it arrives
        if (!minePage) {
            try {
                String cached = getSharedPreferences(ServerSession.localSaveKey(), MODE_PRIVATE)
                        .getString("stats_page_" + page, "");
                if (cached != null && !cached.isEmpty()) {
                    // cachedPreview set to true makes render show the background-refresh notice
                    // instead of the player count.
                    render(new JSONObject(cached), true);
                } else {
                    status.setText("جارٍ تحميل الصفحة " + (page + 1) + "…");
                }
            } catch (Exception ignored) {
                // Unparsable cached JSON is handled like a missing cache entry.
                status.setText("جارٍ تحميل الصفحة " + (page + 1) + "…");
            }
        } else {
            status.setText("جارٍ فتح صفحتك في الترتيب…");
        }

        try {
            JSONObject body = new JSONObject();
            body.put("action", "ranking");
            // With minePage the server picks the page, and render then takes page from the
            // response.
            if (minePage) body.put("minePage", true);
            else body.put("page", page);
            SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, body, new PlayerStatisticsRankingCallback(this));
        } catch (Exception error) {
            // Rows from an earlier page or from a cached preview stay on screen when the request
            // cannot be built.
            if (rows.isEmpty()) status.setText("تعذر التحميل");
        }
    }

    /**
     * Shows the name editor until the once-only change flag is saved. It runs again on each later
     * resume, so the row disappears after a successful change.
     */
    private void loadNameChangeStatus() {
        SharedPreferences saves = getSharedPreferences(ServerSession.setupSaveKey(), MODE_PRIVATE);
        boolean changed = saves.getBoolean("name_changed_once", false);
        nameRow.setVisibility(changed ? View.GONE : View.VISIBLE);
    }

    private void openAdminWhatsApp() {
        // Keeps digits only, so a configured "+1 (23) 45" becomes "12345".
        String number = ServerUiConfig.s(this, "statsAdminWhatsAppNumber", "").replaceAll("[^0-9]", "");
        if (number.isEmpty()) {
            status.setText("رقم أدمن السيرفر غير محدد من لوحة التحكم");
            return;
        }
        String message = preparedAdminMessage();
        Uri uri = Uri.parse("https://wa.me/" + number + "?text=" + Uri.encode(message));
        try {
            Intent whatsApp = new Intent(Intent.ACTION_VIEW, uri);
            // Targets the WhatsApp app first. If that launch throws, the catch retries without a
            // package so that any handler of the wa.me link can open it; if that fails too, only
            // the status text reports it.
            whatsApp.setPackage("com.whatsapp");
            startActivity(whatsApp);
        } catch (Throwable ignored) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Throwable starterError) {
                status.setText("تعذر فتح واتساب على هذا الجهاز");
            }
        }
    }

    /**
     * Fills the configured template, or the built-in one when none is set. {server} becomes the
     * display form such as "Desert • S1", {serverId} the bare upper-case id, and {player} the
     * display name, or a generic word for player when the name is null.
     */
    private String preparedAdminMessage() {
        String server = ServerSession.currentServer().toUpperCase(Locale.ROOT);
        String displayServer = currentServerDisplay();
        String player = ServerSession.displayName(this);
        return ServerUiConfig.s(this, "statsAdminWhatsAppMessageTemplate", "مرحبًا، أحتاج التواصل مع أدمن سيرفر {server}. أنا اللاعب {player}.")
                .replace("{server}", displayServer)
                .replace("{serverId}", server)
                .replace("{player}", player == null ? "لاعب" : player);
    }

    /**
     * Ranks 1 to 3 get a medal prefix, bold larger text, their own colour and a rounded tinted
     * frame. The player's own row adds a star in front, so your rank 2 reads as star, medal, 2.
     */
    private TextView rankCell(int rank, boolean isMe) {
        String number = rank == 1 ? "👑 1" : rank == 2 ? "🥈 2" : rank == 3 ? "🥉 3" : String.valueOf(rank);
        String value = (isMe ? "★ " : "") + number;
        TextView view = cell(value, .18f, false);
        if (rank <= 3) {
            view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            view.setTextSize(rank == 1 ? 15.5f : 14.5f);
            view.setTextColor(rank == 1 ? 0xFFFFD76A : rank == 2 ? 0xFFF0F3F7 : 0xFFFFB06A);
            view.setShadowLayer(4, 0, 1, 0xEE000000);
            GradientDrawable shape = new GradientDrawable();
            int color = rank == 1 ? 0xFFFFD76A : rank == 2 ? 0xFFD7DEE7 : 0xFFD99152;
            shape.setColor(rank == 1 ? 0x553D2A08 : rank == 2 ? 0x55333A43 : 0x55462918);
            shape.setStroke(dp(1.4f), color);
            shape.setCornerRadius(dp(10));
            view.setBackground(shape);
        }
        return view;
    }

    /**
     * Recomputes the admin contact UI from server config. The dock shows only when the feature
     * flag is on (it defaults to on) and the number has digits; hiding the dock also closes the
     * panel. The title and message are refreshed too, so a changed template or server name shows
     * up the next time the panel opens.
     */
    private void refreshAdminContact() {
        if (adminContactDock == null || adminContactPanel == null) return;
        String number = ServerUiConfig.s(this, "statsAdminWhatsAppNumber", "").replaceAll("[^0-9]", "");
        boolean enabled = ServerUiConfig.b(this, "statsAdminWhatsAppEnabled", true);
        boolean visible = enabled && !number.isEmpty();
        adminContactDock.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) adminContactPanel.setVisibility(View.GONE);
        // The label is the second child of the dock, as built by buildAdminContactDock.
        TextView label = adminContactDock.getChildCount() > 1 && adminContactDock.getChildAt(1) instanceof TextView ? (TextView) adminContactDock.getChildAt(1) : null;
        if (label != null) label.setText(ServerUiConfig.s(this, "statsAdminWhatsAppLabel", "راسل أدمن السيرفر"));
        if (adminContactTitle != null) adminContactTitle.setText("تواصل مباشر • " + currentServerDisplay());
        if (adminContactMessage != null) adminContactMessage.setText(preparedAdminMessage());
    }

    private void render(JSONObject result) {
        render(result, false);
    }

    /**
     * With a known alliance id, asks for confirmation and then sends the join request. Without an
     * id, it falls back to finding the alliance by name from ranking page 0.
     */
    private void requestAlliance(JSONObject player) {
        String allianceId = allianceId(player);
        String allianceName = allianceName(player);
        if (allianceId.isEmpty()) {
            status.setText("جارٍ تحديد التحالف…");
            resolveAllianceAndRequest(allianceName);
            return;
        }
        RoyalDialog.confirm(this, "طلب الانضمام", "هل تريد إرسال طلب انضمام إلى تحالف " + allianceName + "؟\nإذا كنت عضوًا في تحالف آخر فلن يسمح السيرفر بإرسال الطلب.", "إلغاء", "إرسال الطلب", () -> sendAllianceJoin(allianceId));
    }

    /**
     * Rejects a blank name and the no-alliance placeholder. Otherwise it fetches ranking page 0
     * and lets PlayerStatisticsAllianceLookupCallback match the name.
     */
    private void resolveAllianceAndRequest(String allianceName) {
        if (allianceName == null || allianceName.trim().isEmpty() || "بدون تحالف".equals(allianceName)) {
            status.setText("تعذر تحديد التحالف");
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("action", "ranking");
            body.put("page", 0);
            SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, body, new PlayerStatisticsAllianceLookupCallback(this, allianceName));
        } catch (Exception error) {
            status.setText("تعذر تحديد التحالف");
        }
    }

    /**
     * Creates a full-width horizontal row, 56dp tall in the desert theme and 64dp otherwise. The
     * background code picks the WarTheme block style: 1 gives 3, 2 or 3 gives 4, and anything else
     * gives 0.
     */
    private LinearLayout rowBase(int background, int corner) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        row.setGravity(Gravity.CENTER);
        WarTheme.applyBlock(row, background == 1 ? 3 : (background == 2 || background == 3) ? 4 : 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(WarTheme.isDesert(this) ? 56 : 64));
        params.setMargins(0, dp(WarTheme.isDesert(this) ? 3 : 4), 0, dp(WarTheme.isDesert(this) ? 3 : 4));
        row.setLayoutParams(params);
        return row;
    }

    /**
     * Strips a trailing run of 8 or more digits (optionally negative) and drops names that are
     * only a number. "Lions 12345678" becomes "Lions", "Team1234567" is kept because it has only 7
     * digits, and "42" becomes empty.
     */
    private static String sanitizeAllianceName(String name) {
        if (name == null) return "";
        String cleaned = name.trim().replaceAll("\\s*-?\\d{8,}\\s*$", "").trim();
        if (cleaned.matches("-?\\d+")) return "";
        return cleaned;
    }

    /**
     * Checks run in order: normalize, then require a login, then validate. Each failure writes to
     * status and stops.
     */
    private void saveName() {
        String name = PlayerNameRules.normalize(myName.getText().toString());
        if (!ServerSession.hasAuth(this)) {
            status.setText("سجل الدخول أولًا");
            return;
        }
        if (!PlayerNameRules.isValid(name)) {
            status.setText(PlayerNameRules.error(name));
            return;
        }

        // Nothing is sent until the user confirms. The dialog states that the name can change
        // once; loadNameChangeStatus reads the flag that hides the row.
        RoyalDialog.confirm(this, "تغيير الاسم مرة واحدة", "يمكن تغيير اسم اللاعب مرة واحدة فقط. هل تريد اعتماد الاسم: " + name + "؟", "إلغاء", "اعتماد", () -> submitName(name));

    }

    private void showProfile(JSONObject player) {
        PlayerProfileActivity.open(this, player);
    }

    /**
     * Base text view for this screen: centered, padded and shadowed.
     */
    private TextView text(String value, float size, int color) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(size);
        // Color.WHITE is swapped for the theme's primary text colour, so the status line created
        // with white follows the theme.
        int safeColor = color == Color.WHITE ? WarTheme.primaryText(this) : color;
        view.setTextColor(safeColor);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(4), dp(7), dp(4), dp(7));
        view.setShadowLayer(3, 0, 1, 0xCC000000);
        return view;
    }

    /**
     * Refreshes first so the config in effect decides whether the dock is shown. When the panel
     * opens, it and then the dock are brought to front, which keeps the dock above the panel.
     */
    private void toggleAdminContact() {
        refreshAdminContact();
        if (adminContactDock.getVisibility() != View.VISIBLE) return;
        boolean open = adminContactPanel.getVisibility() != View.VISIBLE;
        adminContactPanel.setVisibility(open ? View.VISIBLE : View.GONE);
        if (open) {
            adminContactPanel.bringToFront();
            adminContactDock.bringToFront();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // build() must come before the config refresh and the load, because their callbacks write
        // into the views it creates.
        super.onCreate(savedInstanceState);
        ImmersiveUi.apply(this);
        build();
        ServerUiConfig.refreshIfStale(this, this::onCreateRefresh);
        load();
    }

    @Override
    public void onResume() {
        // Skips the first resume, which follows onCreate's own load. Later resumes re-check the
        // name flag, refresh stale config and reload the current page.
        super.onResume();
        ImmersiveUi.apply(this);
        if (firstResume) {
            firstResume = false;
            return;
        }
        loadNameChangeStatus();
        ServerUiConfig.refreshIfStale(this, this::onResumeRefresh);
        load();
    }

    private void render(JSONObject result, boolean cachedPreview) {
        // Takes the page from the response when present, floored at 0, and keeps the current page
        // when the field is absent.
        page = Math.max(0, result.optInt("page", page));
        rows.clear();
        // Clearing rows and the table together keeps table child i + 1 matched to rows.get(i).
        table.removeAllViews();
        table.addView(header());
        // The rows are drawn anew, so the banner enhancer fetches and applies their symbols again.
        StatisticsBannerEnhancer.forgetFingerprint(this);

        JSONArray players = result.optJSONArray("players");
        if (players != null) {
            for (int i = 0; i < players.length(); i++) {
                JSONObject player = players.optJSONObject(i);
                if (player == null) continue;
                rows.add(player);
                addRow(player, i);
            }
        }

        pageInfo.setText("صفحة " + (page + 1));
        // A myRank of 0 or less, or a missing myRank, leaves out the "your rank" prefix.
        int myRank = result.optInt("myRank", 0);
        status.setText(rows.isEmpty()
                ? "لا يوجد لاعبون في هذه الصفحة"
                : (cachedPreview
                ? "المعروض فورًا من آخر تحديث • يتم تحديث البيانات في الخلفية"
                : (myRank > 0 ? "ترتيبك الحالي: " + myRank + " • " : "") + "المعروض: " + rows.size() + (rows.size() == 1 ? " لاعب" : " لاعبين") + " • اضغط الاسم لعرض الملف الشخصي"));
    }


    // Bridges used by the callback, listener and runnable helpers.
    static TextView getStatus(PlayerStatisticsActivity s) { return s.status; }
    static ArrayList<JSONObject> getRows(PlayerStatisticsActivity s) { return s.rows; }
    static View getNameRow(PlayerStatisticsActivity s) { return s.nameRow; }
    static int getPage(PlayerStatisticsActivity s) { return s.page; }
    /**
     * Lets helpers change the page; set it before calling reload so the request asks for that
     * page.
     */
    static void setPage(PlayerStatisticsActivity s, int page) { s.page = page; }
    static void renderResult(PlayerStatisticsActivity s, JSONObject result) { s.render(result); }
    static void reload(PlayerStatisticsActivity s) { s.load(); }
    static void requestAlliance(PlayerStatisticsActivity s, JSONObject player) { s.requestAlliance(player); }
    static void submitName(PlayerStatisticsActivity s, String name) { s.submitName(name); }
    static void sendAllianceJoin(PlayerStatisticsActivity s, String allianceId) { s.sendAllianceJoin(allianceId); }
    static void onRowProfileClicked(PlayerStatisticsActivity s, JSONObject player, View v) { s.onRowProfileClicked(player, v); }
    static void onRowTapped(PlayerStatisticsActivity s, JSONObject player, View v) { s.onRowTapped(player, v); }
    static void onStatisticsClick(PlayerStatisticsActivity s, JSONObject player, String alliance, View v) { s.onAllianceClicked(player, alliance, v); }
    static void onSaveNameClicked(PlayerStatisticsActivity s, View v) { s.onSaveNameClicked(v); }
    static void onFindClicked(PlayerStatisticsActivity s, View v) { s.onFindClicked(v); }
    static void onPrevPageClicked(PlayerStatisticsActivity s, View v) { s.onPrevPageClicked(v); }
    static void onNextPageClicked(PlayerStatisticsActivity s, View v) { s.onNextPageClicked(v); }
    static void onSearchToggleClicked(PlayerStatisticsActivity s, View v) { s.onSearchToggleClicked(v); }
    static void onAdminDockClicked(PlayerStatisticsActivity s, View v) { s.toggleAdminContact(); }
    static void onWhatsAppClicked(PlayerStatisticsActivity s, View v) { s.openAdminWhatsApp(); }
    /**
     * Closes the panel directly, without refreshing the config as toggleAdminContact does.
     */
    static void onAdminPanelCloseClicked(PlayerStatisticsActivity s, View v) { s.adminContactPanel.setVisibility(View.GONE); }
    static void refreshAdminContactFrom(PlayerStatisticsActivity s) { s.refreshAdminContact(); }
    static void onCreateRefresh(PlayerStatisticsActivity s) { s.onCreateRefresh(); }
    static void onResumeRefresh(PlayerStatisticsActivity s) { s.onResumeRefresh(); }
    static void scrollToSearch(PlayerStatisticsActivity s) { s.scrollToSearch(); }
    static void showSearchKeyboard(PlayerStatisticsActivity s) { s.showSearchKeyboard(); }
}
