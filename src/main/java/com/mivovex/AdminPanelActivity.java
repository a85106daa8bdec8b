/*
 * Builds an administration menu in code, then trims it to what the signed-in admin may use.
 * onCreate first lays out a scrolling column of labels and buttons, keeping the role-dependent
 * buttons in fields. It then asks AdminRoleManager to refresh, and the result reaches applyRole on
 * the UI thread through postRoleUpdate. applyRole either closes the screen or shows and hides
 * buttons. Buttons report clicks through AdminPanelClickListener with an index, and the static
 * entry points at the end let those helper classes open admin screens or finish this one.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class AdminPanelActivity extends Activity {

    /**
     * The column that build() fills; the button fields below are kept so applyRole can change
     * their visibility after the role check answers.
     */
    private LinearLayout root;
    private Button gold;
    private Button bulk;
    private Button roles;
    private Button players;
    private Button server;
    private Button communications;
    private Button designer;
    private Button stats;
    private Button world;
    private Button season;
    private Button servers;
    private Button pvp;

    /**
     * Shows a toast and closes the screen when the refresh failed or the role is "player". Because
     * the literal is the receiver of equals, a null role with ok true is admitted and appears as
     * "null" in the title. The return after finish() skips the title and every visibility change.
     */
    private void applyRole(boolean ok, String role) {

        if (!ok || "player".equals(role)) {

            GameToast.makeText(this, "غير مصرح بالدخول إلى لوحة الإدارة", Toast.LENGTH_LONG).show();

            finish();

            return;

        }

        setTitle("لوحة الإدارة — " + role);

        // Visibility comes from AdminRoleManager permission checks rather than from the role
        // string, which is used only for the title and the "player" test.
        gold.setVisibility(
                AdminRoleManager.hasPermission(this, "manage_gold") ? View.VISIBLE : View.GONE);

        // manage_server governs seven buttons (bulk, server, designer, communications, world,
        // season, pvp), so granting that one permission reveals all of them.
        bulk.setVisibility(
                AdminRoleManager.hasPermission(this, "manage_server") ? View.VISIBLE : View.GONE);

        // Staff and permission management needs super-admin status, not a named permission.
        roles.setVisibility(
                AdminRoleManager.isSuperAdmin(this) ? View.VISIBLE : View.GONE);

        players.setVisibility(
                AdminRoleManager.hasPermission(this, "manage_players") ? View.VISIBLE : View.GONE);

        server.setVisibility(
                AdminRoleManager.hasPermission(this, "manage_server") ? View.VISIBLE : View.GONE);

        designer.setVisibility(
                AdminRoleManager.hasPermission(this, "manage_server") ? View.VISIBLE : View.GONE);

        communications.setVisibility(
                AdminRoleManager.hasPermission(this, "manage_server") ? View.VISIBLE : View.GONE);

        world.setVisibility(
                AdminRoleManager.hasPermission(this, "manage_server") ? View.VISIBLE : View.GONE);

        season.setVisibility(
                AdminRoleManager.hasPermission(this, "manage_server") ? View.VISIBLE : View.GONE);

        // Stays hidden whatever the permissions. The stats, change-server and back buttons are
        // never touched here, so every admitted role sees them.
        servers.setVisibility(View.GONE);

        pvp.setVisibility(
                AdminRoleManager.hasPermission(this, "manage_server") ? View.VISIBLE : View.GONE);

    }

    private void build() {

        ScrollView scroll = new ScrollView(this);

        // Opaque ARGB colour, as are the other hex colours below.
        scroll.setBackgroundColor(0xFF071426);

        root = new LinearLayout(this);

        root.setOrientation(LinearLayout.VERTICAL);

        // View.setPadding takes raw pixels, so the spacing varies with screen density.
        root.setPadding(28, 36, 28, 50);

        TextView title = createTextView("لوحة إدارة ملوك العالم", 29);

        title.setTextColor(0xFFF0C24F);

        root.addView(title);

        // Server and season are read once while building, so this label keeps those values for the
        // life of the screen.
        TextView serverInfo = createTextView(

                "السيرفر الحالي: " + ServerSession.currentServer()
                        + "  •  الموسم: " + ServerSession.currentSeason(), 16

        );

        serverInfo.setTextColor(0xFF91D7FF);

        root.addView(serverInfo);

        TextView scope = createTextView(

                "كل تعديل في الاقتصاد أو مملكة العالم يطبق على هذا السيرفر فقط.", 15

        );

        root.addView(scope);

        Button changeServer = createButton(
                "تغيير السيرفر الذي أديره");

        // The integer tells the shared listener class which action to run. Indices 0 to 12 are
        // each used once, so adding or reordering buttons must keep them matched to the listener's
        // handling.
        changeServer.setOnClickListener(new AdminPanelClickListener(this, 0));

        root.addView(changeServer);

        stats = createButton("إحصائيات السيرفر");
        stats.setOnClickListener(new AdminPanelClickListener(this, 1));
        root.addView(stats);

        world = createButton("إعدادات مملكة العالم");
        world.setOnClickListener(new AdminPanelClickListener(this, 2));
        root.addView(world);

        season = createButton("إدارة الموسم ونهاية السيرفر");
        season.setOnClickListener(new AdminPanelClickListener(this, 3));
        root.addView(season);

        // Gets no click listener, unlike every other button.
        servers = createButton("إدارة عدة سيرفرات — تحديث قادم");
        servers.setVisibility(View.GONE);
        root.addView(servers);

        pvp = createButton("إعدادات PvP والحماية");
        pvp.setOnClickListener(new AdminPanelClickListener(this, 4));
        root.addView(pvp);

        gold = createButton("إدارة ذهب اللاعبين");
        gold.setOnClickListener(new AdminPanelClickListener(this, 5));

        root.addView(gold);

        bulk = createButton("🎁 مكافآت جماعية لكل اللاعبين");

        bulk.setOnClickListener(new AdminPanelClickListener(this, 6));

        root.addView(bulk);

        roles = createButton("إدارة المشرفين والصلاحيات");

        roles.setOnClickListener(new AdminPanelClickListener(this, 7));

        root.addView(roles);

        players = createButton("إدارة اللاعبين والحظر");

        players.setOnClickListener(new AdminPanelClickListener(this, 8));

        root.addView(players);

        server = createButton("إعدادات السيرفر والاقتصاد");

        server.setOnClickListener(new AdminPanelClickListener(this, 9));

        root.addView(server);

        communications = createButton("📣 البريد والرسائل الإجبارية");

        communications.setOnClickListener(new AdminPanelClickListener(this, 10));

        root.addView(communications);

        designer = createButton("🎨 مصمم اللعبة والواجهة والتقارير");

        designer.setOnClickListener(new AdminPanelClickListener(this, 11));

        root.addView(designer);

        Button back = createButton("العودة للعبة");

        back.setOnClickListener(new AdminPanelClickListener(this, 12));

        root.addView(back);

        scroll.addView(root);

        setContentView(scroll);

    }

    /**
     * setTextSize(int) widens to the float overload, which uses scaled pixels (sp), while the
     * padding below is in raw pixels.
     */
    private TextView createTextView(String text, int size) {

        TextView tv = new TextView(this);

        tv.setText(text);

        tv.setTextSize(size);

        tv.setTextColor(Color.WHITE);

        tv.setGravity(Gravity.CENTER);

        tv.setPadding(12, 16, 12, 16);

        return tv;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // build() must run first, because applyRole dereferences the button fields and they would
        // still be null if the role result arrived before the views existed.
        build();
        checkRole();

    }

    // ✨ جلب رتبة الأدمن والتحكم في الأزرار
    private void checkRole() {
        // The callback's arguments arrive as (role, ok, info) and are passed to applyRole in the
        // order (ok, role); info is not used. applyRole() changes views and may call finish(), so
        // it is posted to the UI thread (postRoleUpdate).
        AdminRoleManager.refresh(this, new ResultRouter(6, this));
    }

    /**
     * setAllCaps(false) keeps the label exactly as passed instead of applying the theme's
     * capitalisation.
     */
    private Button createButton(String text) {

        Button btn = new Button(this);

        btn.setText(text);

        btn.setAllCaps(false);

        btn.setTextSize(17);

        btn.setPadding(10, 16, 10, 16);

        return btn;

    }

    // Entry points invoked by the listener, router and runnable classes of this screen.
    public static void postRoleUpdate(AdminPanelActivity a, String role, boolean ok, String info) { a.runOnUiThread(new JsonTaskRunner(a, ok, role, 3)); }

    /**
     * Static wrapper so code outside this class can reach the private applyRole.
     */
    public static void applyRole(AdminPanelActivity a, boolean ok, String role) { a.applyRole(ok, role); }

    /**
     * The View argument is unused. Each opener pushes a new activity on top of this one, which
     * stays in the back stack underneath.
     */
    public static void openServers(AdminPanelActivity a, View v) { a.startActivity(new Intent(a, AdminServersActivity.class)); }
    public static void openStats(AdminPanelActivity a, View v) { a.startActivity(new Intent(a, AdminStatsActivity.class)); }
    public static void openWorldKingdom(AdminPanelActivity a, View v) { a.startActivity(new Intent(a, AdminWorldKingdomActivity.class)); }
    public static void openSeason(AdminPanelActivity a, View v) { a.startActivity(new Intent(a, AdminSeasonActivity.class)); }
    public static void openPvpSettings(AdminPanelActivity a, View v) { a.startActivity(new Intent(a, AdminPvpSettingsActivity.class)); }
    public static void openGold(AdminPanelActivity a, View v) { a.startActivity(new Intent(a, AdminGoldActivity.class)); }
    public static void openBulkRewards(AdminPanelActivity a, View v) { a.startActivity(new Intent(a, AdminBulkRewardsActivity.class)); }
    public static void openStaff(AdminPanelActivity a, View v) { a.startActivity(new Intent(a, AdminStaffActivity.class)); }
    public static void openPlayers(AdminPanelActivity a, View v) { a.startActivity(new Intent(a, AdminPlayersActivity.class)); }
    public static void openServerSettings(AdminPanelActivity a, View v) { a.startActivity(new Intent(a, AdminServerSettingsActivity.class)); }
    public static void openCommunications(AdminPanelActivity a, View v) { a.startActivity(new Intent(a, AdminCommunicationsActivity.class)); }
    public static void openGameDesigner(AdminPanelActivity a, View v) { a.startActivity(new Intent(a, AdminGameDesignerActivity.class)); }
    /**
     * Finishing returns the user to whatever screen launched the panel.
     */
    public static void close(AdminPanelActivity a, View v) { a.finish(); }

}
