/*
 * Applies server-defined overrides to the views of a running activity. apply reads
 * "uiElementOverrides" from the ServerUiConfig snapshot and walks the content tree into Node
 * entries, each with a slash-separated index path. It then runs the "*" rule list before the list
 * keyed by the activity's simple class name, so screen-specific rules act after the global ones. A
 * rule whose selector is "@screen" changes the window and content root. Every other rule goes to
 * each node it matches, setting visibility, layout, text, image properties and click routing.
 * Exceptions are caught and ignored in apply, applyRule, applyScreen and route, so a failing rule
 * can leave a view only partly updated.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RemoteUiController {
    /**
     * Pairs a view with its index path from the content root: "0/2/1" is the second child of the
     * content's third child.
     */
    public static final class Node {
        final View view; final String path;
        public Node(View view,String path){this.view=view;this.path=path;}
    }

    private RemoteUiController() {}

    public static void apply(Activity activity) {
        // Finishing or destroyed activities are skipped so the views of a dead screen are never
        // touched.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        try {
            // The master switch defaults to enabled when the setting is absent.
            if (!ServerUiConfig.getBooleanSetting(activity, "remoteUiControlEnabled", true)) return;
            JSONObject root = ServerUiConfig.snapshot(activity).optJSONObject("uiElementOverrides");
            if (root == null) return;
            View content = activity.findViewById(android.R.id.content); if (content == null) return;
            // Nodes are gathered once before any rule runs, so views that rules add or remove are
            // not seen again during this call.
            ArrayList<Node> nodes = new ArrayList<>(); collect(content, "0", nodes);
            applyList(activity, content, nodes, root.optJSONArray("*"));
            applyList(activity, content, nodes, root.optJSONArray(activity.getClass().getSimpleName()));
        } catch (Throwable ignored) {}
    }

    private static void applyList(Activity a, View content, ArrayList<Node> nodes, JSONArray rules) {
        if (rules == null) return;
        for (int i = 0; i < rules.length(); i++) {
            // Rules are active unless they say otherwise; entries that are not objects, or that
            // have a blank selector, are skipped.
            JSONObject r = rules.optJSONObject(i); if (r == null || !r.optBoolean("active", true)) continue;
            String selector = r.optString("selector", "").trim(); if (selector.isEmpty()) continue;
            if ("@screen".equals(selector)) { applyScreen(a, content, r); continue; }
            // A selector can match many nodes; each match receives the rule, in tree order.
            for (Node n : nodes) if (matches(n, selector)) applyRule(a, n.view, r);
        }
    }

    private static void applyRule(Activity a, View v, JSONObject r) {
        try {
            String vis = r.optString("visibility", "");
            // Visibility strings other than the three recognised ones leave the visibility
            // unchanged.
            if ("gone".equals(vis)) v.setVisibility(View.GONE); else if ("invisible".equals(vis)) v.setVisibility(View.INVISIBLE); else if ("visible".equals(vis)) v.setVisibility(View.VISIBLE);
            if (r.has("enabled")) v.setEnabled(r.optBoolean("enabled"));
            if (r.has("clickable")) v.setClickable(r.optBoolean("clickable"));
            // Alpha clamps to 0..1 and scales to .05..5; rotation has no limit.
            if (r.has("alpha")) v.setAlpha(clamp((float)r.optDouble("alpha",1),0,1));
            if (r.has("rotation")) v.setRotation((float)r.optDouble("rotation",0));
            if (r.has("scaleX")) v.setScaleX(clamp((float)r.optDouble("scaleX",1),.05f,5));
            if (r.has("scaleY")) v.setScaleY(clamp((float)r.optDouble("scaleY",1),.05f,5));
            // Offsets are in dp and rounded to pixels: 4dp at density 2.75 gives 11px.
            if (r.has("translationXDp")) v.setTranslationX(Math.round((float)r.optDouble("translationXDp",0)*v.getResources().getDisplayMetrics().density));
            if (r.has("translationYDp")) v.setTranslationY(Math.round((float)r.optDouble("translationYDp",0)*v.getResources().getDisplayMetrics().density));
            // An unparseable colour turns the background transparent.
            if (r.has("backgroundColor")) v.setBackgroundColor(color(r.optString("backgroundColor"),Color.TRANSPARENT));
            if (r.has("backgroundAssetKey")) RemoteStyleAssets.applyNamedBackground(v, r.optString("backgroundAssetKey"));
            if (r.has("contentDescription")) v.setContentDescription(r.optString("contentDescription",""));
            // Layout keys are tried on every view. Text keys apply only to TextViews, which
            // include Buttons, and image keys only to ImageViews.
            applyLayout(v,r); if (v instanceof TextView) applyText((TextView)v,r); if (v instanceof ImageView) applyImage((ImageView)v,r);
            // The action replaces any existing click listener, and the route is resolved when the
            // view is clicked.
            String action=r.optString("action","").trim(); if(!action.isEmpty()) v.setOnClickListener(clicked -> route(a, action));
        } catch (Throwable ignored) {}
    }

    private static void applyScreen(Activity a, View content, JSONObject r) {
        try {
            // Disabling a screen shows a toast, starts the optional fallback and finishes the
            // activity. The launch and login activities are exempt, and the other screen keys are
            // ignored when this branch runs.
            if (r.has("screenEnabled") && !r.optBoolean("screenEnabled", true) && !(a instanceof LaunchActivity) && !(a instanceof LoginActivity)) {
                String msg = r.optString("screenDisabledMessage", "هذه الصفحة متوقفة مؤقتًا من إدارة السيرفر.");
                String fallback = r.optString("screenFallbackAction", "").trim();
                try { GameToast.makeText(a, msg, Toast.LENGTH_LONG).show(); } catch (Throwable ignored) {}
                if (!fallback.isEmpty()) route(a, fallback);
                a.finish(); return;
            }
            if (r.has("screenBackgroundColor")) content.setBackgroundColor(color(r.optString("screenBackgroundColor"), Color.TRANSPARENT));
            if (r.has("screenBackgroundAssetKey")) RemoteStyleAssets.applyNamedBackground(content, r.optString("screenBackgroundAssetKey"));
            if (r.has("statusBarColor")) a.getWindow().setStatusBarColor(color(r.optString("statusBarColor"), Color.TRANSPARENT));
            if (r.has("navigationBarColor")) a.getWindow().setNavigationBarColor(color(r.optString("navigationBarColor"), Color.TRANSPARENT));
            if (r.has("keepScreenOn")) { if (r.optBoolean("keepScreenOn")) a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); else a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }
            String orientation = r.optString("orientation", "");
            // "sensor" maps to SCREEN_ORIENTATION_UNSPECIFIED; any other value leaves the
            // orientation alone.
            if ("portrait".equals(orientation)) a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else if ("landscape".equals(orientation)) a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else if ("sensor".equals(orientation)) a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } catch (Throwable ignored) {}
    }

    private static void applyLayout(View v, JSONObject r) {
        ViewGroup.LayoutParams lp=v.getLayoutParams();
        if(lp!=null){
            // See size: -1 gives MATCH_PARENT, -2 gives WRAP_CONTENT, other negatives keep the
            // current value, and everything else is treated as dp.
            if(r.has("widthDp")) lp.width=size(v,r.optDouble("widthDp",-1),lp.width);
            if(r.has("heightDp")) lp.height=size(v,r.optDouble("heightDp",-1),lp.height);
            if(lp instanceof ViewGroup.MarginLayoutParams){
                ViewGroup.MarginLayoutParams m=(ViewGroup.MarginLayoutParams)lp;
                // marginDp sets all four sides first, then per-side keys override it. For example,
                // marginDp 8 with marginTopDp 0 gives 8,0,8,8 dp.
                if(r.has("marginDp")){int p=dp(v,(float)r.optDouble("marginDp",0));m.setMargins(p,p,p,p);}
                m.setMargins(r.has("marginLeftDp")?dp(v,(float)r.optDouble("marginLeftDp",0)):m.leftMargin,r.has("marginTopDp")?dp(v,(float)r.optDouble("marginTopDp",0)):m.topMargin,r.has("marginRightDp")?dp(v,(float)r.optDouble("marginRightDp",0)):m.rightMargin,r.has("marginBottomDp")?dp(v,(float)r.optDouble("marginBottomDp",0)):m.bottomMargin);
            }
            v.setLayoutParams(lp);
        }
        // Padding follows the same order, starting from the current padding instead of the
        // margins.
        int l=v.getPaddingLeft(),t=v.getPaddingTop(),rr=v.getPaddingRight(),b=v.getPaddingBottom();
        if(r.has("paddingDp")){int p=dp(v,(float)r.optDouble("paddingDp",0));l=t=rr=b=p;}
        v.setPadding(r.has("paddingLeftDp")?dp(v,(float)r.optDouble("paddingLeftDp",0)):l,r.has("paddingTopDp")?dp(v,(float)r.optDouble("paddingTopDp",0)):t,r.has("paddingRightDp")?dp(v,(float)r.optDouble("paddingRightDp",0)):rr,r.has("paddingBottomDp")?dp(v,(float)r.optDouble("paddingBottomDp",0)):b);
        if(r.has("minWidthDp")) v.setMinimumWidth(dp(v,(float)r.optDouble("minWidthDp",0)));
        if(r.has("minHeightDp")) v.setMinimumHeight(dp(v,(float)r.optDouble("minHeightDp",0)));
    }
    private static void applyText(TextView t,JSONObject r){
        if(r.has("text")) t.setText(r.optString("text",""));
        if(r.has("textSizeSp")) t.setTextSize((float)r.optDouble("textSizeSp",t.getTextSize()));
        if(r.has("textColor")) t.setTextColor(color(r.optString("textColor"),t.getCurrentTextColor()));
        // Bold true keeps the current typeface and adds the bold style; false derives a NORMAL
        // variant of the current typeface.
        if(r.has("bold")) { if(r.optBoolean("bold")) t.setTypeface(t.getTypeface(),Typeface.BOLD); else t.setTypeface(Typeface.create(t.getTypeface(),Typeface.NORMAL)); }
        // maxLines is never below 1.
        if(r.has("maxLines")) t.setMaxLines(Math.max(1,r.optInt("maxLines",1)));
        if(r.has("singleLine")) t.setSingleLine(r.optBoolean("singleLine"));
        // An unrecognised gravity string keeps the current gravity.
        if(r.has("gravity")) t.setGravity(gravity(r.optString("gravity","center"),t.getGravity()));
        if(r.has("allCaps") && t instanceof Button) ((Button)t).setAllCaps(r.optBoolean("allCaps"));
    }
    private static void applyImage(ImageView iv,JSONObject r){
        if(r.has("assetKey")) RemoteStyleAssets.applyNamed(iv,r.optString("assetKey",""));
        // An unparseable tint falls back to a white colour filter.
        if(r.has("tintColor")) iv.setColorFilter(color(r.optString("tintColor"),Color.WHITE));
        String st=r.optString("imageScaleType","");
        if ("centerCrop".equalsIgnoreCase(st)) iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        else if ("fitCenter".equalsIgnoreCase(st)) iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        else if ("centerInside".equalsIgnoreCase(st)) iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        else if ("fitXY".equalsIgnoreCase(st)) iv.setScaleType(ImageView.ScaleType.FIT_XY);
    }
    /**
     * Pre-order traversal: a parent's Node precedes all of its descendants' Nodes.
     */
    private static void collect(View v,String path,ArrayList<Node> out){out.add(new Node(v,path)); if(v instanceof ViewGroup){ViewGroup g=(ViewGroup)v;for(int i=0;i<g.getChildCount();i++)collect(g.getChildAt(i),path+"/"+i,out);}}
    private static boolean matches(Node n,String raw){
        View v=n.view; if("*".equals(raw)) return true;
        // Selectors take the form "type:value" with a lower-cased type; without a colon, the whole
        // string must equal a TextView's text. For example, "id:btn_ok" compares resource entry
        // names.
        int i=raw.indexOf(':'); String type=i<0?"text":raw.substring(0,i).toLowerCase(Locale.ROOT); String expected=i<0?raw:raw.substring(i+1);
        if("path".equals(type)) return expected.equals(n.path);
        if("class".equals(type)) return v.getClass().getSimpleName().equalsIgnoreCase(expected) || v.getClass().getName().equals(expected);
        // When the resource lookup fails, such as for a view without an id, the selector does not
        // match.
        if("id".equals(type)) { try{return expected.equals(v.getResources().getResourceEntryName(v.getId()));}catch(Throwable x){return false;} }
        if("tag".equals(type)) { Object t=v.getTag(); return t!=null && expected.equals(String.valueOf(t)); }
        if("asset".equals(type)) { Object t=v.getTag(R.id.tag_remote_asset_key); return t!=null && expected.equals(String.valueOf(t)); }
        if("desc".equals(type)) { CharSequence d=v.getContentDescription(); return d!=null && expected.equals(d.toString()); }
        // "contains" and "text" match only TextViews; any unknown type returns false.
        if(v instanceof TextView){String text=String.valueOf(((TextView)v).getText());return "contains".equals(type)?text.contains(expected):"text".equals(type)&&text.equals(expected);}
        return false;
    }
    static void routeAction(Activity a,String action,View v){ route(a,action); }
    private static void route(Activity a,String action){
        try{
            // "back" triggers onBackPressed, while action names with no mapping start nothing.
            if("back".equals(action)){a.onBackPressed();return;} Class<?> target=null;
            if("map".equals(action)) target=WorldPvpActivity.class; else if("army".equals(action)) target=ArmyActivity.class; else if("city".equals(action)) target=ModularCityActivity.class;
            else if("farm".equals(action)) target=FarmActivity.class; else if("stats".equals(action)) target=PlayerStatisticsActivity.class; else if("market".equals(action)) target=MarketActivity.class;
            else if("messages".equals(action)) target=PrivateInboxActivity.class; else if("alliance".equals(action)) target=AllianceActivity.class; else if("gold".equals(action)) target=GoldStoreActivity.class;
            else if("settings".equals(action)) target=SoundSettingsActivity.class; else if("account".equals(action)) target=AccountSettingsActivity.class; else if("reports".equals(action)) target=ReportsActivity.class;
            else if("rally".equals(action)) target=RallyPointActivity.class; else if("world-kingdom".equals(action)) target=WorldKingdomActivity.class;
            if(target!=null) a.startActivity(new Intent(a,target));
        }catch(Throwable ignored){}
    }
    /**
     * start and end also centre vertically, and top and bottom also centre horizontally; unknown
     * values return the fallback.
     */
    private static int gravity(String v,int fallback){v=v==null?"":v.toLowerCase(Locale.ROOT);if("center".equals(v))return Gravity.CENTER;if("start".equals(v))return Gravity.START|Gravity.CENTER_VERTICAL;if("end".equals(v))return Gravity.END|Gravity.CENTER_VERTICAL;if("top".equals(v))return Gravity.TOP|Gravity.CENTER_HORIZONTAL;if("bottom".equals(v))return Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;return fallback;}
    private static int color(String v,int fallback){try{return Color.parseColor(v);}catch(Throwable x){return fallback;}}
    /**
     * Negative dp values become 0 pixels, so margins and padding set here cannot be negative.
     */
    private static int dp(View v,float dp){return Math.max(0,Math.round(dp*v.getResources().getDisplayMetrics().density));}
    /**
     * Only exact -1 and -2 act as special size codes.
     */
    private static int size(View v,double dp,int current){if(dp==-1)return ViewGroup.LayoutParams.MATCH_PARENT;if(dp==-2)return ViewGroup.LayoutParams.WRAP_CONTENT;if(dp<0)return current;return dp(v,(float)dp);}
    private static float clamp(float x,float a,float b){return Math.max(a,Math.min(b,x));}
}
