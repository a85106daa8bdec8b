package com.mivovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.internal.ads.bj0;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.WeakHashMap;

import org.json.JSONObject;

/** Village selection, renaming and expansion dialogs for the world map. */
public final class WorldVillageUiFixer {
    /**
     * Map views already hooked. Weak keys let a discarded map view be collected. The Boolean value
     * is only a marker. Every access synchronizes on this map.
     */
    private static final WeakHashMap<InteractiveWorldMapView, Boolean> ATTACHED = new WeakHashMap<>();

    private WorldVillageUiFixer() {}

    /**
     * Only a WorldPvpActivity that is not finishing, and whose map field resolves, gets hooked. A
     * map already recorded in ATTACHED returns early, so repeated calls set the handlers only once
     * per view.
     */
    public static void attach(final Activity host) {
        if (!(host instanceof WorldPvpActivity) || host.isFinishing()) return;
        final InteractiveWorldMapView map = map(host);
        if (map == null) return;
        // The check and the put happen in one synchronized block, so two concurrent calls cannot
        // both pass the check for the same map.
        synchronized (ATTACHED) { if (ATTACHED.containsKey(map)) return; ATTACHED.put(map, true); }
        // The map's empty-spot handler is replaced with a router bound to this host.
        map.setOnEmpty(new WorldPvpCallbackRouter((WorldPvpActivity) host, 12));
        map.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state: where the finger went down, and whether it has since travelled
            // past the slop.
            float lx, ly; boolean moved;
            @Override public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) { lx = event.getX(); ly = event.getY(); moved = false; return false; }
                // The slop is 8dp. At density 2.0 a move of more than 16px marks the gesture as a
                // drag. Returning false leaves every event to the map, so panning keeps working.
                if (event.getAction() == MotionEvent.ACTION_MOVE && Math.hypot(event.getX()-lx, event.getY()-ly) > touchSlop(host)) { moved = true; return false; }
                // Only an UP that ends an unmoved gesture counts as a tap. Everything else passes
                // through untouched.
                if (event.getAction() != MotionEvent.ACTION_UP || moved) return false;
                view.performClick();
                // Kingdom hits are tested before villages. A result of 0 or below means no kingdom
                // is under the point.
                int kingdom = map.worldKingdomAtScreen(event.getX(), event.getY());
                if (kingdom > 0) {
                    if (map.isWorldKingdomUnlocked()) {
                        Intent intent = new Intent(host, WorldKingdomActivity.class).putExtra("kingdomId", kingdom);
                        // Kingdoms that are not the player's own open on the army page.
                        if (!map.isWorldKingdomMine(kingdom)) intent.putExtra("kingdomPage", "army");
                        host.startActivity(intent);
                        return true;
                    }
                    // A kingdom hit consumes the tap even while locked, so a village under it is
                    // not also selected.
                    showKingdomLocked(host); return true;
                }
                // The village lookup only runs when no kingdom was hit.
                JSONObject village = findVillageAt(map, event.getX(), event.getY());
                // Allows the parent to intercept touches again before the village is selected. A
                // failed cast or a missing parent is ignored. Returning true consumes the tap.
                if (village != null) { try { ((ViewGroup) map.getParent()).requestDisallowInterceptTouchEvent(false); } catch (Throwable ignored) {} openVillage(host, village); return true; }
                return false;
            }
        });
    }

    /**
     * Thin public entry points. Some reorder their arguments before handing them to the private
     * handler, so keep the two parameter lists in step when changing either.
     */
    public static void onExpansionRequested(WorldPvpActivity host, int x, int y) { requestExpansion(host, x, y); }
    public static void onFoundResult(boolean ok, Activity host, String code, String name) { handleFoundResult(ok, host, code, name); }
    public static void onSelectAction(boolean rename, Activity host, JSONObject target, View view) { handleSelectAction(rename, host, target, view); }
    public static void onRenameClick(EditText input, Activity host, long villageId, JSONObject target, AlertDialog dialog, View button) { handleRenameClick(input, host, villageId, target, dialog, button); }
    public static void onExpansionCardShown(AlertDialog dialog, Activity host, EditText input, DialogInterface ignored) { prepareExpansionCard(dialog, host, input, ignored); }
    public static void postRenameResult(Activity host, JSONObject target, String name, AlertDialog dialog, JSONObject currency, boolean ok, String code) { postRenameOnUi(host, target, name, dialog, currency, ok, code); }
    public static void onRenameDialogShown(AlertDialog dialog, EditText input, Activity host, long villageId, JSONObject target, DialogInterface ignored) { handleRenameDialogShown(dialog, input, host, villageId, target, ignored); }
    public static void onRenameFinished(boolean ok, Activity host, JSONObject target, String name, AlertDialog dialog) { handleRenameResult(ok, host, target, name, dialog); }
    public static void postFoundResult(Activity host, String name, JSONObject v, boolean ok, String code) { postFoundOnUi(host, name, v, ok, code); }
    public static void onVillageLoaded(Activity host, int x, int y, JSONObject req, boolean ok, String code) { postShowExpansionOnUi(host, x, y, req, ok, code); }
    public static void showExpansionResult(Activity host, int x, int y, JSONObject req, boolean ok, String code) { handleExpansionResult(ok, req, host, code, x, y); }
    public static void dismissDialog(AlertDialog dialog, View button) { dismissExpansionCard(dialog, button); }

    /**
     * Expansion always starts with the server requirements check. The card is only built once that
     * reply arrives.
     */
    private static void requestExpansion(final Activity host, int x, int y) {
        showExpansion(host, x, y);
    }

    /**
     * A failure code is turned into a message through expansionError. On success the map is
     * reloaded so the new village appears.
     */
    private static void handleFoundResult(boolean ok, Activity host, String code, String name) {
        if (!ok) {
            toast(host, expansionError(code));
            return;
        }
        toast(host, "✓ تم إنشاء " + name);
        reloadMap(host);
    }

    /**
     * runOnUiThread runs the runnable at once when already on the UI thread, and otherwise queues
     * it there.
     */
    private static void postFoundOnUi(Activity host, String name, JSONObject v, boolean ok, String code) {
        host.runOnUiThread(new NavigationRunnable(ok, host, code, name));
    }

    private static void postRenameOnUi(Activity host, JSONObject target, String name, AlertDialog dialog, JSONObject currency, boolean ok, String code) {
        host.runOnUiThread(new ServerSelectRunnable(ok, host, target, name, dialog));
    }

    /**
     * Names of 2 to 32 chars, counted in UTF-16 units, are sent. If building or sending the
     * request throws, the generic error toast is shown. On success the result arrives later
     * through ModularCityChangeListener.
     */
    private static void handleRenameClick(EditText input, Activity host, long villageId, JSONObject target, AlertDialog dialog, View button) {
        String name = bj0.n(input);
        String error;
        if (name.length() >= 2 && name.length() <= 32) {
            // Preset to the generic failure text, so an exception while building or sending the
            // request falls through to the toast below.
            error = "تعذر تعديل الاسم";
            try {
                JSONObject p = new JSONObject();
                p.put("villageId", villageId);
                p.put("name", name);
                GameExpansionManager.call("rename", p, new ModularCityChangeListener(host, target, name, dialog));
                // The request was sent. The reply is handled by the listener, so no toast is shown
                // here.
                return;
            } catch (Exception ignored) {}
        } else {
            // Chosen when the length check fails.
            error = "\u0627\u0644\u0627\u0633\u0645 \u0645\u0646 \u062d\u0631\u0641\u064a\u0646 \u0625\u0644\u0649 32 \u062d\u0631\u0641\u064b\u0627";
        }
        toast(host, error);
    }

    private static void handleRenameDialogShown(AlertDialog dialog, EditText input, Activity host, long villageId, JSONObject target, DialogInterface ignored) {
        // The positive button exists only after show(). Replacing its listener here keeps the
        // dialog open when the name is rejected, because the builder's own listener would dismiss
        // it on any click.
        RoyalDialog.applyShown(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new InputClickListener(villageId, host, dialog, input, target));
    }

    /**
     * The dialog stays open on failure so the user can edit and retry.
     */
    private static void handleRenameResult(boolean ok, Activity host, JSONObject target, String name, AlertDialog dialog) {
        if (!ok) {
            toast(host, "تعذر تعديل اسم القرية");
            return;
        }
        try {
            // The name is written under every key villageName reads, so the local object shows the
            // new name whichever key is present.
            target.put("name", name);
            target.put("villageName", name);
            target.put("village_name", name);
        } catch (Exception ignored) {}
        dialog.dismiss();
        toast(host, "✓ تم تعديل اسم القرية");
        // The map is reloaded before reselecting, so the selection panel is rebuilt from the
        // updated target.
        reloadMap(host);
        select(host, target);
    }

    /**
     * rename opens the rename dialog. Otherwise the player profile opens for the target's uid,
     * with an empty string when uid is absent.
     */
    private static void handleSelectAction(boolean rename, Activity host, JSONObject target, View view) {
        if (rename) renameVillage(host, target);
        else PlayerProfileActivity.open(host, target.optString("uid", ""));
    }

    private static void handleExpansionResult(boolean ok, JSONObject req, Activity host, String code, int x, int y) {
        // A successful reply still needs complete requirement data. A reply that fails validation
        // gets its own toast instead of the mapped error.
        if (ok && req != null) {
            if (!validRequirements(req)) {
                toast(host, "بيانات شروط إنشاء القرية غير مكتملة من السيرفر");
                return;
            }
            showExpansionCard(host, x, y, req);
            return;
        }
        toast(host, expansionError(code));
    }

    private static void postShowExpansionOnUi(Activity host, int x, int y, JSONObject req, boolean ok, String code) {
        host.runOnUiThread(new WorldPvpRefreshRunnable(host, x, y, req, ok, code));
    }

    /**
     * Tries loadMap(boolean) with true first, then the no-argument loadMap. If neither can be
     * found or invoked, nothing happens and no message is shown.
     */
    private static void reloadMap(Activity host) {
        try {
            java.lang.reflect.Method m = WorldPvpActivity.class.getDeclaredMethod("loadMap", boolean.class);
            m.setAccessible(true);
            m.invoke(host, true);
        } catch (Throwable ignored) {
            try {
                java.lang.reflect.Method legacy = WorldPvpActivity.class.getDeclaredMethod("loadMap");
                legacy.setAccessible(true);
                legacy.invoke(host);
            } catch (Throwable ignoredAgain) {}
        }
    }

    /**
     * Eight dp converted to pixels. Used as the drag threshold in the tap detector.
     */
    public static int touchSlop(Activity a) { return dp(a,8); }
    public static JSONObject findVillageAt(InteractiveWorldMapView map, float sx, float sy) {
        // Reads the map's private village list by reflection and picks the closest hit.
        try {
            Field f = InteractiveWorldMapView.class.getDeclaredField("villages");
            f.setAccessible(true);
            Object o = f.get(map);
            // A null field or a list of any other type means no hit.
            if (!(o instanceof ArrayList)) return null;
            // base is the smaller view side. Own villages get a larger hit radius than others, and
            // 64dp is the minimum.
            ArrayList<?> villages = (ArrayList<?>) o; float base = Math.min(map.getWidth(), map.getHeight()); JSONObject best = null; float score = Float.MAX_VALUE;
            // Each hit box is asymmetric: ±0.72r horizontally, up to 0.88r above the point and
            // 0.62r below. With base 1000px at density 2, r = max(128, 205) = 205, so the box is
            // ±147.6px wide and spans -180.4 to +127.1px vertically. The score weights vertical
            // offset by 0.55: 40px across and 100px up scores 95. The lowest score wins. An
            // element that is not a JSONObject throws, and the whole lookup then returns null.
            for (Object item : villages) { JSONObject v = (JSONObject) item; PointF p = map.screenPoint(v); float r = Math.max(dp(map.getContext(),64), base * (v.optBoolean("mine",false)?.225f:.205f)); float dx = Math.abs(sx-p.x), dy = sy-p.y; if (dx <= r*.72f && dy >= -r*.88f && dy <= r*.62f) { float d = dx + Math.abs(dy)*.55f; if (d < score) { score = d; best = v; } } }
            return best;
        } catch (Throwable ignored) { return null; }
    }
    /**
     * Opening a village is the same as selecting it on the map.
     */
    public static void openVillage(Activity host, JSONObject target) { select(host, target); }
    public static void showKingdomLocked(Activity host) { toast(host,"🔒 مملكة العالم لم تفتح بعد"); }

    private static void renameVillage(final Activity host, final JSONObject village) {
        // A missing or non-positive villageId stops the rename before any dialog appears.
        final long villageId = village.optLong("villageId", 0L); if (villageId <= 0L) { toast(host,"تعذر قراءة رقم القرية"); return; }
        final String current = villageName(village); final EditText input = new EditText(host); input.setSingleLine(true); input.setText(current); input.setSelectAllOnFocus(true); input.setFocusableInTouchMode(true); input.setTextColor(Color.WHITE); input.setBackground(input(host)); input.setPadding(dp(host,14),0,dp(host,14),0); RoyalUi.input(input);
        // Both buttons start without listeners. The save handler is attached in the show listener,
        // so invalid input does not close the dialog.
        AlertDialog dialog = new LocalizedAlertDialogBuilder(host).setTitle("تعديل اسم القرية").setMessage("اكتب الاسم الجديد").setView(input).setNegativeButton("إلغاء",null).setPositiveButton("حفظ",null).create();
        dialog.setOnShowListener(new RenameDialogShowListener(villageId, host, dialog, input, village));
        // Focus and selection are requested after show(), so typing replaces the current name.
        dialog.show(); input.requestFocus(); input.selectAll();
    }
    /**
     * Looks up villageName, then village_name, then name. A value that is blank after trimming
     * falls back to the default, so {"name":"  "} gives the default.
     */
    private static String villageName(JSONObject village) { String n = village.optString("villageName", village.optString("village_name", village.optString("name","القرية"))).trim(); return n.isEmpty()?"القرية":n; }

    /**
     * Writes WorldPvpActivity.target and calls showTarget. If that fails, a toast appears and the
     * title is left alone. A failure in the title step afterwards is ignored.
     */
    private static void select(final Activity host, JSONObject v) {
        try { Field target=WorldPvpActivity.class.getDeclaredField("target"); target.setAccessible(true); target.set(host,v); java.lang.reflect.Method showTarget=WorldPvpActivity.class.getDeclaredMethod("showTarget"); showTarget.setAccessible(true); showTarget.invoke(host); } catch(Throwable t){ toast(host,"تعذر فتح بيانات المملكة"); return; }
        try {
            final JSONObject village=v;
            // Only an own village that is not the capital gets the pencil label. Other villages
            // keep the text set by showTarget, but still get a click listener carrying the
            // editable flag.
            Field titleField=WorldPvpActivity.class.getDeclaredField("targetTitle"); titleField.setAccessible(true); Object titleObject=titleField.get(host); if(titleObject instanceof TextView){ TextView title=(TextView)titleObject; boolean editable=village.optBoolean("mine",false)&&!village.optBoolean("capital",false); if(editable){ title.setText("✎ "+villageName(village)); title.setContentDescription("اضغط لتعديل اسم القرية"); } title.setOnClickListener(new FlaggedClickListener(host, village, editable)); }
        } catch(Throwable ignored){}
    }

    private static void showExpansion(final Activity host, final int x, final int y) {
        // MapLoadCallback receives the host and coordinates, so the reply can build the card for
        // the same spot. A failure while building the request shows a toast instead.
        try { JSONObject p=new JSONObject(); p.put("x",x); p.put("y",y); GameExpansionManager.call("requirements",p,new MapLoadCallback(host,x,y)); }
        catch(Exception e){ toast(host,"تعذر فحص شروط إنشاء القرية"); }
    }

    /**
     * The data is accepted only when authoritative is true, requirementsVersion is at least 2, and
     * every listed key is present and non-null. Both resources and missing must also be objects
     * holding food, wood, stone and iron. Finally maxVillages, requiredPalace and costEach must
     * not be negative. A version-1 reply fails whatever else it holds.
     */
    private static boolean validRequirements(JSONObject r) {
        if (r == null || !r.optBoolean("authoritative", false) || r.optInt("requirementsVersion", 0) < 2) return false;
        for (String k : new String[]{"villageCount","maxVillages","palaceLevel","requiredPalace","costEach","palaceOk","resourcesOk","limitOk","coordinateOk","locationOk","villageDistanceOk","worldKingdomOk","canFound","resources","missing"}) if (!r.has(k) || r.isNull(k)) return false;
        JSONObject res=r.optJSONObject("resources"), miss=r.optJSONObject("missing"); if(res==null||miss==null) return false;
        for(String k:new String[]{"food","wood","stone","iron"}) if(!res.has(k)||!miss.has(k)) return false;
        return r.optInt("maxVillages",-1)>=0 && r.optInt("requiredPalace",-1)>=0 && r.optLong("costEach",-1)>=0;
    }

    public static void showExpansionCard(Activity host,int x,int y,JSONObject r){
        // canFound falls back to the AND of the four main flags. The distance and world-kingdom
        // flags fall back to locationOk. Missing resource objects become empty so the rows read 0.
        // When reached through handleExpansionResult, validRequirements has already ensured the
        // keys exist.
        boolean palace=r.optBoolean("palaceOk"),res=r.optBoolean("resourcesOk"),limit=r.optBoolean("limitOk"),coordinate=r.optBoolean("locationOk",true),can=r.optBoolean("canFound",palace&&res&&limit&&coordinate); boolean validCoordinate=r.optBoolean("coordinateOk",true), distance=r.optBoolean("villageDistanceOk",coordinate), kingdom=r.optBoolean("worldKingdomOk",coordinate); int count=r.optInt("villageCount",-1),max=r.optInt("maxVillages",-1),level=r.optInt("palaceLevel",-1),required=r.optInt("requiredPalace",-1); long cost=r.optLong("costEach",-1); JSONObject rs=r.optJSONObject("resources"); if(rs==null)rs=new JSONObject(); JSONObject missing=r.optJSONObject("missing"); if(missing==null)missing=new JSONObject();
        LinearLayout root=new LinearLayout(host); root.setOrientation(LinearLayout.VERTICAL); root.setGravity(Gravity.CENTER_HORIZONTAL); root.setPadding(dp(host,16),dp(host,14),dp(host,16),dp(host,18)); root.setBackground(panel(host));
        TextView title=text(host,"🏰  تأسيس قرية جديدة",22,0xFFFFD36B); title.setTypeface(Typeface.DEFAULT,Typeface.BOLD); title.setGravity(Gravity.CENTER); root.addView(title,new LinearLayout.LayoutParams(-1,dp(host,42)));
        TextView sub=text(host,"فحص مباشر من السيرفر • يتم التحقق مرة أخرى لحظة التأسيس",11.5f,0xFFB8CAD8); sub.setGravity(Gravity.CENTER); root.addView(sub,new LinearLayout.LayoutParams(-1,dp(host,30)));
        // The location chip shows as OK only when both locationOk and coordinateOk are true.
        TextView location=chip(host,"🗺  الموقع المختار   X "+x+"  •  Y "+y,coordinate&&validCoordinate); LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,dp(host,40)); lp.setMargins(0,dp(host,2),0,dp(host,10)); root.addView(location,lp);
        root.addView(sectionLabel(host,"شروط التأسيس"));
        root.addView(requirementRow(host,"🏰","مستوى القصر",palace,"الحالي "+level+"  •  المطلوب "+required,palace?"جاهز للتوسع":"\u0637\u0648\u0651\u0631 \u0627\u0644\u0642\u0635\u0631 \u0625\u0644\u0649 \u0627\u0644\u0645\u0633\u062a\u0648\u0649 "+required));
        root.addView(requirementRow(host,"👑","عدد القرى",limit,count+" / "+max+"  •  القرية التالية رقم "+(count+1),limit?"يوجد مكان لقرية جديدة":"وصلت للحد الأقصى للقرى"));
        // The hint follows a fixed priority: invalid coordinates first, then world-kingdom
        // distance, then village distance. When the server omits the distance values, 30 and 18
        // are shown.
        root.addView(requirementRow(host,"📍","صلاحية الموقع",coordinate,validCoordinate?(distance&&kingdom?"الموقع صالح للبناء":"الموقع غير مناسب"):"إحداثيات غير صالحة",!validCoordinate?"\u0627\u062e\u062a\u0631 \u0645\u0643\u0627\u0646\u064b\u0627 \u0635\u0627\u0644\u062d\u064b\u0627 \u0639\u0644\u0649 \u0627\u0644\u062e\u0631\u064a\u0637\u0629":!kingdom?"ابتعد "+r.optInt("worldKingdomDistance",30)+" خانة عن مملكة العالم":!distance?"ابتعد "+r.optInt("minVillageDistance",18)+" خانة عن أقرب قرية":"بعيد عن القرى ومملكة العالم بالمسافة المطلوبة"));
        root.addView(sectionLabel(host,"الموارد المطلوبة"));
        // All four rows compare the player's stock against the same costEach. The row's OK state
        // comes from the missing amount.
        root.addView(resourceRow(host,"🌾","القمح",rs.optLong("food"),cost,missing.optLong("food")));
        root.addView(resourceRow(host,"🪵","الخشب",rs.optLong("wood"),cost,missing.optLong("wood")));
        root.addView(resourceRow(host,"🪨","الحجر",rs.optLong("stone"),cost,missing.optLong("stone")));
        root.addView(resourceRow(host,"⛓","الحديد",rs.optLong("iron"),cost,missing.optLong("iron")));
        TextView status=text(host,can?"✓ كل الشروط مكتملة — يمكنك تأسيس القرية الآن":"⚠ أكمل الشروط الناقصة أولًا",14,can?0xFF9AF0AF:0xFFFFB0A8); status.setTypeface(Typeface.DEFAULT,Typeface.BOLD); status.setGravity(Gravity.CENTER); applyCard(status,host,can); LinearLayout.LayoutParams sp=new LinearLayout.LayoutParams(-1,dp(host,48)); sp.setMargins(0,dp(host,10),0,dp(host,8)); root.addView(status,sp);
        // The suggested name is the server's suggestedName when it is non-blank. Otherwise it is
        // the saved nickname, or the default, followed by the next village number. With nickname
        // "North" and villageCount 2 it is "North 3".
        String nick=host.getSharedPreferences(ServerSession.setupSaveKey(),Context.MODE_PRIVATE).getString("player_nickname","مملكتي"); String next=(nick==null||nick.trim().isEmpty()?"مملكتي":nick.trim())+" "+(count+1); String suggested=r.optString("suggestedName",next).trim(); if(suggested.isEmpty()) suggested=next;
        TextView label=text(host,"✎ اسم القرية الجديدة",13,0xFFFFD36B); label.setGravity(Gravity.START); label.setTypeface(Typeface.DEFAULT,Typeface.BOLD); root.addView(label,new LinearLayout.LayoutParams(-1,dp(host,30)));
        final EditText name=new EditText(host); name.setSingleLine(true); name.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES); name.setHint("اكتب اسم القرية"); name.setText(suggested); name.setSelectAllOnFocus(true); name.setTextColor(Color.WHITE); name.setHintTextColor(0xFF8196A7); name.setGravity(Gravity.START|Gravity.CENTER_VERTICAL); name.setBackground(input(host)); name.setPadding(dp(host,12),0,dp(host,12),0); RoyalUi.input(name); LinearLayout.LayoutParams np=new LinearLayout.LayoutParams(-1,dp(host,52)); np.setMargins(0,0,0,dp(host,8)); root.addView(name,np);
        // The list of blocking reasons appears only when founding is not allowed.
        if(!can){ TextView hint=text(host,blockedText(r,palace,res,limit,validCoordinate,distance,kingdom),12.5f,0xFFFFC8C2); hint.setGravity(Gravity.START); hint.setPadding(dp(host,10),dp(host,7),dp(host,10),dp(host,7)); applyCard(hint,host,false); root.addView(hint,new LinearLayout.LayoutParams(-1,-2)); }
        LinearLayout row=new LinearLayout(host); row.setOrientation(LinearLayout.HORIZONTAL); row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // When founding is not allowed the button stays visible but is disabled and dimmed to 48%
        // alpha.
        final Button go=new Button(host); go.setText(can?"🏳  تأسيس القرية":"\u0623\u0643\u0645\u0644 \u0627\u0644\u0634\u0631\u0648\u0637 \u0623\u0648\u0644\u064b\u0627"); RoyalUi.green(go); go.setEnabled(can); go.setAlpha(can?1f:.48f);
        Button cancel=new Button(host); cancel.setText("إلغاء"); RoyalUi.button(cancel);
        // Both buttons share one weighted LayoutParams, so they split the row evenly.
        LinearLayout.LayoutParams bp=new LinearLayout.LayoutParams(0,dp(host,52),1); bp.setMargins(dp(host,3),dp(host,10),dp(host,3),0); row.addView(go,bp); row.addView(cancel,bp); root.addView(row);
        ScrollView scroll=new ScrollView(host); scroll.setFillViewport(true); scroll.setClipToPadding(false); scroll.addView(root);
        final AlertDialog d=new LocalizedAlertDialogBuilder(host).setView(scroll).create(); cancel.setOnClickListener(new DialogClickListener(d,3));
        // Applies the same 2–32 length rule as renaming. The button is disabled before found() to
        // block a second tap, and the card closes right after the request. The result is reported
        // by toast.
        go.setOnClickListener(v->{String n=bj0.n(name); if(n.length()<2||n.length()>32){toast(host,"اسم القرية من حرفين إلى 32 حرفًا");return;} go.setEnabled(false);go.setText("جارٍ التحقق والتأسيس…");found(host,x,y,n);d.dismiss();});
        d.setOnShowListener(new DialogShowListener3(d, host, name, 3)); d.show();
    }
    private static void dismissExpansionCard(AlertDialog dialog,View button){dialog.dismiss();}
    private static void prepareExpansionCard(AlertDialog dialog,Activity host,EditText name,DialogInterface ignored){
        // Sizes the dialog to 94% × 86% of the screen, so 1080×2400 gives 1015×2064. ADJUST_RESIZE
        // lets the keyboard shrink the dialog instead of covering it. Clearing focus stops the
        // name field from holding focus on open.
        RoyalDialog.applyShown(dialog); Window w=dialog.getWindow(); if(w!=null){w.setLayout((int)(host.getResources().getDisplayMetrics().widthPixels*.94f),(int)(host.getResources().getDisplayMetrics().heightPixels*.86f));w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);} name.clearFocus();
    }

    private static void found(final Activity host,int x,int y,String name){
        // Inside WorldPvpActivity, the activity's own foundVillage does the work. Other hosts send
        // the found call directly.
        if(host instanceof WorldPvpActivity){WorldPvpActivity.foundVillage((WorldPvpActivity)host,x,y,name);return;}
        toast(host,"جاري إنشاء القرية…"); try{JSONObject p=new JSONObject();p.put("x",x);p.put("y",y);p.put("name",name);GameExpansionManager.call("found",p,new MultiTypeCallback(host,8,name));}catch(Exception e){toast(host,"تعذر إنشاء القرية");}
    }

    /**
     * Codes are matched by substring, in this order, and the first match wins. A code such as
     * "ERR_VILLAGE_LIMIT_X" still maps to the limit message. A null code and an unknown code get
     * different generic texts.
     */
    private static String expansionError(String c){
        if(c==null)return"تعذر إنشاء القرية"; if(c.contains("LOCATION_OCCUPIED"))return"هذا المكان محجوز"; if(c.contains("WORLD_KINGDOM_RESERVED"))return"ابتعد عن مملكة العالم"; if(c.contains("LOCATION_TOO_CLOSE"))return"\u0627\u062e\u062a\u0631 \u0645\u0643\u0627\u0646\u064b\u0627 \u0623\u0628\u0639\u062f \u0639\u0646 \u0627\u0644\u0642\u0631\u0649 \u0627\u0644\u0623\u062e\u0631\u0649"; if(c.contains("PALACE_LEVEL_REQUIRED"))return"مستوى القصر غير كافٍ"; if(c.contains("INSUFFICIENT_RESOURCES"))return"الموارد غير كافية"; if(c.contains("VILLAGE_LIMIT"))return"وصلت للحد الأقصى من القرى"; return"تعذر إنشاء القرية الآن";
    }

    /**
     * Values of one million or more get one decimal and M. Exact thousands get a whole K, so 2000
     * becomes "2K", and other thousands get one decimal, so 2500 becomes "2.5K". Smaller and
     * negative values are printed as they are.
     */
    private static String formatN(long n){ if(n>=1_000_000) return String.format(Locale.US,"%.1fM",n/1_000_000.0); if(n>=1_000) return n%1_000==0?(n/1_000)+"K":String.format(Locale.US,"%.1fK",n/1_000.0); return String.valueOf(n); }
    /**
     * The lines come in a fixed order: limit, palace, resources, location. The coordinate
     * parameter receives coordinateOk from the card. The three location lines are mutually
     * exclusive, with invalid coordinates checked first.
     */
    private static String blockedText(JSONObject r,boolean palace,boolean resources,boolean limit,boolean coordinate,boolean distance,boolean kingdom){
        StringBuilder b=new StringBuilder("المطلوب قبل التأسيس:");
        if(!limit)b.append("\n• لا يمكن إنشاء قرية إضافية بعد الحد الأقصى.");
        if(!palace)b.append("\n• ارفع القصر إلى المستوى ").append(r.optInt("requiredPalace")).append(".");
        // Only resources with a positive missing amount are listed. When none are, the line ends
        // without a colon.
        if(!resources){JSONObject miss=r.optJSONObject("missing");b.append("\n• أكمل الموارد الناقصة");if(miss!=null){java.util.ArrayList<String>parts=new java.util.ArrayList<>();if(miss.optLong("food")>0)parts.add("قمح "+formatN(miss.optLong("food")));if(miss.optLong("wood")>0)parts.add("خشب "+formatN(miss.optLong("wood")));if(miss.optLong("stone")>0)parts.add("حجر "+formatN(miss.optLong("stone")));if(miss.optLong("iron")>0)parts.add("حديد "+formatN(miss.optLong("iron")));if(!parts.isEmpty())b.append(": ").append(TextUtils.join(" • ",parts));}b.append(".");}
        if(!coordinate)b.append("\n• اختر إحداثيات صالحة.");
        else if(!kingdom)b.append("\n• ابتعد عن مملكة العالم ").append(r.optInt("worldKingdomDistance",30)).append(" خانة.");
        else if(!distance)b.append("\n• ابتعد عن أقرب قرية ").append(r.optInt("minVillageDistance",18)).append(" خانة.");
        return b.toString();
    }

    // ──── Visual helpers ────
    private static LinearLayout requirementRow(Activity host,String icon,String title,boolean ok,String value,String hint){
        // Each row has three stacked lines: a marked title, the value and a hint. Both the card
        // tint and the text colours follow ok.
        LinearLayout row=new LinearLayout(host);row.setOrientation(LinearLayout.VERTICAL);row.setPadding(dp(host,11),dp(host,8),dp(host,11),dp(host,8));applyCard(row,host,ok);
        TextView t=text(host,(ok?"✓  ":"✗  ")+icon+"  "+title,14,ok?0xFF9AF0AF:0xFFFFB0A8);t.setTypeface(Typeface.DEFAULT,Typeface.BOLD);t.setGravity(Gravity.START);row.addView(t);
        TextView v=text(host,value,13,0xFFFFFFFF);v.setGravity(Gravity.START);row.addView(v);
        TextView h=text(host,hint,11.5f,ok?0xFFB9D8C0:0xFFFFC8C2);h.setGravity(Gravity.START);row.addView(h);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,-2);lp.setMargins(0,0,0,dp(host,6));row.setLayoutParams(lp);return row;
    }
    private static LinearLayout resourceRow(Activity host,String icon,String name,long have,long need,long missing){
        // ok depends only on the missing amount being zero or less. have is never compared with
        // need here.
        boolean ok=missing<=0;LinearLayout row=new LinearLayout(host);row.setOrientation(LinearLayout.HORIZONTAL);row.setGravity(Gravity.CENTER_VERTICAL);row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        row.setPadding(dp(host,10),dp(host,7),dp(host,10),dp(host,7));applyCard(row,host,ok);
        TextView n=text(host,(ok?"✓ ":"✗ ")+icon+" "+name,13.5f,ok?0xFF9AF0AF:0xFFFFB0A8);n.setTypeface(Typeface.DEFAULT,Typeface.BOLD);n.setGravity(Gravity.START);
        row.addView(n,new LinearLayout.LayoutParams(0,dp(host,34),.4f));
        // The label and the figures split the row 40/60. The shortfall is shown only when missing
        // is positive.
        TextView v=text(host,formatN(have)+" / "+formatN(need)+(ok?"":"  • ناقص "+formatN(missing)),12.5f,0xFFFFFFFF);v.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);row.addView(v,new LinearLayout.LayoutParams(0,dp(host,34),.6f));
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,dp(host,48));lp.setMargins(0,0,0,dp(host,5));row.setLayoutParams(lp);return row;
    }
    private static TextView sectionLabel(Activity host,String text){TextView t=text(host,text,14.5f,0xFFFFD36B);t.setTypeface(Typeface.DEFAULT,Typeface.BOLD);t.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);t.setPadding(dp(host,4),dp(host,8),dp(host,4),dp(host,4));return t;}
    private static TextView chip(Activity host,String text,boolean ok){TextView t=text(host,text,13,0xFFFFFFFF);t.setTypeface(Typeface.DEFAULT,Typeface.BOLD);t.setGravity(Gravity.CENTER);applyCard(t,host,ok);return t;}
    /**
     * Style index 0 marks OK and 2 marks a failed check. It is applied to both the WarTheme
     * background and RemoteStyleLayout.
     */
    private static void applyCard(View v,Activity host,boolean ok){v.setBackground(WarTheme.block(host, ok ? 0 : 2));RemoteStyleLayout.applyBlock(v, ok ? 0 : 2);}
    private static Drawable statusBg(Activity host,boolean ok){ return WarTheme.block(host, ok ? 0 : 2); }
    private static Drawable panel(Activity host){ return WarTheme.block(host, 0); }
    private static Drawable cardBg(Activity host,boolean ok){ return WarTheme.block(host, ok ? 0 : 2); }
    /**
     * Dark fill with a 1dp gold border and 12dp corners, shared by the rename and expansion name
     * fields.
     */
    private static GradientDrawable input(Activity host){GradientDrawable g=new GradientDrawable();g.setColor(0xF0102031);g.setStroke(dp(host,1),0xFFFFC857);g.setCornerRadius(dp(host,12));return g;}

    /**
     * Reads WorldPvpActivity's private map field. A missing field or a value of another type gives
     * null, and attach then does nothing.
     */
    private static InteractiveWorldMapView map(Activity host){try{Field f=WorldPvpActivity.class.getDeclaredField("map");f.setAccessible(true);Object o=f.get(host);return o instanceof InteractiveWorldMapView?(InteractiveWorldMapView)o:null;}catch(Throwable t){return null;}}
    /**
     * Rounds to the nearest pixel and never returns less than 1. 8dp at density 2.625 is 21, and
     * 0.2dp at density 1 becomes 1.
     */
    private static int dp(Context c,float v){return Math.max(1,(int)(v*c.getResources().getDisplayMetrics().density+.5f));}
    private static String mark(boolean ok){return ok ? "✓" : "✗";}
    /**
     * Centres text by default. Callers that need other alignment set gravity again afterwards.
     */
    private static TextView text(Activity h,String s,float size,int c){TextView t=new TextView(h);t.setText(s);t.setTextSize(size);t.setTextColor(c);t.setGravity(Gravity.CENTER);return t;}
    /**
     * Every message in this class goes through GameToast as a short toast.
     */
    private static void toast(Activity h,String s){GameToast.makeText(h,s,Toast.LENGTH_SHORT).show();}
}
