package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateInboxActivity extends Activity {
    private final ArrayList<JSONObject> received = new ArrayList<>();
    private final ArrayList<JSONObject> sent = new ArrayList<>();
    private final ArrayList<JSONObject> reportItems = new ArrayList<>();
    private final HashSet<String> selected = new HashSet<>();
    private JSONObject inboxData;
    private JSONObject reportData;

    private int section = 0;
    private boolean loading = false;

    private SmartSync.Poller smartPoll;

    private TextView status;
    private LinearLayout mainTabs;
    private LinearLayout messageTabs;
    private LinearLayout tools;
    private LinearLayout list;
    private TextView sectionTitle;
    private Button selectAll;
    private Button delete;
    private Button messagesTab;
    private Button reportsTab;

    @Override public void onCreate(Bundle state) {
        super.onCreate(state);
        ImmersiveUi.apply(this);
        build();
        // The poller is created after build because loadInbox writes into views that build
        // creates. It reloads every 7000 ms while resumed.
        smartPoll = new SmartSync.Poller(this, 7000L, this::loadInbox);
    }
    /**
     * Polling stops while the activity is not visible.
     */
    @Override public void onPause() { if (smartPoll != null) smartPoll.pause(); super.onPause(); }
    /**
     * The list check skips loading if the views do not exist yet.
     */
    @Override public void onResume() { super.onResume(); ImmersiveUi.apply(this); if (list != null) loadInbox(); if (smartPoll != null) smartPoll.resume(); }

    private void build() {
        ViewGroup page = SocialRoyalUi.page(this);
        LinearLayout root = SocialRoyalUi.root(this);
        root.setPadding(dp(12), dp(10), dp(12), dp(14));
        root.addView(SocialRoyalUi.titleBar(this, R.drawable.icon_inbox_generated, "الرسائل والتقارير"));
        status = SocialRoyalUi.subtitle(this, "تابع رسائلك وتقارير معاركك بسهولة");
        root.addView(status);

        Button compose = SocialRoyalUi.button(this, "💬 مراسلة الدعم", true);
        compose.setOnClickListener(v -> openAssistant());
        root.addView(compose, new LinearLayout.LayoutParams(-1, dp(50)));

        Button inbox = iconButton(R.drawable.icon_sent_generated, "رسالة جديدة • اختيار لاعب من السيرفر");
        inbox.setOnClickListener(v -> openCompose());
        root.addView(inbox, new LinearLayout.LayoutParams(-1, dp(50)));

        mainTabs = new LinearLayout(this);
        mainTabs.setOrientation(LinearLayout.HORIZONTAL);
        mainTabs.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        messagesTab = iconButton(R.drawable.icon_inbox_generated, "الرسائل");
        reportsTab = iconButton(R.drawable.icon_battle_report_generated, "التقارير");
        messagesTab.setTag(0);
        reportsTab.setTag(2);
        messagesTab.setOnClickListener(v -> selectSection((Integer) v.getTag()));
        reportsTab.setOnClickListener(v -> selectSection((Integer) v.getTag()));
        mainTabs.addView(messagesTab, new LinearLayout.LayoutParams(0, dp(58), 1));
        mainTabs.addView(reportsTab, new LinearLayout.LayoutParams(0, dp(58), 1));
        root.addView(mainTabs, new LinearLayout.LayoutParams(-1, dp(58)));

        messageTabs = new LinearLayout(this);
        messageTabs.setOrientation(LinearLayout.HORIZONTAL);
        messageTabs.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        addMessageTab("الواردة", 0);
        addMessageTab("المرسلة", 1);
        root.addView(messageTabs, new LinearLayout.LayoutParams(-1, dp(46)));

        tools = new LinearLayout(this);
        tools.setOrientation(LinearLayout.HORIZONTAL);
        tools.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        tools.setPadding(dp(3), dp(4), dp(3), dp(2));
        selectAll = textButton("تحديد الكل");
        delete = textButton("حذف المحدد");
        selectAll.setOnClickListener(v -> toggleAll());
        delete.setOnClickListener(v -> confirmDelete());
        tools.addView(selectAll, new LinearLayout.LayoutParams(0, dp(48), 1));
        tools.addView(delete, new LinearLayout.LayoutParams(0, dp(48), 1));

        sectionTitle = SocialRoyalUi.section(this, "الرسائل الواردة");
        root.addView(sectionTitle);
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        scroll.setClipToPadding(false);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding lets the last row and the tools row scroll clear of the screen edge.
        list.setPadding(0, 0, 0, dp(92));
        scroll.addView(list);
        // A zero height with weight 1 gives the scroll view all the height left under the header
        // rows.
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        page.addView(root, new FrameLayout.LayoutParams(-1, -1));
        setContentView(page);
        selectSection(0);
    }

    private void confirmDelete() {
        // An empty selection stops here, before any confirmation is shown.
        if (selected.isEmpty()) {
            GameToast.makeText(this, "حدد عنصرًا واحدًا على الأقل", Toast.LENGTH_SHORT).show();
            return;
        }
        RoyalDialog.confirm(this, "حذف من البريد",
            "سيتم حذف " + selected.size() + " عنصرًا من هذه الصفحة لديك فقط، ولن يُحذف من حساب اللاعب الآخر.",
            "إلغاء", "حذف", this::deleteSelected);
    }

    private void loadInbox() {
        // This guard keeps overlapping polls and resumes from starting a second pair of requests;
        // prepareData clears it.
        if (loading) return;
        loading = true;
        status.setText("جارٍ تحميل البريد الملكي…");
        // Both payloads are reset so that prepareData can tell when the second of the two parallel
        // responses has arrived.
        inboxData = null; reportData = null;
        try {
            JSONObject inboxPayload = new JSONObject();
            inboxPayload.put("action", "inbox_full");
            SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, inboxPayload, new InboxCallback(this));
            JSONObject reportsPayload = new JSONObject();
            reportsPayload.put("action", "reports_all");
            SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, reportsPayload, new ReportsCallback(this));
        } catch (Exception e) { status.setText("تعذر تحميل البريد الملكي"); }
    }

    private void prepareData() {
        // Both requests from loadInbox end here. Nothing happens until both payloads have arrived;
        // a failed call stores an empty object, so the loading flag is always released once both
        // answer.
        if (inboxData == null || reportData == null) return;
        loading = false;
        // The lists are rebuilt from new JSON objects on every load. Selection keys that no longer
        // match a row of the current section are dropped below for that reason.
        received.clear(); sent.clear(); reportItems.clear();
        copy(inboxData.optJSONArray("received"), received);
        copy(inboxData.optJSONArray("sent"), sent);
        JSONArray conversations = inboxData.optJSONArray("conversations");
        if (conversations != null) {
            for (int i = 0; i < conversations.length(); i++) {
                JSONObject source = conversations.optJSONObject(i);
                if (source == null) continue;
                JSONObject item = new JSONObject();
                try {
                    item.put("id", source.optString("id"));
                    item.put("conversationId", source.optString("conversationId", source.optString("id")));
                    item.put("peerUid", source.optString("peerUid"));
                    item.put("peerName", source.optString("peerName", "لاعب"));
                    item.put("subject", source.optString("subject", ""));
                    item.put("body", source.optString("preview", ""));
                    item.put("createdAt", source.optString("lastMessageAt", ""));
                    item.put("unread", source.optInt("unreadCount", 0) > 0);
                    // Conversations are split by fromMe. A summary sharing an identity with a
                    // direct message is merged into it rather than listed twice.
                    mergeMessage(source.optBoolean("fromMe", false) ? sent : received, item);
                } catch (Exception ignored) {}
            }
        }
        appendReports(reportData.optJSONArray("battles"), "battle");
        appendReports(reportData.optJSONArray("scouts"), "scout");
        appendReports(reportData.optJSONArray("trades"), "trade");
        HashSet<String> liveKeys = new HashSet<>();
        for (JSONObject item : current()) liveKeys.add(key(item));
        selected.retainAll(liveKeys);
        renderSection();
        int unreadMessages = 0;
        for (JSONObject item : received) if (item.optBoolean("unread", false) || item.optInt("unreadCount", 0) > 0) unreadMessages++;
        int unreadReports = 0;
        for (JSONObject item : reportItems) {
            String kind = item.optString("_kind", "battle");
            if (isReportUnread(item, kind)) unreadReports++;
        }
        int unread = unreadMessages + unreadReports;
        // These preference keys are written again in recountUnreadAndBadges; both places must use
        // the same names.
        getSharedPreferences(ServerSession.localSaveKey(), MODE_PRIVATE).edit()
            .putInt("unreadMessages", unreadMessages)
            .putInt("unreadReports", unreadReports)
            .putInt("unreadMessagesTotal", unread)
            .apply();
        updateTabBadges(unreadMessages, unreadReports);
        status.setText(unread > 0 ? "لديك " + unread + " عنصرًا جديدًا لم يُفتح" : "كل الرسائل والتقارير مفتوحة");
    }

    private void copy(JSONArray source, ArrayList<JSONObject> target) {
        copyUnique(source, target);
    }

    private void copyUnique(JSONArray source, ArrayList<JSONObject> target) {
        if (source == null) return;
        for (int i = 0; i < source.length(); i++) {
            JSONObject item = source.optJSONObject(i);
            if (item != null) mergeMessage(target, item);
        }
    }

    private void refreshBadges() {
        recountUnreadAndBadges();
    }

    /**
     * This recounts from the in-memory lists without reloading; message unread state may be a
     * boolean flag or a positive unreadCount.
     */
    private void recountUnreadAndBadges() {
        int unreadMessages = 0;
        for (JSONObject item : received) {
            if (item.optBoolean("unread", false) || item.optInt("unreadCount", 0) > 0) unreadMessages++;
        }
        int unreadReports = 0;
        for (JSONObject item : reportItems) {
            if (isReportUnread(item, item.optString("_kind", "battle"))) unreadReports++;
        }
        int unread = unreadMessages + unreadReports;
        getSharedPreferences(ServerSession.localSaveKey(), MODE_PRIVATE).edit()
            .putInt("unreadMessages", unreadMessages)
            .putInt("unreadReports", unreadReports)
            .putInt("unreadMessagesTotal", unread)
            .apply();
        updateTabBadges(unreadMessages, unreadReports);
    }

    /**
     * The first item with a given identity is kept. Later duplicates only OR in their unread state
     * and fill peerUid, peerName or conversationId where the kept item has them empty. Since
     * received and sent are filled before conversations, direct message rows win over conversation
     * summaries.
     */
    private void mergeMessage(ArrayList<JSONObject> target, JSONObject incoming) {
        String identity = messageIdentity(incoming);
        for (JSONObject existing : target) {
            if (messageIdentity(existing).equals(identity)) {
                try {
                    existing.put("unread", existing.optBoolean("unread", false) || incoming.optBoolean("unread", false) || incoming.optInt("unreadCount", 0) > 0);
                    if (existing.optString("peerUid", "").isEmpty()) existing.put("peerUid", incoming.optString("peerUid", incoming.optString("peer_uid", "")));
                    if (existing.optString("peerName", "").isEmpty()) existing.put("peerName", incoming.optString("peerName", "لاعب"));
                    if (existing.optString("conversationId", "").isEmpty()) existing.put("conversationId", incoming.optString("conversationId", incoming.optString("conversation_id", "")));
                } catch (Exception ignored) {}
                return;
            }
        }
        target.add(incoming);
    }

    /**
     * Merge key precedence: conversationId (camel or snake case) gives "c:42"; else peer plus
     * subject gives "p:u1|Hi", so one peer's threads with different subjects stay apart; else id
     * gives "i:17". Prefixes keep the three spaces from colliding.
     */
    private String messageIdentity(JSONObject item) {
        if (item == null) return "";
        String conversation = item.optString("conversationId", item.optString("conversation_id", "")).trim();
        if (!conversation.isEmpty()) return "c:" + conversation;
        String peer = item.optString("peerUid", item.optString("peer_uid", "")).trim();
        String subject = item.optString("subject", "").trim();
        if (!peer.isEmpty()) return "p:" + peer + "|" + subject;
        String id = item.optString("id", "").trim();
        // With no conversation, peer or id, the object's identity hash is used so that blank items
        // never merge with each other. Such a key is only stable for that one object instance.
        return id.isEmpty() ? "obj:" + System.identityHashCode(item) : "i:" + id;
    }

    private void addMessage(JSONObject item) {
        // Highlighting and the count pill apply only in the received section; sent items always
        // render plain.
        boolean unread = section == 0 && (item.optBoolean("unread", false) || item.optInt("unreadCount", 0) > 0);

        LinearLayout shell = new LinearLayout(this);
        shell.setOrientation(LinearLayout.HORIZONTAL);
        shell.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        shell.setGravity(Gravity.CENTER_VERTICAL);

        CheckBox box = new CheckBox(this);
        box.setChecked(selected.contains(key(item)));
        // The listener is attached after the initial setChecked, so restoring a checked state does
        // not fire it.
        box.setOnCheckedChangeListener((v, checked) -> onSelectChecked(this, item, v, checked));
        shell.addView(box, new LinearLayout.LayoutParams(dp(42), -1));

        LinearLayout card = SocialRoyalUi.card(this, unread ? 0xffffd36b : 0xff496c84, unread ? 1 : 0);
        String name = item.optString("peerName", "لاعب");
        String subject = item.optString("subject", "").trim();
        if (subject.isEmpty()) subject = "رسالة بدون عنوان";
        LinearLayout top = new LinearLayout(this);
        top.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.addView(compactIcon(R.drawable.icon_inbox_generated), new LinearLayout.LayoutParams(dp(32), dp(32)));
        TextView peer = SocialRoyalUi.text(this, name, 15, 0xffffffff);
        peer.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        peer.setGravity(Gravity.START);
        top.addView(peer, new LinearLayout.LayoutParams(0, -2, 1));
        // A highlighted item always shows at least 1, even when unreadCount is missing or zero.
        if (unread) top.addView(SocialRoyalUi.pill(this, String.valueOf(Math.max(1, item.optInt("unreadCount", 1))), 0xffff4a4a));
        card.addView(top);
        TextView head = SocialRoyalUi.text(this, subject, 16, 0xffffd36b);
        head.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        head.setGravity(Gravity.START);
        card.addView(head);
        String body = item.optString("body", item.optString("preview", "")).trim();
        if (!body.isEmpty()) {
            // The preview is cut to 92 characters plus an ellipsis, and also capped at two lines.
            TextView preview = SocialRoyalUi.text(this, body.length() > 92 ? body.substring(0, 92) + "…" : body, 13, 0xffd8e3ec);
            preview.setGravity(Gravity.START);
            preview.setMaxLines(2);
            card.addView(preview);
        }
        String createdAt = item.optString("createdAt", item.optString("lastMessageAt", ""));
        TextView meta = SocialRoyalUi.text(this, prettyTime(createdAt) + "  •  اضغط لفتح الرسالة كاملة", 11, 0xffaac0d2);
        meta.setGravity(Gravity.START);
        card.addView(meta);
        // subject is reassigned above, so an effectively final copy is needed for the click
        // lambda.
        String shownSubject = subject;
        card.setOnClickListener(v -> openConversation(item, name, shownSubject, v));
        shell.addView(card, new LinearLayout.LayoutParams(0, -2, 1));
        list.addView(shell, space());
    }

    private void addReport(JSONObject item) {
        String kind = item.optString("_kind", "battle");
        boolean unread = isReportUnread(item, kind);
        String[] content = reportText(item, kind);
        LinearLayout shell = new LinearLayout(this);
        shell.setOrientation(LinearLayout.HORIZONTAL);
        shell.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        shell.setGravity(Gravity.CENTER_VERTICAL);

        CheckBox box = new CheckBox(this);
        box.setChecked(selected.contains(key(item)));
        box.setOnCheckedChangeListener((v, checked) -> onPinChecked(this, item, v, checked));
        shell.addView(box, new LinearLayout.LayoutParams(dp(42), -1));

        LinearLayout card = SocialRoyalUi.card(this,
            unread ? 0xffffd36b : ("battle".equals(kind) ? 0xff8b4a3f : (("scout".equals(kind) ? 0xff4a7997 : 0xff927342))),
            unread ? 1 : ("battle".equals(kind) ? 2 : 0));

        LinearLayout top = new LinearLayout(this);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        top.addView(compactIcon("battle".equals(kind) ? R.drawable.icon_battle_report_generated :
            ("scout".equals(kind) ? R.drawable.ic_search_royal : R.drawable.res_gold_icon)),
            new LinearLayout.LayoutParams(dp(32), dp(32)));
        TextView title = SocialRoyalUi.text(this, content[0], 17, 0xffffd36b);
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        title.setGravity(Gravity.START);
        top.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        if (unread) top.addView(SocialRoyalUi.pill(this, "جديد", 0xffff4a4a));
        card.addView(top);

        TextView preview = SocialRoyalUi.text(this, "اضغط لفتح التقرير", 12, 0xffb8cbda);
        preview.setGravity(Gravity.START);
        card.addView(preview);

        card.setOnClickListener(v -> openReportDetail(this, item, v));
        shell.addView(card, new LinearLayout.LayoutParams(0, -2, 1));
        list.addView(shell, space());
    }

    private String prettyTime(String value) {
        if (value == null || value.isEmpty()) return "";
        // This turns an ISO-style timestamp into a space-separated form and keeps at most 16
        // characters, which for that form ends at the minutes.
        return value.replace('T', ' ').replace("Z", "").substring(0, Math.min(16, value.length()));
    }

    private void openConversation(JSONObject item, String peerName, String subject, View sourceCard) {
        boolean unread = item.optBoolean("unread", false) || item.optInt("unreadCount", 0) > 0;
        // The local state is cleared and the list redrawn before the server call returns, so the
        // badge and highlight drop at once. The server result only refreshes the shared counter
        // afterwards.
        if (unread) {
            markConversationReadLocal(item);
            markConversationReadServer(item);
            SmartSync.emit("messages");
            renderSection();
        }
        Intent intent = new Intent(this, PrivateChatActivity.class);
        intent.putExtra("peerUid", item.optString("peerUid", item.optString("peer_uid", "")));
        intent.putExtra("peerName", peerName);
        intent.putExtra("focusMessageId", item.optString("id"));
        intent.putExtra("threadSubject", subject);
        startActivity(intent);
    }

    private void markConversationReadLocal(JSONObject item) {
        String id = messageIdentity(item);
        String peerUid = item.optString("peerUid", item.optString("peer_uid", "")).trim();
        for (JSONObject source : received) {
            // Besides the matching identity, every received item from the same peer is marked
            // read, so all of that peer's threads clear together.
            if (messageIdentity(source).equals(id) || (!peerUid.isEmpty() && peerUid.equals(source.optString("peerUid", source.optString("peer_uid", ""))))) {
                try {
                    source.put("unread", false);
                    source.put("unreadCount", 0);
                } catch (Exception ignored) {}
            }
        }
        recountUnreadAndBadges();
    }

    private void markConversationReadServer(JSONObject item) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("action", "mark_conversation_read");
            String peerUid = item.optString("peerUid", item.optString("peer_uid", ""));
            String conversationId = item.optString("conversationId", item.optString("conversation_id", ""));
            // Only non-empty identifiers are sent; an item may carry a peer, a conversation, both
            // or neither.
            if (!peerUid.isEmpty()) payload.put("peerUid", peerUid);
            if (!conversationId.isEmpty()) payload.put("conversationId", conversationId);
            SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, payload, new MarkConversationReadCallback(this));
        } catch (Exception ignored) {}
    }

    private void openReport(JSONObject item, String kind, String[] content) {
        LinearLayout box = SocialRoyalUi.card(this, 0xffffd36b,
            "battle".equals(kind) && !BattleReportUi.viewerWon(item) ? 2 : 0);
        box.setPadding(dp(14), dp(12), dp(14), dp(12));
        TextView title = SocialRoyalUi.text(this, content[0], 20, 0xffffd36b);
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        box.addView(title, new LinearLayout.LayoutParams(-1, dp(48)));
        if ("battle".equals(kind)) {
            boolean won = BattleReportUi.viewerWon(item);
            String robotLine = battlePhrase(item, won);
            TextView banner = SocialRoyalUi.text(this, won ? "نصر" : "هزيمة", 18, won ? 0xff8fe29b : 0xffff9a92);
            banner.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            banner.setGravity(Gravity.CENTER);
            box.addView(banner);
            ImageView image = new ImageView(this);
            RemoteStyleAssets.apply(image, won ? R.drawable.icon_victory_generated : R.drawable.report_defeat_banner_generated);
            image.setScaleType(won ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
            box.addView(image, new LinearLayout.LayoutParams(-1, dp(won ? 100 : 140)));
            TextView roleLine = SocialRoyalUi.text(this, robotLine, 16, won ? 0xffffd36b : 0xffffa8a0);
            roleLine.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            roleLine.setGravity(Gravity.START);
            roleLine.setTextDirection(View.TEXT_DIRECTION_RTL);
            box.addView(roleLine);
            String opponentUid = BattleReportUi.opponentUid(item);
            String opponentName = BattleReportUi.opponentName(item);
            if (!opponentUid.isEmpty()) {
                TextView profileLink = SocialRoyalUi.text(this,
                    "👤 " + opponentName + "  •  اضغط لفتح الملف الشخصي",
                    15, 0xff7fd5ff);
                profileLink.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                profileLink.setGravity(Gravity.START);
                profileLink.setTextDirection(View.TEXT_DIRECTION_RTL);
                profileLink.setClickable(true);
                profileLink.setFocusable(true);
                profileLink.setPadding(dp(10), dp(9), dp(10), dp(9));
                profileLink.setOnClickListener(v -> openPlayerProfile(opponentUid, v));
                box.addView(profileLink);
            }
        }
        TextView body = SocialRoyalUi.text(this, content[1], 14, 0xffffffff);
        body.setGravity(Gravity.START);
        body.setTextDirection(View.TEXT_DIRECTION_RTL);
        body.setLineSpacing(dp(2), 1.08f);
        box.addView(body, new LinearLayout.LayoutParams(-1, -2));
        ScrollView modalScroll = new ScrollView(this);
        modalScroll.addView(box);
        AlertDialog dialog = new LocalizedAlertDialogBuilder(this).setView(modalScroll)
            .setPositiveButton("إغلاق", null)
            .create();
        dialog.setOnShowListener(ignored -> onPlacementDialogShown(this, dialog, ignored));
        dialog.show();
        // The unread state is read before the flag is cleared below; otherwise wasUnread would
        // always be false and the badges would not drop.
        boolean wasUnread = isReportUnread(item, kind);
        try { item.put("unread", false); } catch (Exception ignored) {}
        if (wasUnread) {
            UnreadCounter.markReportReadLocal(this);
            recountUnreadAndBadges();
            renderSection();
            SmartSync.emit("reports");
        }
        try {
            JSONObject payload = new JSONObject();
            payload.put("action", "mark_report_read");
            payload.put("kind", kind);
            payload.put("reportId", item.optString("id"));
            SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, payload, new MarkReportReadCallback(this));
        } catch (Exception ignored) {}
    }

    /**
     * Section 0 is received, 1 is sent, and any other value is the report list.
     */
    private ArrayList<JSONObject> current() {
        if (section == 0) return received;
        if (section == 1) return sent;
        return reportItems;
    }

    private void renderSection() {
        if (list == null) return;
        list.removeAllViews();
        ArrayList<JSONObject> lines = current();
        if (lines.isEmpty()) {
            list.addView(empty(section == 0 ? "لا توجد رسائل واردة" :
                (section == 1 ? "لا توجد رسائل مرسلة" : "لا توجد تقارير حتى الآن")));
        }
        for (JSONObject line : lines) {
            if (section < 2) addMessage(line);
            else addReport(line);
        }
        // The tools row is re-added inside the scrolling list on every render, so it always sits
        // after the last row. This works only because removeAllViews above detached it first;
        // adding a view that still has a parent throws.
        list.addView(tools, new LinearLayout.LayoutParams(-1, dp(52)));
        updateTools();
    }

    private void appendReports(JSONArray array, String kind) {
        if (array == null) return;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            // Each report is tagged with its source array so that rendering, unread checks and
            // selection keys know its kind. Reports are listed in the order battles, scouts,
            // trades, with no sorting.
            try { item.put("_kind", kind); } catch (Exception ignored) {}
            reportItems.add(item);
        }
    }

    /**
     * The key depends on the current section through itemType, so the same object gets different
     * keys in the message and report sections, e.g. "message:17" versus "battle:17". This is why
     * selectSection clears the selection.
     */
    private String key(JSONObject item) {
        return itemType(item) + ":" + item.optString("id");
    }

    private String itemType(JSONObject item) {
        if (section < 2) return "message";
        return item.optString("_kind", "battle");
    }

    /**
     * If every row in the current list is already selected, all are deselected; otherwise all are
     * selected. On an empty list nothing changes apart from a redraw.
     */
    private void toggleAll() {
        ArrayList<JSONObject> lines = current();
        boolean allSelected = !lines.isEmpty();
        for (JSONObject line : lines) if (!selected.contains(key(line))) { allSelected = false; break; }
        if (allSelected) {
            for (JSONObject line : lines) selected.remove(key(line));
        } else {
            for (JSONObject line : lines) selected.add(key(line));
        }
        renderSection();
    }

    private void deleteSelected() {
        // The button is disabled until the request answers, so a second tap cannot send the same
        // delete twice. Every path below enables it again.
        delete.setEnabled(false);
        status.setText("جارٍ حذف العناصر المحددة…");
        try {
            JSONArray items = new JSONArray();
            // Only selected rows of the current section are sent, each as its type and id.
            for (JSONObject item : current()) {
                if (selected.contains(key(item))) {
                    JSONObject row = new JSONObject();
                    row.put("type", itemType(item));
                    row.put("id", item.optString("id"));
                    items.put(row);
                }
            }
            JSONObject payload = new JSONObject();
            payload.put("action", "mail_delete");
            payload.put("items", items);
            SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL, payload, new DeleteCallback(this));
        } catch (Exception e) {
            delete.setEnabled(true);
            status.setText("تعذر حذف العناصر المحددة");
        }
    }

    private Button textButton(String text) {
        Button button = SocialRoyalUi.button(this, text, false);
        button.setCompoundDrawables(null, null, null, null);
        button.setTextSize(12f);
        button.setSingleLine(true);
        button.setPadding(dp(5), dp(3), dp(5), dp(3));
        return button;
    }

    private Button iconButton(int iconRes, String description) {
        Button button = SocialRoyalUi.button(this, description, false);
        RemoteStyleAssets.applyCompoundStart(button, iconRes, dp(24));
        button.setCompoundDrawablePadding(dp(7));
        button.setGravity(Gravity.CENTER);
        button.setTextSize(13f);
        button.setSingleLine(true);
        button.setPadding(dp(8), dp(4), dp(8), dp(4));
        button.setContentDescription(description);
        return button;
    }

    private void addMessageTab(String text, int value) {
        Button button = textButton(text);
        button.setTag(value);
        button.setOnClickListener(v -> selectSection((Integer) v.getTag()));
        messageTabs.addView(button, new LinearLayout.LayoutParams(0, dp(44), 1));
    }

    /**
     * The reports tab opens ReportsActivity instead of switching this screen. The section index is
     * left unchanged and the method returns early.
     */
    private void selectSection(int value) {
        if (value == 2) {
            startActivity(new Intent(this, ReportsActivity.class));
            return;
        }
        section = value;
        selected.clear();
        String[] titles = {"الرسائل الواردة", "الرسائل المرسلة", "تقارير المملكة"};
        // section indexes titles, so it must stay within 0 to 2.
        sectionTitle.setText(titles[section]);
        messageTabs.setVisibility(section == 2 ? View.GONE : View.VISIBLE);
        for (int i = 0; i < mainTabs.getChildCount(); i++) {
            Button button = (Button) mainTabs.getChildAt(i);
            // Tabs are matched by their tag: the reports tab carries 2 and every other main tab
            // counts as the messages side. The inactive side is dimmed.
            button.setAlpha((Integer) button.getTag() == 2 ? (section == 2 ? 1f : .58f) : (section != 2 ? 1f : .58f));
        }
        for (int i = 0; i < messageTabs.getChildCount(); i++) {
            Button button = (Button) messageTabs.getChildAt(i);
            button.setAlpha((Integer) button.getTag() == section ? 1f : 0.6f);
        }
        renderSection();
    }

    private void openAssistant() {
        startActivity(new Intent(this, GameAssistantActivity.class));
    }

    private void openCompose() {
        startActivity(new Intent(this, ComposeMessageActivity.class));
    }

    private String battlePhrase(JSONObject report, boolean won) {
        String[] winner = {
            "نصر ساحق! جنودك عادوا بالغنائم ورفعوا رايتك فوق ساحة المعركة.",
            "الراية لك اليوم! خصمك تراجع أمام قوة جيشك.",
            "انتصار ملكي! خطتك نجحت وقواتك فرضت سيطرتها.",
            "ضربة موفقة! جيشك عاد مرفوع الرأس والغنائم في الطريق."
        };
        String[] loser = {
            "هزيمة مؤلمة… خصمك استغل ثغرات دفاعك، أعد ترتيب صفوفك بسرعة.",
            "خصمك يحتفل الآن… لا تترك له الكلمة الأخيرة.",
            "هذه الجولة له، لكن الحرب لم تنتهِ. أعد الجيش ورد بقوة.",
            "دفاعك انكسر هذه المرة… راجع التشكيل قبل الضربة القادمة."
        };
        // The same report id always picks the same phrase, so reopening a report shows the same
        // line. For example, a hash of 10 picks index 2. The four-entry arrays must keep the same
        // length as the modulus.
        int index = Math.abs((report == null ? "" : report.optString("id", report.optString("reportId", "0"))).hashCode()) % 4;
        return won ? winner[index] : loser[index];
    }

    private String[] reportText(JSONObject item, String kind) {
        String title;
        String body;
        if ("battle".equals(kind)) {
            String viewer = ServerSession.uid(this);
            // The viewer is resolved before title and text are built from the report.
            BattleReportUi.resolveViewer(item, viewer);
            title = BattleReportUi.title(item);
            body = BattleReportUi.fullText(item);
        } else if ("scout".equals(kind)) {
            title = "تقرير استطلاع";
            body = BattleReportUi.clean(item.optString("summary", "نتيجة الاستطلاع"));
        } else {
            title = "حركة موارد";
            // Missing resource fields show as 0 through optLong.
            body = "قمح " + item.optLong("food") + "  •  خشب " + item.optLong("wood") + "  •  حجر " + item.optLong("stone") + "  •  حديد " + item.optLong("iron");
        }
        return new String[]{title, body};
    }

    private void updateTabBadges(int unreadMessages, int unreadReports) {
        if (messagesTab != null) messagesTab.setText(unreadMessages > 0 ? "الرسائل (" + unreadMessages + ")" : "الرسائل");
        if (reportsTab != null) reportsTab.setText(unreadReports > 0 ? "التقارير (" + unreadReports + ")" : "التقارير");
    }

    private TextView empty(String text) {
        TextView view = SocialRoyalUi.subtitle(this, text);
        view.setPadding(dp(12), dp(30), dp(12), dp(30));
        return view;
    }

    private LinearLayout.LayoutParams space() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0, 0, 0, dp(9));
        return params;
    }

    private boolean isReportUnread(JSONObject report, String kind) {
        // An explicit "unread" flag overrides the read timestamps. openReport relies on this: once
        // it sets unread to false, the report counts as read even while its *_read_at fields are
        // still empty.
        if (report.has("unread")) return report.optBoolean("unread", false);
        String me = ServerSession.uid(this);
        if ("battle".equals(kind)) {
            // Role is taken from viewerRole, or from the attacker uid matching the signed-in
            // player. Any other viewer is treated as the defender. A null or empty read timestamp
            // means unread.
            boolean attacker = "attacker".equals(report.optString("viewerRole", ""))
                || me.equals(report.optString("attacker_uid", ""));
            return attacker
                ? (report.isNull("attacker_read_at") || report.optString("attacker_read_at", "").isEmpty())
                : (report.isNull("defender_read_at") || report.optString("defender_read_at", "").isEmpty());
        }
        if ("scout".equals(kind)) {
            return me.equals(report.optString("scout_uid", ""))
                ? (report.isNull("scout_read_at") || report.optString("scout_read_at", "").isEmpty())
                : (report.isNull("target_read_at") || report.optString("target_read_at", "").isEmpty());
        }
        // Any kind other than battle or scout follows the sender/target fields used for trade
        // reports.
        return me.equals(report.optString("sender_uid", ""))
            ? (report.isNull("sender_read_at") || report.optString("sender_read_at", "").isEmpty())
            : (report.isNull("target_read_at") || report.optString("target_read_at", "").isEmpty());
    }

    private ImageView compactIcon(int iconRes) {
        ImageView image = new ImageView(this);
        RemoteStyleAssets.apply(image, iconRes);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setBackground(WarTheme.iconFrame(this, false));
        image.setPadding(dp(4), dp(4), dp(4), dp(4));
        WarTheme.clearIconTint(image);
        return image;
    }

    private void setUnreadIcon(TextView view) {
        int iconSize = dp(24);
        RemoteStyleAssets.applyCompoundStart(view, R.drawable.icon_unread_generated, iconSize);
        view.setCompoundDrawablePadding(dp(8));
        view.setContentDescription("عنصر غير مقروء — " + view.getText());
    }

    private void updateTools() {
        int total = current().size();
        // ">=" is used because the selection is counted against the size of the current list only.
        boolean all = total > 0 && selected.size() >= total;
        selectAll.setContentDescription(all ? "إلغاء تحديد الكل" : "تحديد الكل");
        delete.setContentDescription(selected.isEmpty() ? "حذف المحدد" : "حذف المحدد (" + selected.size() + ")");
        // Delete is enabled only while something is selected; confirmDelete still checks for an
        // empty selection.
        delete.setEnabled(!selected.isEmpty());
    }

    private void openPlayerProfile(String playerUid, View clickedName) {
        PlayerProfileActivity.open(this, playerUid);
    }

    private int dp(float value) {
        return SocialRoyalUi.dp(this, value);
    }

    // Bridges used by the callback, listener and runnable helpers.
    static void setInboxData(PrivateInboxActivity a, JSONObject data) { a.inboxData = data; }
    static void setReportData(PrivateInboxActivity a, JSONObject data) { a.reportData = data; }
    static void prepareData(PrivateInboxActivity a) { a.prepareData(); }
    static void loadInbox(PrivateInboxActivity a) { a.loadInbox(); }
    static void reload(PrivateInboxActivity a) { a.loadInbox(); }
    static void refreshBadges(PrivateInboxActivity a) { a.refreshBadges(); }
    static Button getDelete(PrivateInboxActivity a) { return a.delete; }
    static TextView getStatus(PrivateInboxActivity a) { return a.status; }
    static HashSet<String> getSelected(PrivateInboxActivity a) { return a.selected; }
    static void runDeleteSelected(PrivateInboxActivity a) { a.deleteSelected(); }
    static void openConversation(PrivateInboxActivity a, JSONObject item, String peerName, String subject, View sourceCard) { a.openConversation(item, peerName, subject, sourceCard); }
    static void openPlayerProfile(PrivateInboxActivity a, String playerUid, View clickedName) { a.openPlayerProfile(playerUid, clickedName); }
    static void onCopyIdentityClick(PrivateInboxActivity a, View v) { a.openAssistant(); }
    static void onLargeActionClick(PrivateInboxActivity a, View v) { a.openCompose(); }
    static void onPlacementDebugClick(PrivateInboxActivity a, View v) { a.selectSection((Integer) v.getTag()); }
    static void onToolbarClick(PrivateInboxActivity a, View v) { a.selectSection((Integer) v.getTag()); }
    static void onPlacementDebugCloseClick(PrivateInboxActivity a, View v) { a.toggleAll(); }
    static void onFindNameClick(PrivateInboxActivity a, View v) { a.confirmDelete(); }
    static void onBackClick(PrivateInboxActivity a, View v) { a.selectSection((Integer) v.getTag()); }
    static void onSelectChecked(PrivateInboxActivity a, JSONObject item, CompoundButton v, boolean checked) {
        String itemKey = a.key(item);
        if (checked) a.selected.add(itemKey); else a.selected.remove(itemKey);
        a.updateTools();
    }
    static void onPinChecked(PrivateInboxActivity a, JSONObject item, CompoundButton v, boolean checked) {
        String itemKey = a.key(item);
        if (checked) a.selected.add(itemKey); else a.selected.remove(itemKey);
        a.updateTools();
    }
    static void openReportDetail(PrivateInboxActivity a, JSONObject item, View v) {
        Intent intent = new Intent(a, ReportsActivity.class);
        intent.putExtra("reportId", item.optString("id", ""));
        a.startActivity(intent);
    }
    static void onPlacementDialogShown(PrivateInboxActivity a, AlertDialog dialog, DialogInterface ignored) {
        RoyalDialog.applyShown(dialog);
        // The window size can only be set after show, here 92% of screen width and 80% of
        // height.
        if (dialog.getWindow() != null) dialog.getWindow().setLayout((int) (a.getResources().getDisplayMetrics().widthPixels * 0.92f), (int) (a.getResources().getDisplayMetrics().heightPixels * 0.80f));
    }

    /**
     * Result of the inbox_full request. A failure stores an empty object, so prepareData still sees
     * both answers arrive.
     */
    static class InboxCallback implements SupabaseGameApi.Callback {
        final PrivateInboxActivity activity;

        public InboxCallback(PrivateInboxActivity activity) {
            this.activity = activity;
        }

        public static void deliverOk(InboxCallback callback, JSONObject response) {
            PrivateInboxActivity.setInboxData(callback.activity, response);
            PrivateInboxActivity.prepareData(callback.activity);
        }

        public static void deliverFail(InboxCallback callback) {
            PrivateInboxActivity.setInboxData(callback.activity, new JSONObject());
            PrivateInboxActivity.prepareData(callback.activity);
        }

        @Override
        public void ok(JSONObject response) {
            this.activity.runOnUiThread(new ActivityActionTask(this, 0, response));
        }

        @Override
        public void fail(String message) {
            this.activity.runOnUiThread(new MultiTaskRunnable(0, this));
        }
    }

    /**
     * Result of the reports_all request. A failure stores an empty object, so prepareData still sees
     * both answers arrive.
     */
    static class ReportsCallback implements SupabaseGameApi.Callback {
        final PrivateInboxActivity activity;

        public ReportsCallback(PrivateInboxActivity activity) {
            this.activity = activity;
        }

        public static void deliverOk(ReportsCallback callback, JSONObject response) {
            PrivateInboxActivity.setReportData(callback.activity, response);
            PrivateInboxActivity.prepareData(callback.activity);
        }

        public static void deliverFail(ReportsCallback callback) {
            PrivateInboxActivity.setReportData(callback.activity, new JSONObject());
            PrivateInboxActivity.prepareData(callback.activity);
        }

        @Override
        public void ok(JSONObject response) {
            this.activity.runOnUiThread(new ActivityActionTask(this, 1, response));
        }

        @Override
        public void fail(String message) {
            this.activity.runOnUiThread(new MultiTaskRunnable(1, this));
        }
    }

    /**
     * Result of mark_conversation_read. The shared counter is refreshed first; its callback may run
     * off the UI thread, so the badge recount is posted back to it. Failure changes nothing.
     */
    static class MarkConversationReadCallback implements SupabaseGameApi.Callback {
        final PrivateInboxActivity activity;

        public MarkConversationReadCallback(PrivateInboxActivity activity) {
            this.activity = activity;
        }

        public static void deliverOk(MarkConversationReadCallback callback) {
            callback.activity.runOnUiThread(new PrivateInboxTask(callback.activity, 1));
        }

        @Override
        public void ok(JSONObject data) {
            UnreadCounter.refreshNow(this.activity, new InboxCountCallback(this, 0));
        }

        @Override
        public void fail(String message) {}
    }

    /**
     * Result of mark_report_read. Even on failure the badges are recounted from local state, which
     * already treats the report as read.
     */
    static class MarkReportReadCallback implements SupabaseGameApi.Callback {
        final PrivateInboxActivity activity;

        public MarkReportReadCallback(PrivateInboxActivity activity) {
            this.activity = activity;
        }

        public static void deliverOk(MarkReportReadCallback callback) {
            callback.activity.runOnUiThread(new PrivateInboxTask(callback.activity, 1));
        }

        @Override
        public void ok(JSONObject data) {
            UnreadCounter.refreshNow(this.activity, new InboxCountCallback(this, 1));
        }

        @Override
        public void fail(String message) {
            this.activity.runOnUiThread(new PrivateInboxTask(this.activity, 1));
        }
    }

    /**
     * Result of mail_delete. Both outcomes enable the delete button again.
     */
    static class DeleteCallback implements SupabaseGameApi.Callback {
        final PrivateInboxActivity activity;

        public DeleteCallback(PrivateInboxActivity activity) {
            this.activity = activity;
        }

        public static void deliverOk(DeleteCallback callback) {
            PrivateInboxActivity.getDelete(callback.activity).setEnabled(true);
            PrivateInboxActivity.getSelected(callback.activity).clear();
            // The selection is cleared before reloading because the reload replaces every item
            // object.
            PrivateInboxActivity.loadInbox(callback.activity);
            GameToast.makeText(callback.activity, "تم الحذف من بريدك", Toast.LENGTH_SHORT).show();
        }

        public static void deliverFail(DeleteCallback callback) {
            PrivateInboxActivity.getDelete(callback.activity).setEnabled(true);
            PrivateInboxActivity.getStatus(callback.activity).setText("تعذر حذف العناصر المحددة");
        }

        @Override
        public void ok(JSONObject data) {
            this.activity.runOnUiThread(new PrivateInboxRunnable(this, 1));
        }

        @Override
        public void fail(String message) {
            this.activity.runOnUiThread(new PrivateInboxRunnable(this, 0));
        }
    }
}
