/*
 * Runs the alliance screen: it asks the social-core backend for the full alliance state and
 * rebuilds one scrolling page from it. With a membership, the page shows a header card, the voice
 * war council, military targets, recruitment, chat, members and leader tools; without one, it
 * shows join and create cards instead. Every command goes through an action-keyed JSON request,
 * and the reply either carries a fresh "state" to render or triggers a reload. render() sets the
 * shared fields lastState, alliance, myRole and allianceId, which permission checks and voice
 * actions then read. While a text field is being edited, load() and render() do nothing, so a live
 * refresh cannot wipe the keyboard's target. Static bridges and the nested callback classes carry
 * voice and backend results back onto the UI thread.
 */
package com.mivovex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.internal.ads.bj0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllianceActivity extends Activity {
    /**
     * Request code for the microphone prompt; onRequestPermissionsResult acts on a result only
     * when this code matches and pendingVoiceJoin is still set.
     */
    private static final int VOICE_PERMISSION_REQUEST = 2901;

    /**
     * Container for every section; render() empties and refills it, and its 90dp bottom padding
     * keeps the last button clear of the screen edge.
     */
    private LinearLayout body;
    private ScrollView pageScroll;
    private View composerBar;
    private TextView status;
    /**
     * Membership object from the latest render; hasPerm() reads its "permissions" array before
     * falling back to the role table.
     */
    private JSONObject alliance;
    /**
     * Server reply as received, possibly wrapped in "data"; showJoinCreate() unwraps it to find
     * "availableAlliances".
     */
    private JSONObject lastState;
    /**
     * Empty until the first render with an alliance, which sets it from "role" with "member" as
     * the default. While empty, hasPerm() grants only what an explicit permissions array lists.
     */
    private String myRole = "";
    private VoiceChatManager voice;
    /**
     * An empty id blocks every voice action: those paths show an error text instead of calling the
     * voice manager.
     */
    private String allianceId = "";
    /**
     * Set only just before the system microphone prompt is shown, so a permission result arriving
     * without it is ignored.
     */
    private boolean pendingVoiceJoin = false;
    private TextView voiceState;
    private Button voiceJoin, voiceMute;
    /**
     * onCreate() already calls load(), so the first onResume skips its reload to avoid a duplicate
     * request.
     */
    private boolean firstResume = true;
    /**
     * Consumed by the first render that finds an alliance, which then starts a voice join once.
     */
    private boolean joinCouncil;
    /**
     * When true, load() and render() return early; focus listeners set it and blur or submit paths
     * clear it.
     */
    private boolean pauseLiveRefresh = false;
    /**
     * Field whose focus currently pauses refreshes; releaseEditorOnBlur() clears it only when the
     * blurred view is still this one.
     */
    private TextView activeEditor;

    @Override public void onCreate(Bundle s) {
        super.onCreate(s);
        // ADJUST_RESIZE shrinks the window above the keyboard, and adjustForKeyboard() measures
        // that change; STATE_ALWAYS_HIDDEN keeps the keyboard closed on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ImmersiveUi.apply(this);
        // Accepting a war-council invite comes here through the notification router with route "war_council".
        joinCouncil = "war_council".equals(getIntent().getStringExtra("route"));
        // Created before build() and load() because render() → showVoiceRoom() →
        // refreshVoiceState() calls into it.
        voice = new VoiceChatManager(this);
        // The listener can fire before any voice views exist, since they are added only by a
        // render with an alliance, so each update is null-checked on the UI thread.
        voice.setSessionListener(new VoiceSessionListener(this) {
            public void onVoiceState(boolean joined, String roomId, String message) {
                runOnUiThread(() -> {
                    if (voiceState != null) voiceState.setText(message);
                    if (voiceJoin != null) voiceJoin.setText(joined ? "متصل" : "الانضمام");
                });
            }

            public JSONObject onIncomingVoiceSession(String senderName, String roomId) {
                return null;
            }

            public void onVoiceSignal(String roomId, JSONObject signal) {
            }
        });
        // build() must run first: load() writes to status, and render() fills body, both of which
        // build() creates.
        build();
        load();
    }

    /**
     * Builds the fixed frame once: title bar, status subtitle and a scroll view holding body. The
     * scroll view gets weight 1 so it takes all height left under the header.
     */
    private void build() {
        ImmersiveUi.apply(this);
        ViewGroup page = SocialRoyalUi.page(this);
        LinearLayout root = SocialRoyalUi.root(this); root.setPadding(dp(12), dp(10), dp(12), dp(16));
        root.addView(SocialRoyalUi.titleBar(this, R.drawable.icon_members_generated, "تحالف ملوك العالم"));
        status = SocialRoyalUi.subtitle(this, "كوّن تحالفًا، نسّق الهجمات، وتعاون مع أعضاء السيرفر بسهولة.");
        status.setPadding(dp(8), dp(3), dp(8), dp(8)); root.addView(status);
        // fillViewport stretches short content to full height; clipToPadding false lets content
        // scroll into the bottom padding that adjustForKeyboard() adds.
        pageScroll = new ScrollView(this); pageScroll.setFillViewport(true); pageScroll.setClipToPadding(false); body = new LinearLayout(this); body.setOrientation(LinearLayout.VERTICAL); body.setPadding(0,0,0,dp(90)); pageScroll.addView(body);
        root.addView(pageScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // The keyboard listener is attached after setContentView so the decor view already holds
        // this page.
        page.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)); setContentView(page); installKeyboardLift();
    }

    /**
     * The remote theme gap "allianceSectionGapDp" (default 12) is clamped to 4..36, truncated to
     * int, halved by integer division and used as top and bottom margin. Examples: 12 → 6dp each;
     * 50 → 36 → 18dp; 5 → 2dp; 13.7 → 13 → 6dp.
     */
    private LinearLayout.LayoutParams space(){ LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(-1,-2); int m=(int)Math.max(4,Math.min(36,WarTheme.remote(this).optDouble("allianceSectionGapDp",12)))/2; p.setMargins(0,dp(m),0,dp(m)); return p; }
    /**
     * Called from render() only for the leader. It skips a missing or empty catalog, and each row
     * falls back to roleName(role) when the entry has no "name".
     */
    private void showRoleCatalog(JSONObject state){
        JSONArray roles=state.optJSONArray("roleCatalog"); if(roles==null||roles.length()==0) return; ViewGroup c=SocialRoyalUi.card(this,0xFFD6AD54); TextView t=SocialRoyalUi.text(this,"♛ الرتب والصلاحيات",17,0xFFFFD36B); t.setTypeface(Typeface.DEFAULT,Typeface.BOLD); t.setGravity(Gravity.CENTER); c.addView(t); for(int i=0;i<roles.length();i++){ JSONObject r=roles.optJSONObject(i); if(r==null) continue; TextView row=SocialRoyalUi.text(this,"• "+r.optString("name",roleName(r.optString("role")))+"\n"+r.optString("description",""),12,0xFFFFFFFF); row.setGravity(Gravity.START); row.setPadding(dp(8),dp(7),dp(8),dp(7)); c.addView(row); } body.addView(c,space());
    }
    /**
     * Converts dp to pixels with rounding; at density 2.75, dp(12) = 33 and dp(90) = 247.5 → 248.
     */
    private int dp(int v){ return Math.round(v*getResources().getDisplayMetrics().density); }

    /**
     * Skipped while editing so the refresh cannot rebuild the page under the keyboard. Both
     * callback outcomes funnel into onResult, which posts to the UI thread because the reply may
     * arrive on another thread.
     */
    private void load() {
        if (isEditing()) return;
        status.setText("جارٍ تحميل التحالف…");
        // An exception while building the request is swallowed, leaving the loading text on
        // screen.
        try { JSONObject p=new JSONObject(); p.put("action","alliance_state_full"); SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL,p,new SupabaseGameApi.Callback(){
            @Override public void ok(JSONObject data) { onResult(true, data, null); }
            @Override public void fail(String error) { onResult(false, null, error); }
            public void onResult(boolean ok, JSONObject data, String error) {
                runOnUiThread(() -> {
                    // A reply is accepted only if it looks like alliance state; lastState keeps
                    // the wrapped form, and render() gets the unwrapped one.
                    if (ok && hasAllianceState(data)) { lastState = data; render(unwrap(data)); }
                    else status.setText(error != null ? error : "تعذر تحميل التحالف.");
                });
            }
        }); } catch (Exception ignored) {}
    }

    // True while the user is typing, so live refreshes do not rebuild the page under the keyboard.
    private boolean isEditing() {
        // Any focused EditText counts as editing, even one that never set pauseLiveRefresh or
        // activeEditor.
        View focused = getCurrentFocus();
        return pauseLiveRefresh || (activeEditor != null && activeEditor.hasFocus()) || focused instanceof EditText;
    }

    /**
     * Public form of isEditing(), so code outside this class can check whether a refresh should
     * wait.
     */
    public boolean shouldPauseLiveRefresh() { return isEditing(); }

    /**
     * At least one of the four top-level keys must be present after unwrapping; a reply such as
     * {"ok":true} alone counts as a failed load.
     */
    private boolean hasAllianceState(JSONObject state) {
        JSONObject data = unwrap(state);
        return data != null && (data.has("alliance") || data.has("members") || data.has("messages") || data.has("joinRequests"));
    }

    /**
     * Example: {"data":{"alliance":{…}}} yields the inner object, while {"alliance":{…}} or a
     * non-object "data" returns the input unchanged.
     */
    private JSONObject unwrap(JSONObject data) {
        if (data == null) return null;
        JSONObject nested = data.optJSONObject("data");
        return nested == null ? data : nested;
    }

    /**
     * Returns early while editing; otherwise it clears body and rebuilds every section in a fixed
     * order from the given state.
     */
    private void render(JSONObject state) {
        if (isEditing()) return;
        body.removeAllViews();
        JSONObject a = state.optJSONObject("alliance");
        // With no membership, only the join and create cards are built; alliance and myRole are
        // left as they were.
        if (a == null) { status.setText("أنت بدون تحالف • اختر تحالفًا من السيرفر أو أنشئ تحالفك"); showJoinCreate(); return; }
        alliance = a; myRole = a.optString("role", "member");
        // The alliance row may be nested under "alliances" in the membership; without that
        // nesting, the membership object itself supplies name, description and counts.
        JSONObject nested = a.optJSONObject("alliances"); final JSONObject info = nested == null ? a : nested;
        // Set before the voice section is built, because refreshVoiceState() and the voice buttons
        // read it.
        allianceId = resolveAllianceId(a, info, state);
        status.setText("الغرفة العامة • " + roleName(myRole));

        ViewGroup heroCard = SocialRoyalUi.card(this, 0xFFFFD36B);
        TextView name = SocialRoyalUi.text(this, "♛  " + info.optString("name", "تحالف"), 21, 0xFFFFD36B); name.setTypeface(Typeface.DEFAULT,Typeface.BOLD); name.setGravity(Gravity.CENTER); heroCard.addView(name);
        TextView desc = SocialRoyalUi.text(this, info.optString("description", "اتحدوا، خططوا، وانتصروا معًا."), 13, 0xFFFFFFFF); desc.setGravity(Gravity.CENTER); heroCard.addView(desc);
        LinearLayout stats = new LinearLayout(this); stats.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); stats.setGravity(Gravity.CENTER);
        // Falls back to 0 members and a cap of 50 when the fields are missing.
        TextView mem = SocialRoyalUi.text(this, "الأعضاء\n" + info.optInt("member_count", 0) + "/" + info.optInt("max_members", 50), 12, 0xFFFFFFFF); mem.setGravity(Gravity.CENTER);
        TextView role = SocialRoyalUi.text(this, "رتبتك\n" + roleName(myRole), 12, 0xFFFFE08A); role.setGravity(Gravity.CENTER);
        TextView code = SocialRoyalUi.text(this, "رمز التحالف\n" + info.optString("join_code", "—"), 12, 0xFFFFFFFF); code.setGravity(Gravity.CENTER);
        stats.addView(mem, new LinearLayout.LayoutParams(0, dp(54), 1)); stats.addView(role, new LinearLayout.LayoutParams(0, dp(54), 1)); stats.addView(code, new LinearLayout.LayoutParams(0, dp(54), 1));
        heroCard.addView(stats); body.addView(heroCard, space());

        // A remote theme flag, default true, puts the voice room above or below the targets;
        // exactly one of the two showVoiceRoom() calls runs.
        boolean voiceFirst = WarTheme.remote(this).optBoolean("allianceVoiceFirst", true);
        if (voiceFirst) showVoiceRoom();
        showMilitaryTargets(state);
        if (!voiceFirst) showVoiceRoom();
        // The flag is cleared before joining so later renders from refreshes do not rejoin.
        if (joinCouncil) { joinCouncil = false; requestVoiceJoin(); }

        // The recruitment section needs either the invite or the review_requests permission.
        if (hasPerm("invite") || hasPerm("review_requests")) showRecruitment(state);

        body.addView(SocialRoyalUi.section(this, "دردشة التحالف • الغرفة العامة"));
        JSONArray messages = state.optJSONArray("messages");
        if (messages == null || messages.length() == 0) {
            ViewGroup empty = SocialRoyalUi.card(this, 0xFF496C84); TextView et=SocialRoyalUi.text(this,"لا توجد رسائل بعد\nابدأ التنسيق مع أعضاء تحالفك من هنا.",13,0xFFD5E6F2); et.setGravity(Gravity.CENTER); empty.addView(et); body.addView(empty, space());
        } else {
            // Shows at most the last six messages: 10 messages give indices 4..9, 3 give 0..2. The
            // newest card gets the gold border, and timestamps drop the 'T' separator and the
            // trailing 'Z'.
            for(int i=Math.max(0,messages.length()-6);i<messages.length();i++){ JSONObject m=messages.optJSONObject(i); if(m==null) continue; ViewGroup card=SocialRoyalUi.card(this,i==messages.length()-1?0xFFFFD36B:0xFF5A7893); TextView sender=SocialRoyalUi.text(this,m.optString("senderName","عضو"),13,0xFFFFD36B); sender.setTypeface(Typeface.DEFAULT,Typeface.BOLD); sender.setGravity(Gravity.START); card.addView(sender); TextView messageText=SocialRoyalUi.text(this,m.optString("body",""),14,0xFFFFFFFF); messageText.setGravity(Gravity.START); messageText.setMaxLines(5); card.addView(messageText); String t=m.optString("created_at",m.optString("createdAt","")); if(!t.isEmpty()){ TextView ts=SocialRoyalUi.text(this,t.replace('T',' ').replace("Z",""),10,0xFFB8CBDA); ts.setGravity(Gravity.END); card.addView(ts); } body.addView(card,space()); }
        }
        // The composer's focus listener pauses refreshes while the user types; composerBar keeps a
        // reference to the card.
        ViewGroup composer=SocialRoyalUi.card(this,0xFF759AB3); composerBar=composer; final EditText input=new EditText(this); input.setHint("اكتب رسالة للتحالف…"); input.setMinLines(2); input.setMaxLines(4); RoyalUi.input(input); input.setOnFocusChangeListener((v, has) -> onEditorFocusChanged(v, has)); composer.addView(input,new LinearLayout.LayoutParams(-1,dp(70))); Button send=actionButton("إرسال إلى التحالف",R.drawable.icon_compose_generated,true); send.setOnClickListener(v->sendMessage(input)); composer.addView(send,new LinearLayout.LayoutParams(-1,dp(56))); body.addView(composer,space());

        body.addView(SocialRoyalUi.section(this, "أعضاء التحالف")); JSONArray members=state.optJSONArray("members");
        if (members == null || members.length() == 0) body.addView(SocialRoyalUi.subtitle(this, "لا توجد بيانات أعضاء"));
        else for (int i = 0; i < members.length(); i++) {
            // The member id prefers "firebase_uid" over "uid"; it is captured per row for the
            // click handler.
            JSONObject m = members.optJSONObject(i); if (m == null) continue; String mid = m.optString("firebase_uid", m.optString("uid", "")); String r = m.optString("role"); String memberName = m.optString("name", "عضو");
            // Leaders and officers get their own border colours; every other role, deputy and
            // recruiter included, uses the default.
            LinearLayout row = SocialRoyalUi.card(this, "leader".equals(r) ? 0xFFD6AD54 : ("officer".equals(r) ? 0xFF6FA9C8 : 0xFF71869A));
            TextView who = SocialRoyalUi.text(this, ("leader".equals(r) ? "♛ " : "officer".equals(r) ? "★ " : "• ") + memberName, 14, 0xFFFFFFFF); who.setTypeface(Typeface.DEFAULT, Typeface.BOLD); who.setGravity(Gravity.START); row.addView(who);
            TextView details = SocialRoyalUi.text(this, roleName(r) + (m.optString("tribe", "").isEmpty() ? "" : " • " + m.optString("tribe", "")), 11, 0xFFC7D9E8); details.setGravity(Gravity.START); row.addView(details);
            row.setOnClickListener(v -> memberActions(mid, memberName, r));
            body.addView(row, space());
        }
        // The edit dialog is given info, so it prefills from the same object the header card
        // shows.
        if (hasPerm("edit_alliance")) { Button edit = actionButton("تعديل بيانات التحالف",R.drawable.icon_edit_generated,false); edit.setOnClickListener(v -> editAlliance(info)); body.addView(edit, new LinearLayout.LayoutParams(-1, dp(50))); }
        if ("leader".equals(myRole)) showRoleCatalog(state);
        Button leave = actionButton("مغادرة التحالف",R.drawable.icon_exit_room_generated,false); leave.setOnClickListener(v -> leave()); body.addView(leave, new LinearLayout.LayoutParams(-1, dp(54)));
    }

    /**
     * Looks in three places in order: the membership ids, then the alliance row, then
     * state.membership; the first non-blank trimmed value wins. Example: a membership without ids
     * and info {"id":"a1"} yields "a1".
     */
    private String resolveAllianceId(JSONObject membership, JSONObject info, JSONObject state) {
        String id = membership == null ? "" : membership.optString("alliance_id", membership.optString("allianceId", membership.optString("id", ""))).trim();
        if (id.isEmpty() && info != null) id = info.optString("id", info.optString("alliance_id", info.optString("allianceId", ""))).trim();
        JSONObject profile = state == null ? null : state.optJSONObject("membership");
        if (id.isEmpty() && profile != null) id = profile.optString("allianceId", profile.optString("alliance_id", profile.optString("id", ""))).trim();
        return id;
    }

    /**
     * A matching entry in the permissions array grants at once, but the array cannot revoke
     * anything the role table grants. Example: an officer asking for manage_members gets false
     * unless the array lists it; a leader gets true for any permission.
     */
    private boolean hasPerm(String p) {
        if (alliance != null) {
            JSONArray arr = alliance.optJSONArray("permissions");
            if (arr != null) for (int i=0; i<arr.length(); i++) if (p.equals(arr.optString(i))) return true;
        }
        if ("leader".equals(myRole)) return true;
        if ("deputy".equals(myRole)) return "invite".equals(p) || "review_requests".equals(p) || "voice_open".equals(p) || "manage_targets".equals(p) || "send_notices".equals(p) || "manage_members".equals(p);
        if ("officer".equals(myRole)) return "invite".equals(p) || "review_requests".equals(p) || "voice_open".equals(p) || "manage_targets".equals(p) || "send_notices".equals(p);
        if ("recruiter".equals(myRole)) return "invite".equals(p) || "review_requests".equals(p);
        return false;
    }
    /**
     * Unknown roles rank 10, the same as member; memberActions() offers removal only against a
     * strictly lower rank.
     */
    private int roleRank(String r){ if("leader".equals(r)) return 50; if("deputy".equals(r)) return 40; if("officer".equals(r)) return 30; if("recruiter".equals(r)) return 20; return 10; }
    /**
     * Any role not listed, including empty or null, shows the member label.
     */
    private String roleName(String r) { if("leader".equals(r)) return "القائد"; if("deputy".equals(r)) return "نائب القائد"; if("officer".equals(r)) return "ضابط حرب"; if("recruiter".equals(r)) return "مسؤول التجنيد"; return "عضو"; }

    /**
     * An empty message shows a problem dialog and sends nothing. The editing flags and focus are
     * cleared before sending so the render that follows a success is not blocked by isEditing().
     * On success, the reply's "state" is rendered if present; otherwise the page reloads.
     */
    private void sendMessage(final EditText input) {
        String body=bj0.n(input); if(body.isEmpty()){ RoyalDialog.problem(this,"اكتب نص الرسالة قبل الإرسال."); return; }
        pauseLiveRefresh=false; activeEditor=null; input.clearFocus();
        try { JSONObject p=new JSONObject(); p.put("action","alliance_message_send"); p.put("body",body); SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL,p,new SupabaseGameApi.Callback(){ @Override public void ok(JSONObject data){ onResult(true,data,null); } @Override public void fail(String error){ onResult(false,null,error); } public void onResult(boolean ok,JSONObject data,String error){ runOnUiThread(()->{ if(ok && isOkResponse(AllianceActivity.this,data)){ input.setText(""); RoyalToast.show(AllianceActivity.this,"تم إرسال الرسالة",false); if(data.optJSONObject("state")!=null){ lastState=data.optJSONObject("state"); render(unwrap(lastState)); } else load(); } else RoyalDialog.problem(AllianceActivity.this, error!=null?error:"تعذر إرسال الرسالة."); }); } }); } catch(Exception e){ RoyalDialog.problem(this,"تعذر تجهيز رسالة التحالف."); }
    }

    /**
     * Used when the player has no alliance: a join card with a picker of server alliances and a
     * create card.
     */
    private void showJoinCreate() {
        ViewGroup join=SocialRoyalUi.card(this,0xFF52758B); TextView jt=SocialRoyalUi.text(this,"طلب الانضمام إلى تحالف",18,0xFFFFD36B); jt.setTypeface(Typeface.DEFAULT,Typeface.BOLD); jt.setGravity(Gravity.CENTER); join.addView(jt); TextView hint=SocialRoyalUi.text(this,"اختر تحالفًا من تحالفات هذا السيرفر. سيصل الطلب إلى القائد والضباط.",13,0xFFFFFFFF); hint.setGravity(Gravity.START); join.addView(hint);
        // labels and objs are filled in step, so a spinner position indexes straight into objs.
        JSONArray targets=lastState==null?null:unwrap(lastState).optJSONArray("availableAlliances"); List<String> labels=new ArrayList<>(); final ArrayList<JSONObject> objs=new ArrayList<>();
        if(targets!=null) for(int i=0;i<targets.length();i++){ JSONObject o=targets.optJSONObject(i); if(o!=null){ objs.add(o); labels.add(o.optString("name","تحالف")+" • "+o.optInt("member_count",0)+" عضو"); } }
        // With no alliances, the spinner shows one placeholder and the join button is disabled;
        // onApplicationRoleClick also rejects positions outside objs.
        Spinner spinner=new Spinner(this); spinner.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,labels.isEmpty()?Collections.singletonList("لا توجد تحالفات متاحة"):labels){@Override public View getView(int position, View convertView, ViewGroup parent){TextView tv=(TextView)super.getView(position,convertView,parent); tv.setTextColor(0xFFFFFFFF); tv.setTextSize(15); tv.setGravity(Gravity.CENTER); return tv;}}); spinner.setBackgroundColor(0xCC10283B); join.addView(spinner,new LinearLayout.LayoutParams(-1,dp(54))); Button jb=actionButton("إرسال طلب الانضمام",R.drawable.icon_invite_generated,true); jb.setEnabled(!objs.isEmpty()); jb.setOnClickListener(v->onApplicationRoleClick(this,spinner,objs,v)); join.addView(jb,new LinearLayout.LayoutParams(-1,dp(60))); body.addView(join,space());

        // pauseWhileTyping() makes focus on either field pause refreshes and show the keyboard;
        // onInboxSendClick() validates the name before creating.
        ViewGroup create=SocialRoyalUi.card(this,0xFF8A6A32); TextView ct=SocialRoyalUi.text(this,"إنشاء تحالف جديد",18,0xFFFFD36B); ct.setTypeface(Typeface.DEFAULT,Typeface.BOLD); ct.setGravity(Gravity.CENTER); create.addView(ct); final EditText name=new EditText(this); final EditText desc=new EditText(this); name.setHint("اسم التحالف"); desc.setHint("وصف قصير"); RoyalUi.input(name); RoyalUi.input(desc); pauseWhileTyping(name,desc); create.addView(name,new LinearLayout.LayoutParams(-1,dp(54))); create.addView(desc,new LinearLayout.LayoutParams(-1,dp(72))); Button cb=actionButton("إنشاء التحالف",R.drawable.icon_create_alliance_generated,true); cb.setOnClickListener(v->onInboxSendClick(this,name,desc,v)); create.addView(cb,new LinearLayout.LayoutParams(-1,dp(60))); body.addView(create,space());
    }

    /**
     * Builds the invite picker from "candidates", then one accept/reject card per pending join
     * request.
     */
    private void showRecruitment(JSONObject state) {
        body.addView(SocialRoyalUi.section(this, "➕ إضافة لاعبين وطلبات الانضمام"));
        JSONArray candidates=state.optJSONArray("candidates");
        ViewGroup invite=SocialRoyalUi.card(this,0xFF52758B); TextView hint=SocialRoyalUi.text(this,"اختر لاعبًا من نفس السيرفر غير منضم لأي تحالف. ستصله دعوة ويمكنه قبولها أو رفضها.",13,0xFFFFFFFF); hint.setGravity(Gravity.START); invite.addView(hint);
        final ArrayList<JSONObject> list=new ArrayList<>(); ArrayList<String> labels=new ArrayList<>(); if(candidates!=null) for(int i=0;i<candidates.length();i++){ JSONObject p=candidates.optJSONObject(i); if(p!=null){ list.add(p); labels.add(p.optString("name","لاعب")+(p.optString("tribe","").isEmpty()?"":" • "+p.optString("tribe"))); } }
        // chosen is a one-slot array so the picker and invite lambdas share the current selection;
        // the picker stays disabled when there are no candidates.
        final JSONObject[] chosen={null}; final Button picker=new Button(this); picker.setAllCaps(false); picker.setText(list.isEmpty()?"لا يوجد لاعبون متاحون":"اختر لاعبًا من السيرفر ▼"); RoyalUi.button(picker); picker.setEnabled(!list.isEmpty()); picker.setOnClickListener(v->pickRecruit(this,list,chosen,picker,v)); invite.addView(picker,new LinearLayout.LayoutParams(-1,dp(58)));
        Button inviteBtn=actionButton("إضافة اللاعب",R.drawable.icon_invite_generated,true); inviteBtn.setEnabled(!list.isEmpty()); inviteBtn.setOnClickListener(v->confirmInvite(this,chosen,v)); invite.addView(inviteBtn,new LinearLayout.LayoutParams(-1,dp(60))); body.addView(invite,space());

        // Without pending requests, a subtitle is shown and the method returns before building any
        // request cards.
        JSONArray requests=state.optJSONArray("joinRequests"); if(requests==null || requests.length()==0){ body.addView(SocialRoyalUi.subtitle(this,"لا توجد طلبات انضمام معلقة")); return; }
        // Each card captures its request "id" for both buttons; a request without an id sends an
        // empty requestId.
        for(int i=0;i<requests.length();i++){ JSONObject r=requests.optJSONObject(i); if(r==null) continue; ViewGroup c=SocialRoyalUi.card(this,0xFF8A6A32); TextView t=SocialRoyalUi.text(this,"طلب من: "+r.optString("name","لاعب")+(r.optString("tribe","").isEmpty()?"":" • "+r.optString("tribe")),15,0xFFFFD36B); t.setGravity(Gravity.START); c.addView(t); LinearLayout bb=new LinearLayout(this); Button no=voiceButton("رفض",R.drawable.icon_block_generated,false), yes=voiceButton("قبول",R.drawable.icon_success_generated,true); String id=r.optString("id"); no.setOnClickListener(v->respondRequest(id,false)); yes.setOnClickListener(v->respondRequest(id,true)); bb.addView(no,new LinearLayout.LayoutParams(0,dp(60),1)); bb.addView(yes,new LinearLayout.LayoutParams(0,dp(60),1)); c.addView(bb); body.addView(c,space()); }
    }
    /**
     * Sends accept or reject through call(), which renders the returned state or reloads.
     */
    private void respondRequest(String id,boolean accept){ try{ JSONObject p=new JSONObject(); p.put("action","alliance_respond_request"); p.put("requestId",id); p.put("accept",accept); call(p);}catch(Exception ignored){} }

    private void leave(){
        // The count sits in the nested "alliances" object when the server nests it, as render() reads it.
        JSONObject info = alliance == null ? null : alliance.optJSONObject("alliances");
        // Falls back to the membership's own count, then to 0, when there is no nested object or
        // no alliance.
        int members = info != null ? info.optInt("member_count", 0) : alliance != null ? alliance.optInt("member_count", 0) : 0;
        AlertDialog.Builder dialog;
        // A leader with other members is only told to transfer leadership first. A leader at a
        // count of 1 or less gets a warning that leaving dissolves the alliance. Examples: count 3
        // → blocked; count 1 → confirm and dissolve.
        if ("leader".equals(myRole) && members > 1) {
            dialog = new LocalizedAlertDialogBuilder(this).setTitle("لا يمكن للقائد المغادرة الآن")
                    .setMessage("يوجد أعضاء في التحالف. اختر عضوًا من القائمة ثم «تسليم قيادة التحالف» أولًا، وبعدها يمكنك المغادرة بأمان.")
                    .setPositiveButton("فهمت", null);
        } else {
            String leaderLastMessage = "leader".equals(myRole)
                    ? "أنت آخر عضو. المغادرة ستحل التحالف نهائيًا وتحذف مجلس الحرب والطلبات. هل تريد المتابعة؟"
                    : "هل تريد مغادرة التحالف نهائيًا؟";
            dialog = new LocalizedAlertDialogBuilder(this).setTitle("مغادرة التحالف")
                    .setMessage(leaderLastMessage).setNegativeButton("إلغاء", null)
                    .setPositiveButton("مغادرة", (dialogInterface, which) -> confirmLeave(this, dialogInterface, which));
        }
        dialog.show();
    }

    /**
     * "Open profile" is always offered. Leaders get role changes and transfer for non-leaders, and
     * removal needs manage_members plus a higher rank than the target. Example: a deputy (40) may
     * remove an officer (30) but not another deputy.
     */
    private void memberActions(String uid,String name,String role){
        ArrayList<String> labels=new ArrayList<>(); labels.add("فتح ملف اللاعب");
        if("leader".equals(myRole) && !"leader".equals(role)){ labels.add("تعيين نائب قائد"); labels.add("تعيين ضابط حرب"); labels.add("تعيين مسؤول تجنيد"); labels.add("تعيين عضو"); labels.add("تسليم قيادة التحالف"); }
        if(hasPerm("manage_members") && !"leader".equals(role) && roleRank(myRole)>roleRank(role)) labels.add("إزالة من التحالف");
        new LocalizedAlertDialogBuilder(this).setTitle(name+" • "+roleName(role)).setItems(labels.toArray(new String[0]),(d,w)->onMemberActionChosen(this,labels,uid,name,d,w)).show();
    }
    /**
     * Dispatches on the chosen label's leading words, so these prefixes must stay distinct from
     * one another and in step with memberActions(). Transfer and removal go through a confirmation
     * dialog first.
     */
    static void onMemberActionChosen(AllianceActivity self,ArrayList<String> labels,String uid,String name,DialogInterface d,int w){
        { String a=labels.get(w); if(a.startsWith("فتح")) PlayerProfileActivity.open(self,uid); else if(a.startsWith("تعيين نائب")) self.memberCall("alliance_set_role",uid,"deputy"); else if(a.startsWith("تعيين ضابط")) self.memberCall("alliance_set_role",uid,"officer"); else if(a.startsWith("تعيين مسؤول")) self.memberCall("alliance_set_role",uid,"recruiter"); else if(a.startsWith("تعيين عضو")) self.memberCall("alliance_set_role",uid,"member"); else if(a.startsWith("تسليم")) new LocalizedAlertDialogBuilder(self).setTitle("تسليم القيادة").setMessage("سيصبح "+name+" قائد التحالف وستصبح أنت نائب القائد. هل أنت متأكد؟").setNegativeButton("إلغاء",null).setPositiveButton("تسليم",(dd,ww)->confirmTransferLeadership(self,uid,dd,ww)).show(); else if(a.startsWith("إزالة")) new LocalizedAlertDialogBuilder(self).setTitle("إزالة عضو").setMessage("إزالة "+name+" من التحالف؟").setNegativeButton("إلغاء",null).setPositiveButton("إزالة",(dd,ww)->confirmRemoveMember(self,uid,dd,ww)).show(); }
    }
    /**
     * "role" is left out when null, as in the remove, transfer and invite actions.
     */
    private void memberCall(String action,String uid,String role){ try{ JSONObject p=new JSONObject(); p.put("action",action); p.put("uid",uid); if(role!=null)p.put("role",role); call(p);}catch(Exception ignored){} }
    /**
     * Shared sender for alliance commands. Success needs a transport ok and isOkResponse(); it
     * toasts, then renders the reply's "state" or reloads. On failure, a non-empty server
     * "message" takes precedence over the transport error text.
     */
    private void call(JSONObject p){ SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL,p,new SupabaseGameApi.Callback(){@Override public void ok(JSONObject data){onResult(true,data,null);} @Override public void fail(String error){onResult(false,null,error);} public void onResult(boolean ok,JSONObject data,String error){runOnUiThread(()->{if(ok&&isOkResponse(AllianceActivity.this,data)){RoyalToast.show(AllianceActivity.this,"تم تنفيذ الأمر",false); if(data.optJSONObject("state")!=null){ lastState=data.optJSONObject("state"); render(unwrap(lastState)); } else load();} else RoyalDialog.problem(AllianceActivity.this, ok && data != null && data.optString("message", "").length() > 0 ? data.optString("message", "") : error!=null?error:"فشل تنفيذ الأمر");});}}); }

    /**
     * Shows an info card, then one card per target. The manage permission comes from the server's
     * "canManageTargets", falling back to the local manage_targets check.
     */
    private void showMilitaryTargets(JSONObject state){
        body.addView(SocialRoyalUi.section(this,"🎯 أهداف التحالف العسكرية"));
        ViewGroup info=SocialRoyalUi.card(this,0xFF7A5A22);
        TextView t=SocialRoyalUi.text(this,"تنسيق عسكري فقط — ليست مهامًا ولا تمنح ذهبًا أو مكافآت.\nالقائد أو نائب القائد أو ضابط الحرب يحدد حتى 3 قرى كأهداف، ويظهر الهدف لكل أعضاء التحالف على الخريطة مع الأولوية والوقت والتعليمات.",13,0xFFFFFFFF);
        t.setGravity(Gravity.START); info.addView(t); body.addView(info,space());
        JSONArray targets=state.optJSONArray("militaryTargets");
        boolean manage=state.optBoolean("canManageTargets",hasPerm("manage_targets"));
        if(targets==null || targets.length()==0){ TextView empty=SocialRoyalUi.subtitle(this,"لا يوجد هدف عسكري نشط الآن • تابع شات التحالف أو مجلس الحرب حتى يحدد القائد الهدف التالي."); empty.setGravity(Gravity.CENTER); body.addView(empty); return; }
        for(int index=0;index<targets.length();index++){
            JSONObject target=targets.optJSONObject(index); if(target==null) continue;
            // A missing priority takes the position: the first target becomes #1, the second #2.
            // Type defaults to "attack".
            int priority=target.optInt("priority",index+1); String type=target.optString("type","attack"); String typeLabel=target.optString("typeLabel","هجوم جماعي"); String icon=target.optString("typeIcon","🎯");
            // Priority 1 gets the gold border and title colour; every other priority shares the
            // bronze one.
            ViewGroup card=SocialRoyalUi.card(this,priority==1?0xFFFFD36B:0xFF8A6A32);
            TextView title=SocialRoyalUi.text(this,"🎯 الهدف #"+priority+"  •  "+icon+" "+typeLabel,17,priority==1?0xFFFFD36B:0xFFFFE4A3); title.setTypeface(Typeface.DEFAULT,Typeface.BOLD); title.setGravity(Gravity.START); card.addView(title);
            TextView d=SocialRoyalUi.text(this,target.optString("targetPlayerName","لاعب")+" / "+target.optString("targetVillageName","قرية")+"  •  X "+target.optInt("targetX")+" Y "+target.optInt("targetY"),13,0xFFFFFFFF); d.setGravity(Gravity.START); card.addView(d);
            String note=target.optString("note","").trim(); if(!note.isEmpty()){ TextView n=SocialRoyalUi.text(this,"تعليمات القيادة: "+note,13,0xFFFFE3A1); n.setGravity(Gravity.START); card.addView(n); }
            TextView meta=SocialRoyalUi.text(this,"حدده: "+target.optString("creatorName","القيادة")+"  •  "+targetRemaining(target)+"  •  تحرك "+target.optInt("participantCount",0)+" عضو / "+target.optInt("marchCount",0)+" تحرك",11,0xFFC8D9E7); meta.setGravity(Gravity.START); card.addView(meta);
            LinearLayout row=new LinearLayout(this); row.setGravity(Gravity.CENTER); row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            // The button label follows the type: scout, defend/rally, or attack for anything else.
            // The raw type is passed on as the map action.
            Button attack=voiceButton("scout".equals(type)?"فتح للاستطلاع":("defend".equals(type)||"rally".equals(type)?"فتح للتعزيز":"فتح للهجوم"),R.drawable.nav_map_icon,true); attack.setOnClickListener(v->onApplicationClick(this,target,type,v)); row.addView(attack,new LinearLayout.LayoutParams(0,dp(58),1));
            if(manage){ Button cancel=voiceButton("إلغاء الهدف",R.drawable.icon_block_generated,false); cancel.setOnClickListener(v->cancelMilitaryTarget(target)); row.addView(cancel,new LinearLayout.LayoutParams(0,dp(58),1)); }
            card.addView(row); body.addView(card,space());
        }
    }
    /**
     * An empty "expiresAt" means the target lasts until cancelled; a remaining time of zero or
     * less shows "ends now", and otherwise a countdown.
     */
    private String targetRemaining(JSONObject target){
        String ends=target.optString("expiresAt",""); if(ends.isEmpty()) return "حتى الإلغاء";
        long remain=GameTime.remaining(this,GameTime.parse(ends)); if(remain<=0) return "ينتهي الآن";
        return "متبقي "+GameTime.countdown(remain);
    }
    /**
     * A target without an id is ignored; otherwise cancellation waits for the confirmation dialog.
     */
    private void cancelMilitaryTarget(JSONObject target){
        String targetId=target.optString("id","");
        if(targetId.isEmpty()) return;
        RoyalDialog.confirm(this,"إلغاء الهدف العسكري","إلغاء "+target.optString("targetVillageName","هذا الهدف")+" من أهداف التحالف؟","رجوع","إلغاء الهدف",()->sendTargetCancel(targetId));
    }
    private void sendTargetCancel(String targetId){ try{ JSONObject p=new JSONObject(); p.put("action","alliance_target_cancel"); p.put("targetId",targetId); call(p);}catch(Exception ignored){} }
    /**
     * Opens the world map with the target's fields as extras; a missing village id is sent as 0
     * and missing strings as empty.
     */
    private void openMilitaryTarget(JSONObject target,String action){
        Intent intent=new Intent(this,WorldPvpActivity.class);
        intent.putExtra("alliance_target_village_id",target.optLong("targetVillageId",0));
        intent.putExtra("alliance_target_uid",target.optString("targetUid",""));
        intent.putExtra("alliance_target_name",target.optString("targetVillageName",""));
        intent.putExtra("alliance_target_action",action);
        startActivity(intent);
    }


    /**
     * Rebuilt on every render, so voiceState, voiceJoin and voiceMute always point at the newest
     * views. The open button is hidden without voice_open, and the method ends by asking the
     * manager for the room state.
     */
    private void showVoiceRoom(){
        body.addView(SocialRoyalUi.section(this,"مجلس الحرب الصوتي"));
        ViewGroup c=SocialRoyalUi.card(this,0xFFFFD36B);
        LinearLayout header=new LinearLayout(this); header.setGravity(Gravity.CENTER_VERTICAL); header.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        ImageView headerIcon=new ImageView(this); RemoteStyleAssets.apply(headerIcon,R.drawable.icon_war_council_generated); headerIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE); header.addView(headerIcon,new LinearLayout.LayoutParams(dp(44),dp(44)));
        LinearLayout headerText=new LinearLayout(this); headerText.setOrientation(LinearLayout.VERTICAL);
        TextView t=SocialRoyalUi.text(this,"مجلس الحرب الصوتي",18,0xFFFFD36B); t.setTypeface(Typeface.DEFAULT,Typeface.BOLD); t.setGravity(Gravity.START); headerText.addView(t);
        TextView hint=SocialRoyalUi.text(this,"تواصل صوتيًا أثناء المعارك والتخطيط • الجلسة 10 دقائق",12,0xFFD5E6F2); hint.setGravity(Gravity.START); headerText.addView(hint);
        header.addView(headerText,new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1)); c.addView(header);
        voiceState=SocialRoyalUi.text(this,"جارٍ فحص المجلس…",13,0xFFFFFFFF); voiceState.setGravity(Gravity.CENTER); voiceState.setBackgroundColor(0x5510374C); c.addView(voiceState,new LinearLayout.LayoutParams(-1,dp(42)));
        LinearLayout row=new LinearLayout(this); row.setGravity(Gravity.CENTER); row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        Button open=voiceButton("فتح\n10 دقائق",R.drawable.icon_open_room_generated,true); voiceJoin=voiceButton("الانضمام",R.drawable.icon_enter_room_generated,false); voiceMute=voiceButton("كتم",R.drawable.icon_mute_generated,false); Button exit=voiceButton("خروج",R.drawable.icon_exit_room_generated,false);
        if(!hasPerm("voice_open")) open.setVisibility(View.GONE);
        open.setOnClickListener(v->tapOpenVoiceRoom(this,v));
        voiceJoin.setOnClickListener(v->requestVoiceJoin());
        voiceMute.setOnClickListener(v->tapVoiceMute(this,v));
        exit.setOnClickListener(v->voice.leave()); row.addView(open,new LinearLayout.LayoutParams(0,dp(64),1)); row.addView(voiceJoin,new LinearLayout.LayoutParams(0,dp(64),1)); row.addView(voiceMute,new LinearLayout.LayoutParams(0,dp(64),1)); row.addView(exit,new LinearLayout.LayoutParams(0,dp(64),1)); c.addView(row); body.addView(c,space());
        refreshVoiceState();
    }
    /**
     * An empty allianceId shows a refresh hint; otherwise the state query is answered through
     * AllianceCallback built with code 0.
     */
    private void refreshVoiceState(){
        if(allianceId.isEmpty()) { if(voiceState!=null) voiceState.setText("تعذر تحديد رقم التحالف — حدّث الصفحة"); return; }
        voice.state(allianceId,new AllianceCallback(this,0));
    }
    /**
     * Shows the given message, or a default open or closed text when the message is empty.
     */
    private void applyVoiceState(String message,boolean open){ if(voiceState==null)return; if(!message.isEmpty()) voiceState.setText(message); else voiceState.setText(open?"مجلس الحرب مفتوح الآن":"لا يوجد مجلس حرب مفتوح"); }
    /**
     * A smaller variant of actionButton() for the dense button rows: a 21dp top icon and 10sp
     * text.
     */
    private Button voiceButton(String text,int icon,boolean gold){ Button b=SocialRoyalUi.button(this,text,gold); Drawable d=getResources().getDrawable(icon); d.setBounds(0,0,dp(21),dp(21)); b.setCompoundDrawables(null,d,null,null); b.setCompoundDrawablePadding(dp(1)); b.setTextSize(10); b.setPadding(dp(2),dp(3),dp(2),dp(3)); b.setGravity(Gravity.CENTER); return b; }
    /**
     * The pending flag is cleared before checking, so a repeated result does nothing. An empty
     * grant array, as from a dismissed prompt, counts as a denial.
     */
    @Override public void onRequestPermissionsResult(int r,String[]p,int[]g){ super.onRequestPermissionsResult(r,p,g); if(r==VOICE_PERMISSION_REQUEST&&pendingVoiceJoin){pendingVoiceJoin=false; if(g.length>0&&g[0]==PackageManager.PERMISSION_GRANTED)joinVoiceNow(); else if(voiceState!=null)voiceState.setText("يلزم إذن الميكروفون للدخول للمجلس");}}
    /**
     * The system prompt is shown at most once per install, tracked in the "voice_permission"
     * prefs. Example: first tap → prompt; after a denial, each later tap only shows the settings
     * hint.
     */
    private void requestVoiceJoin(){
        if(allianceId.isEmpty()){ if(voiceState!=null)voiceState.setText("تعذر تحديد رقم التحالف — حدّث الصفحة"); return; }
        if(checkSelfPermission(Manifest.permission.RECORD_AUDIO)==PackageManager.PERMISSION_GRANTED){ joinVoiceNow(); return; }
        SharedPreferences prefs=getSharedPreferences("voice_permission",MODE_PRIVATE);
        boolean asked=prefs.getBoolean("asked_once",false);
        if(!asked){ prefs.edit().putBoolean("asked_once",true).apply(); pendingVoiceJoin=true; requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},VOICE_PERMISSION_REQUEST); return; }
        pendingVoiceJoin=false; if(voiceState!=null)voiceState.setText("الميكروفون غير مسموح — لن يتم تسجيل أو إرسال صوت. فعّل الإذن من إعدادات الهاتف إذا أردت استخدام المجلس.");
    }
    /**
     * Joins with AllianceCallback code 1; this path is reached only after the permission is held.
     */
    private void joinVoiceNow(){ if(allianceId.isEmpty()){ voiceState.setText("تعذر تحديد التحالف"); return; } voice.join(allianceId,new AllianceCallback(this,1)); }
    /**
     * Reloads on every return to the screen after the first, unless editing makes load() skip.
     */
    @Override public void onResume(){ super.onResume(); ImmersiveUi.apply(this); if(firstResume){ firstResume=false; return; } load(); }
    /**
     * Releases the voice session before the activity goes away.
     */
    @Override public void onDestroy(){ if(voice!=null)voice.release(); super.onDestroy(); }


    /**
     * Reruns the keyboard adjustment on every global layout pass of the decor view.
     */
    private void installKeyboardLift(){
        final View decor = getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override public void onGlobalLayout(){ adjustForKeyboard(decor); }
        });
    }
    /**
     * Keyboard height is root height minus the visible frame's bottom. Above 120dp it is added to
     * a 110dp base padding. Example at density 3: root 2400px, visible bottom 1500 → 900px > 360,
     * so padding = 900 + 330 = 1230px.
     */
    private void adjustForKeyboard(View decor){
        try {
            Rect r = new Rect(); decor.getWindowVisibleDisplayFrame(r);
            int keyboard = Math.max(0, decor.getRootView().getHeight() - r.bottom);
            if(pageScroll != null){
                pageScroll.setClipToPadding(false);
                pageScroll.setPadding(0, 0, 0, (keyboard > dp(120) ? keyboard : 0) + dp(110));
                // The short delay lets the resized layout settle before bringing the focused field
                // into view.
                final View focused = getCurrentFocus();
                if(keyboard > dp(120) && focused != null) pageScroll.postDelayed(()->focused.requestRectangleOnScreen(new Rect(0,0,focused.getWidth(),focused.getHeight()),true), 60);
            }
        } catch(Throwable ignored){}
    }

    /**
     * All fields share one listener; null arrays and null entries are skipped.
     */
    private void pauseWhileTyping(EditText... inputs){
        if(inputs==null) return;
        View.OnFocusChangeListener listener=(v,has)->onTypingFocusChanged(v,has);
        for(EditText input:inputs) if(input!=null) input.setOnFocusChangeListener(listener);
    }

    /**
     * On focus, it pauses refreshes, remembers the editor and scrolls to it after 180ms. On blur,
     * the release waits 180ms so that a quick refocus keeps the pause.
     */
    private void onEditorFocusChanged(View view, boolean has){
        if(has) { pauseLiveRefresh = true; activeEditor=(EditText)view; if(pageScroll!=null) pageScroll.postDelayed(()->scrollToInput(view),180); }
        else view.postDelayed(()->releaseEditorOnBlur(view),180);
    }
    /**
     * Scrolls to the bottom first, where the composer sits, and then makes sure the field itself
     * is fully on screen.
     */
    private void scrollToInput(View v){ pageScroll.fullScroll(View.FOCUS_DOWN); v.requestRectangleOnScreen(new Rect(0,0,v.getWidth(),v.getHeight()),true); }
    /**
     * Releases only if the blurred view is still the tracked editor and has not regained focus
     * within the delay.
     */
    private void releaseEditorOnBlur(View v){ if(activeEditor==v && !v.hasFocus()){ activeEditor=null; pauseLiveRefresh=false; } }

    /**
     * Like onEditorFocusChanged(), but it opens the keyboard through KeyboardInputGuard instead of
     * scrolling.
     */
    private void onTypingFocusChanged(View view, boolean has){
        if(has){ pauseLiveRefresh=true; EditText text=(EditText)view; activeEditor=text; KeyboardInputGuard.show(text); return; }
        view.postDelayed(()->releaseEditorOnBlur(view),180);
    }

    /**
     * Also used as the dialog's dismiss listener, so any way of closing the edit dialog resumes
     * refreshes.
     */
    private void cancelEditAlliance(DialogInterface d, int w){ pauseLiveRefresh=false; activeEditor=null; }
    /**
     * Flags are cleared before sending so the render after the reply is not skipped; name and
     * description are trimmed but not otherwise checked.
     */
    private void confirmEditAlliance(EditText name, EditText desc, DialogInterface d, int w){ pauseLiveRefresh=false; activeEditor=null; try{ JSONObject p=new JSONObject(); p.put("action","alliance_update"); p.put("name",name.getText().toString().trim()); p.put("description",desc.getText().toString().trim()); call(p);}catch(Exception ignored){} }

    /**
     * Prefills both fields from info. Saving also dismisses the dialog, which runs
     * cancelEditAlliance() again and leaves the flags cleared.
     */
    private void editAlliance(JSONObject info){
        LinearLayout l=new LinearLayout(this); l.setOrientation(LinearLayout.VERTICAL); l.setPadding(dp(16),dp(16),dp(16),dp(16)); final EditText n=new EditText(this),d=new EditText(this); n.setHint("اسم التحالف"); n.setText(info.optString("name")); d.setHint("الوصف"); d.setText(info.optString("description")); RoyalUi.input(n); RoyalUi.input(d); pauseWhileTyping(n,d); l.addView(n); l.addView(d); new LocalizedAlertDialogBuilder(this).setTitle("تعديل التحالف").setView(l).setNegativeButton("إلغاء",this::cancelEditAlliance).setPositiveButton("حفظ",(dialog,which)->confirmEditAlliance(n,d,dialog,which)).setOnDismissListener(dialog->cancelEditAlliance(dialog,0)).show();
    }

    /**
     * Larger variant of voiceButton(): a 23dp icon on top and 12sp text.
     */
    private Button actionButton(String text, int icon, boolean gold){
        Button b=SocialRoyalUi.button(this,text,gold);
        Drawable d=getResources().getDrawable(icon); d.setBounds(0,0,dp(23),dp(23));
        b.setCompoundDrawables(null,d,null,null); b.setCompoundDrawablePadding(dp(2)); b.setTextSize(12); b.setPadding(dp(6),dp(4),dp(6),dp(4)); b.setGravity(Gravity.CENTER);
        return b;
    }
    /**
     * Delegates to RoyalDialog.friendlyProblem() for user-facing error text.
     */
    private String allianceError(String raw){ return RoyalDialog.friendlyProblem(raw); }

    // Bridges used by the listener, runnable and callback helpers.
    static TextView getVoiceState(AllianceActivity a){ return a.voiceState; }
    /**
     * Static accessors let the helper classes reach private fields and methods.
     */
    static Button getVoiceJoin(AllianceActivity a){ return a.voiceJoin; }
    static TextView getStatus(AllianceActivity a){ return a.status; }
    static boolean isEditingNow(AllianceActivity a){ return a.isEditing(); }
    static JSONObject getLastState(AllianceActivity a){ return a.lastState; }
    static void setLastState(AllianceActivity a, JSONObject state){ a.lastState=state; }
    static void renderState(AllianceActivity a, JSONObject state){ a.render(state); }
    static JSONObject unwrapData(AllianceActivity a, JSONObject data){ return a.unwrap(data); }
    /**
     * A null reply is a failure, while a missing "ok" counts as success: {} → true, {"ok":false} →
     * false.
     */
    static boolean isOkResponse(AllianceActivity a, JSONObject data){ return data!=null && data.optBoolean("ok",true); }
    static void reload(AllianceActivity a){ a.load(); }
    /**
     * Scrolls body to its end; pageScroll must already exist, which build() guarantees.
     */
    static void scrollToBottom(AllianceActivity a){ a.pageScroll.fullScroll(View.FOCUS_DOWN); }
    static void onGlobalLayoutChanged(AllianceActivity a, View decor){ a.adjustForKeyboard(decor); }
    static void onEditorFocusChanged(AllianceActivity a, View v, boolean has){ a.onEditorFocusChanged(v,has); }
    static void onTypingFocusChanged(AllianceActivity a, View v, boolean has){ a.onTypingFocusChanged(v,has); }
    static void scrollToInput(AllianceActivity a, View v){ a.scrollToInput(v); }
    static void releaseEditorOnBlur(AllianceActivity a, View v){ a.releaseEditorOnBlur(v); }
    /**
     * Same as releaseEditorOnBlur(); both names reach one method.
     */
    static void releaseEditorFocus(AllianceActivity a, View v){ a.releaseEditorOnBlur(v); }
    static void cancelEditAlliance(AllianceActivity a, DialogInterface d, int w){ a.cancelEditAlliance(d,w); }
    static void confirmEditAlliance(AllianceActivity a, EditText name, EditText desc, DialogInterface d, int w){ a.confirmEditAlliance(name,desc,d,w); }
    static void openEditAlliance(AllianceActivity a, JSONObject info, View v){ a.editAlliance(info); }
    static void onCancelTargetClicked(AllianceActivity a, JSONObject target, View v){ a.cancelMilitaryTarget(target); }
    static void sendTargetCancel(AllianceActivity a, String targetId){ a.sendTargetCancel(targetId); }
    static void sendChatMessage(AllianceActivity a, EditText input, View v){ a.sendMessage(input); }
    static void declineJoinRequest(AllianceActivity a, String id, View v){ a.respondRequest(id,false); }
    static void acceptJoinRequest(AllianceActivity a, String id, View v){ a.respondRequest(id,true); }
    static void openMemberActions(AllianceActivity a, String uid, String name, String role, View v){ a.memberActions(uid,name,role); }
    static void confirmRemoveMember(AllianceActivity a, String uid, DialogInterface d, int w){ a.memberCall("alliance_remove_member",uid,null); }
    static void confirmTransferLeadership(AllianceActivity a, String uid, DialogInterface d, int w){ a.memberCall("alliance_transfer_leadership",uid,null); }
    /**
     * Runs only from the leave dialog's confirm button; the reply goes through call() like every
     * other command.
     */
    static void confirmLeave(AllianceActivity a, DialogInterface d, int w){
        try {
            JSONObject request = new JSONObject();
            request.put("action", "alliance_leave");
            a.call(request);
        } catch (Exception ignored) {}
    }
    static void leaveAlliance(AllianceActivity a, View v){ a.leave(); }
    static void onApplicationClick(AllianceActivity a, JSONObject target, String type, View v){ a.openMilitaryTarget(target,type); }
    /**
     * Rejects the placeholder position or no selection (-1), then sends a join request carrying
     * the chosen alliance's "id".
     */
    static void onApplicationRoleClick(AllianceActivity a, Spinner spinner, ArrayList<JSONObject> objs, View v){ int p=spinner.getSelectedItemPosition(); if(p<0||p>=objs.size()) return; JSONObject t=objs.get(p); try{ JSONObject r=new JSONObject(); r.put("action","alliance_join_request"); r.put("allianceId",t.optString("id")); a.call(r);}catch(Exception ignored){} }
    /**
     * Names shorter than 3 characters refocus the field. Otherwise flags and focus are cleared
     * before the create request so the following render runs.
     */
    static void onInboxSendClick(AllianceActivity a, EditText name, EditText desc, View v){ String n=bj0.n(name); if(n.length()<3){ RoyalDialog.problem(a,"اسم التحالف يجب أن يكون 3 أحرف على الأقل."); name.requestFocus(); return; } a.pauseLiveRefresh=false; a.activeEditor=null; name.clearFocus(); desc.clearFocus(); try{ JSONObject r=new JSONObject(); r.put("action","alliance_create"); r.put("name",n); r.put("description",desc.getText().toString().trim()); a.call(r);}catch(Exception e){ RoyalDialog.problem(a,"تعذر تجهيز طلب إنشاء التحالف."); } }
    /**
     * Hands the candidate list to RoyalPlayerPicker; the chosen player comes back through
     * selectRecruit().
     */
    static void pickRecruit(AllianceActivity a, ArrayList list, JSONObject[] chosen, Button picker, View v){ RoyalPlayerPicker.show(a,list,p->selectRecruit(chosen,picker,p)); }
    /**
     * Stores the pick in the shared slot and shows its name on the picker button.
     */
    static void selectRecruit(JSONObject[] chosen, Button picker, JSONObject p){ chosen[0]=p; picker.setText(p.optString("name","لاعب")+"   ▼"); }
    /**
     * Without a pick, it shows a problem dialog; otherwise it asks for confirmation before
     * inviting.
     */
    static void confirmInvite(AllianceActivity a, JSONObject[] chosen, View v){ JSONObject picked=chosen[0]; if(picked==null){RoyalDialog.problem(a,"اختر لاعبًا أولًا من السهم قبل إرسال الدعوة.");return;} RoyalDialog.confirm(a,"إضافة عضو","إرسال دعوة إلى "+picked.optString("name","اللاعب")+" للانضمام إلى التحالف؟", "إلغاء","إرسال الدعوة",()->sendInvite(a,picked)); }
    /**
     * The invite sends the candidate's "uid" through memberCall() with no role.
     */
    static void sendInvite(AllianceActivity a, JSONObject picked){ a.memberCall("alliance_invite",picked.optString("uid"),null); }
    /**
     * Opening needs a known alliance id; the result comes back through AllianceCallback code 2.
     */
    static void tapOpenVoiceRoom(AllianceActivity a, View v){ if(a.allianceId.isEmpty()){ a.voiceState.setText("تعذر تحديد التحالف — حدّث الصفحة"); return; } a.voice.openRoom(new AllianceCallback(a,2)); }
    static void tapVoiceJoin(AllianceActivity a, View v){ a.requestVoiceJoin(); }
    /**
     * Muting works only while joined. The label shows the action that would undo the requested
     * state, since mute() applies it later on a background coroutine.
     */
    static void tapVoiceMute(AllianceActivity a, View v){ if(!a.voice.isJoined()){a.voiceState.setText("انضم إلى المجلس أولًا");return;} boolean next=!a.voice.isMuted(); a.voice.mute(next); a.voiceMute.setText(next?"فتح الصوت":"كتم"); }
    /**
     * Same action as the exit button in showVoiceRoom().
     */
    static void leaveVoiceRoom(AllianceActivity a, View v){ a.voice.leave(); }
    // Voice callbacks arrive off the UI thread and are posted back through AllianceTaskRunner.
    static void postVoiceStateUpdate(AllianceActivity a, boolean open, String expiresAt, String message){ a.runOnUiThread(new AllianceTaskRunner(a,message,open,0)); }
    static void postVoiceStateToUi(AllianceActivity a, String message, boolean ok){ a.runOnUiThread(new AllianceTaskRunner(a,message,ok,1)); }
    static void postVoiceJoinState(AllianceActivity a, String message, boolean joined){ a.runOnUiThread(new AllianceTaskRunner(a,message,joined,2)); }
    /**
     * Static entry into applyVoiceState() for the task runners.
     */
    static void applyVoiceState(AllianceActivity a, String message, boolean open){ a.applyVoiceState(message,open); }
    /**
     * A successful result also queries the room state again, refreshing the status text.
     */
    static void updateVoiceState(AllianceActivity a, String message, boolean ok){ a.voiceState.setText(message); if(ok) a.refreshVoiceState(); }
    /**
     * The join label changes only on a successful join; a failure leaves it unchanged.
     */
    static void showVoiceJoinState(AllianceActivity a, String message, boolean joined){ a.voiceState.setText(message); if(joined) a.voiceJoin.setText("متصل"); }

    /**
     * Base voice listener that keeps the activity. Participant counts and session ends are posted
     * to the UI thread through runnables. The static handlePostedValue and invokeSessionEnded are
     * the entry points into the private display methods.
     */
    static class VoiceSessionListener implements VoiceChatManager.SessionListener {
        final AllianceActivity activity;

        public VoiceSessionListener(AllianceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onParticipantCount(int count) {
            // Posts the count to the UI thread with MultiTargetRunner code 0.
            this.activity.runOnUiThread(new MultiTargetRunner(count, 0, this));
        }

        @Override
        public void onSessionEnded(String message) {
            this.activity.runOnUiThread(new DispatchRunnable(this, 12, message));
        }

        public static void handlePostedValue(VoiceSessionListener listener, int count) {
            listener.showParticipantCount(count);
        }

        public static void invokeSessionEnded(VoiceSessionListener listener, String message) {
            listener.showSessionEnded(message);
        }

        /**
         * Does nothing before the voice section exists.
         */
        private void showParticipantCount(int count) {
            if (AllianceActivity.getVoiceState(this.activity) != null) {
                AllianceActivity.getVoiceState(this.activity).setText("المتصلون الآن: " + count);
            }
        }

        /**
         * Shows the end message and resets the join label, each only if its view exists.
         */
        private void showSessionEnded(String message) {
            if (AllianceActivity.getVoiceState(this.activity) != null) {
                AllianceActivity.getVoiceState(this.activity).setText(message);
            }

            if (AllianceActivity.getVoiceJoin(this.activity) != null) {
                AllianceActivity.getVoiceJoin(this.activity).setText("دخول المجلس");
            }
        }
    }

    /**
     * Load callback that posts both outcomes to the UI thread. While the user is editing, it drops
     * failure texts and new state alike. It stores and renders data as received, without the
     * unwrap step load() applies.
     */
    static class StateLoadCallback implements SupabaseGameApi.Callback {
        final AllianceActivity activity;

        public StateLoadCallback(AllianceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void fail(String error) {
            this.activity.runOnUiThread(new IndexedRunnable(8, this));
        }

        @Override
        public void ok(JSONObject data) {
            this.activity.runOnUiThread(new DispatchRunnable(this, 13, data));
        }

        public static void invokeFail(StateLoadCallback callback) {
            callback.showFailure();
        }

        public static void invokeOk(StateLoadCallback callback, JSONObject data) {
            callback.applyState(data);
        }

        private void showFailure() {
            if (!AllianceActivity.isEditingNow(this.activity)) {
                AllianceActivity.getStatus(this.activity).setText("تعذر تحميل التحالف — حاول مجددًا");
            }
        }

        private void applyState(JSONObject data) {
            if (!AllianceActivity.isEditingNow(this.activity)) {
                AllianceActivity.setLastState(this.activity, data);
                AllianceActivity.renderState(this.activity, data);
            }
        }
    }

    /**
     * Send callback that keeps the input field so a success can clear it. A reply that passes
     * isOkResponse() is unwrapped, stored and rendered, then AllianceRunnable code 1 runs after
     * 350ms; any other reply reloads the page.
     */
    static class MessageSendCallback implements SupabaseGameApi.Callback {
        final AllianceActivity activity;
        final EditText inputField;

        public MessageSendCallback(AllianceActivity activity, EditText input) {
            this.activity = activity;
            this.inputField = input;
        }

        @Override
        public void fail(String error) {
            this.activity.runOnUiThread(new DispatchRunnable(this, 14, error));
        }

        public static void invokeSendFail(MessageSendCallback callback, String error) {
            callback.showSendFailure(error);
        }

        public static void invokeSendOk(MessageSendCallback callback, EditText input, JSONObject data) {
            callback.applySendSuccess(input, data);
        }

        @Override
        public void ok(JSONObject data) {
            this.activity.runOnUiThread(new ActionRunnable2(8, this, this.inputField, data));
        }

        private void showSendFailure(String error) {
            // Shows a fixed title with the error turned into friendly text.
            RoyalDialog.problem(this.activity, "تعذر إرسال رسالة التحالف", RoyalDialog.friendlyProblem(error));
        }

        private void applySendSuccess(EditText input, JSONObject data) {
            // The input is cleared and a sync event emitted before the reply is checked, so both
            // happen even when the page falls back to a reload.
            input.setText("");
            SmartSync.emit("alliance", "messages");
            if (AllianceActivity.isOkResponse(this.activity, data)) {
                AllianceActivity.setLastState(this.activity, AllianceActivity.unwrapData(this.activity, data));
                AllianceActivity.renderState(this.activity, AllianceActivity.getLastState(this.activity));
                AllianceActivity.getStatus(this.activity).setText("تم الإرسال • تم تحديث التحالف فورًا");
                Handler handler = new Handler(Looper.getMainLooper());
                AllianceActivity activity = this.activity;
                handler.postDelayed(new AllianceRunnable(this.activity, 1), 350L);
            } else {
                AllianceActivity.reload(this.activity);
            }
        }
    }

    /**
     * Command callback that mirrors MessageSendCallback without an input field: an ok reply is
     * unwrapped, stored and rendered, with a follow-up AllianceRunnable code 1 after 350ms;
     * anything else reloads.
     */
    static class CommandCallback implements SupabaseGameApi.Callback {
        final AllianceActivity activity;

        public CommandCallback(AllianceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void fail(String error) {
            this.activity.runOnUiThread(new DispatchRunnable(this, 15, error));
        }

        @Override
        public void ok(JSONObject data) {
            this.activity.runOnUiThread(new DispatchRunnable(this, 16, data));
        }

        public static void invokeExecFail(CommandCallback callback, String error) {
            callback.showExecFailure(error);
        }

        public static void invokeExecOk(CommandCallback callback, JSONObject data) {
            callback.applyExecSuccess(data);
        }

        private void showExecFailure(String error) {
            // Uses the same friendly-text conversion as the send failure, under a command-specific
            // title.
            RoyalDialog.problem(this.activity, "تعذر تنفيذ أمر التحالف", RoyalDialog.friendlyProblem(error));
        }

        private void applyExecSuccess(JSONObject data) {
            // The sync event is emitted before the ok check, so it fires for every reply that
            // arrives through ok().
            SmartSync.emit("alliance", "messages");
            if (AllianceActivity.isOkResponse(this.activity, data)) {
                AllianceActivity.setLastState(this.activity, AllianceActivity.unwrapData(this.activity, data));
                AllianceActivity.renderState(this.activity, AllianceActivity.getLastState(this.activity));
                AllianceActivity.getStatus(this.activity).setText("تم التنفيذ • تم تحديث التحالف فورًا");
                Handler handler = new Handler(Looper.getMainLooper());
                AllianceActivity activity = this.activity;
                handler.postDelayed(new AllianceRunnable(this.activity, 1), 350L);
            } else {
                AllianceActivity.reload(this.activity);
            }
        }
    }
}
