/*
 * Shows a screen where the player picks one of three tribes and then records that choice on the
 * server. onCreate builds the whole view tree in code and fills the card and arrow arrays; render
 * then restyles the cards and the detail panel for the current selection. The confirm path starts
 * in syncChosenKingdom, which posts a set_tribe_once request. On a reply, TribeChoiceCallback
 * stores the kingdom the server returned in preferences, then runs a server sync before the city
 * screen opens. Every UI change from a reply is posted through runOnUiThread.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class KingdomSelectActivity extends Activity {
    /**
     * Index of the highlighted tribe, from 0 to 2. It starts at 1 so the middle card is already
     * selected when the screen first appears.
     */
    private int selected = 1;
    /**
     * Parallel arrays indexed by card position, in the order of their setting keys: 0 west, 1
     * east, 2 the third tribe. All three must keep the same order as art and artKey.
     */
    private String[] names, description, specialty;
    private int[] art;
    /**
     * Setting keys for remote images. Each pairs with the art drawable at the same index, which
     * serves as the fallback.
     */
    private String[] artKey;
    /**
     * Filled during the onCreate loop. render reads every slot, so it must not run before that
     * loop has finished.
     */
    private final LinearLayout[] cards = new LinearLayout[3];
    private final TextView[] arrows = new TextView[3];
    private ImageView detailArt; private TextView detailTitle, detailBody;
    private static final int GOLD = 0xFFFFD36B, GOLD_DARK = 0xFF9C6D22;

    @Override public void onCreate(Bundle b){ super.onCreate(b);
        names=new String[]{ServerUiConfig.s(this,"tribeWestName","قبيلة الغرب"),ServerUiConfig.s(this,"tribeEastName","قبيلة الشرق"),ServerUiConfig.s(this,"tribeArabName","القبيلة العربية")};
        specialty=new String[]{ServerUiConfig.s(this,"tribeWestSpecialty","الدفاع المنظم"),ServerUiConfig.s(this,"tribeEastSpecialty","الحصار الثقيل"),ServerUiConfig.s(this,"tribeArabSpecialty","قوة الفرسان")};
        description=new String[]{ServerUiConfig.s(this,"tribeWestDescription","دفاع منظم ومشاة ورماة أقوى قليلًا. زمن الهجوم والعودة ثابت مثل باقي القبائل."),ServerUiConfig.s(this,"tribeEastDescription","حصار ثقيل ومنجنيق أقوى قليلًا. زمن الهجوم والعودة ثابت مثل باقي القبائل."),ServerUiConfig.s(this,"tribeArabDescription","فرسان الصحراء أقوى قليلًا وجيش متوازن. زمن الهجوم والعودة ثابت مثل باقي القبائل.")};
        art=new int[]{R.drawable.army_infantry_3d_v2,R.drawable.army_archer_3d_v2,R.drawable.army_cavalry_3d_v2};
        artKey=new String[]{"tribeWestInfantryImageUrl","tribeEastInfantryImageUrl","tribeArabCavalryImageUrl"};
        // A size of -1 is MATCH_PARENT. The background image fills the whole frame and is cropped
        // rather than stretched.
        FrameLayout root=new FrameLayout(this); ImageView bg=new ImageView(this); RemoteStyleAssets.apply(bg, R.drawable.bg_molook_world); bg.setScaleType(ImageView.ScaleType.CENTER_CROP); root.addView(bg,new FrameLayout.LayoutParams(-1,-1));
        // A translucent dark layer with alpha 0xA0, roughly 63%, sits between the background and
        // the content so the text stays readable.
        View dim=new View(this); dim.setBackgroundColor(0xA005080D); root.addView(dim,new FrameLayout.LayoutParams(-1,-1));
        ScrollView scroll=new ScrollView(this); scroll.setFillViewport(true);
        LinearLayout col=new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL); col.setGravity(Gravity.CENTER_HORIZONTAL); col.setPadding(dp(10),dp(18),dp(10),dp(26));
        Typeface boldT=Typeface.DEFAULT;
        TextView subtitle=label("ملوك العالم",26,GOLD); subtitle.setTypeface(boldT,Typeface.BOLD); subtitle.setBackground(panel(0xDD120E0B,0xFF9C6D22,18,1)); LinearLayout.LayoutParams sp=new LinearLayout.LayoutParams(-1,dp(58)); sp.setMargins(dp(28),0,dp(28),dp(10)); col.addView(subtitle,sp);
        TextView title=label("اختر قبيلتك",29,GOLD); title.setTypeface(boldT,Typeface.BOLD); title.setBackground(panel(0xF01A120D,GOLD,18,2)); LinearLayout.LayoutParams tp=new LinearLayout.LayoutParams(-1,dp(68)); tp.setMargins(dp(4),0,dp(4),dp(6)); col.addView(title,tp);
        TextView hint=label("ثلاث قبائل عظيمة .. اختر ما يناسب أسلوب لعبك",12.5f,0xFFFFEBC2); hint.setBackground(panel(0xB415100D,0x9978552D,12,1)); LinearLayout.LayoutParams hp=new LinearLayout.LayoutParams(-1,dp(46)); hp.setMargins(dp(10),0,dp(10),dp(7)); col.addView(hint,hp);
        // With a weight sum of 3 and weight 1 on each column, the three columns share the width
        // equally.
        LinearLayout slider=new LinearLayout(this); slider.setOrientation(LinearLayout.HORIZONTAL); slider.setGravity(Gravity.CENTER); slider.setWeightSum(3);
        // The loop variable is copied into index so each click listener gets its own card
        // number.
        for(int i=0;i<3;i++){ final int index=i; LinearLayout column=new LinearLayout(this); column.setOrientation(LinearLayout.VERTICAL); column.setGravity(Gravity.CENTER_HORIZONTAL); TextView arrow=label("▼",22,GOLD); arrow.setTypeface(boldT,Typeface.BOLD); arrows[i]=arrow; column.addView(arrow,new LinearLayout.LayoutParams(-1,dp(30)));
            // The card is 198dp tall, which fits a 118dp image, two 34dp text rows and 6dp of
            // vertical padding (192dp).
            LinearLayout card=new LinearLayout(this); cards[i]=card; card.setOrientation(LinearLayout.VERTICAL); card.setGravity(Gravity.CENTER_HORIZONTAL); card.setPadding(dp(3),dp(2),dp(3),dp(4)); card.setClickable(true); card.setFocusable(true); card.setOnClickListener(new IndexedClickListener(index, 1, this)); ImageView img=new ImageView(this); RemoteStyleAssets.applySetting(img, artKey[i], art[i]); img.setScaleType(ImageView.ScaleType.FIT_CENTER); img.setAdjustViewBounds(true); img.setPadding(dp(1),0,dp(1),0); card.addView(img,new LinearLayout.LayoutParams(-1,dp(118)));
            TextView n=label(names[i],14,GOLD); n.setTypeface(boldT,Typeface.BOLD); n.setMaxLines(2); n.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL); n.setPadding(dp(2),0,dp(2),0); card.addView(n,new LinearLayout.LayoutParams(-1,dp(34)));
            TextView sub=label(specialty[i],10.5f,0xFFFFFFFF); sub.setMaxLines(2); sub.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP); sub.setPadding(dp(2),0,dp(2),0); card.addView(sub,new LinearLayout.LayoutParams(-1,dp(34)));
            // The column is 230dp tall, which holds the 30dp arrow above the 198dp card.
            LinearLayout.LayoutParams cp=new LinearLayout.LayoutParams(-1,dp(198)); cp.setMargins(dp(2),0,dp(2),0); column.addView(card,cp); LinearLayout.LayoutParams slp=new LinearLayout.LayoutParams(0,dp(230),1); slp.setMargins(dp(2),0,dp(2),0); slider.addView(column,slp); }
        LinearLayout.LayoutParams sliderP=new LinearLayout.LayoutParams(-1,dp(230)); sliderP.setMargins(0,dp(2),0,dp(8)); col.addView(slider,sliderP);
        LinearLayout detail=new LinearLayout(this); detail.setOrientation(LinearLayout.HORIZONTAL); detail.setGravity(Gravity.CENTER_VERTICAL); detail.setPadding(dp(10),dp(10),dp(10),dp(10)); detail.setBackground(panel(0xEE17120F,0xFF9C6D22,16,1));
        detailArt=new ImageView(this); detailArt.setScaleType(ImageView.ScaleType.FIT_CENTER); detailArt.setAdjustViewBounds(true); detailArt.setPadding(dp(3),dp(2),dp(3),dp(2)); detailArt.setBackground(panel(0xBB0E1218,0xFF9C6D22,12,1)); LinearLayout.LayoutParams dap=new LinearLayout.LayoutParams(dp(96),dp(108)); dap.setMargins(0,0,dp(10),0); detail.addView(detailArt,dap);
        // The title and body are right-aligned to suit the right-to-left text they display. Both
        // start empty and are filled by render.
        LinearLayout dc=new LinearLayout(this); dc.setOrientation(LinearLayout.VERTICAL); dc.setGravity(Gravity.CENTER_VERTICAL); detailTitle=label("",20,GOLD); detailTitle.setTypeface(boldT,Typeface.BOLD); detailTitle.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL); dc.addView(detailTitle,new LinearLayout.LayoutParams(-1,dp(40))); dc.addView(label("◆",10,0xFFD8A84A),new LinearLayout.LayoutParams(-1,dp(18))); detailBody=label("",12.5f,0xFFFFF4DE); detailBody.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL); detailBody.setLineSpacing(dp(1),1.08f); dc.addView(detailBody,new LinearLayout.LayoutParams(-1,dp(72))); detail.addView(dc,new LinearLayout.LayoutParams(0,-2,1));
        // This local variable is named dp. It does not clash with the dp(...) method calls on the
        // same line, because Java keeps variable and method names apart.
        LinearLayout.LayoutParams dp=new LinearLayout.LayoutParams(-1,dp(132)); dp.setMargins(dp(3),0,dp(3),dp(14)); col.addView(detail,dp);
        Button start=new Button(this); start.setAllCaps(false); start.setText("اختيار القبيلة"); start.setTextSize(19); start.setTextColor(0xFF2A1708); start.setTypeface(boldT,Typeface.BOLD); start.setBackground(panel(0xFFFFC24D,0xFFFFE7A6,18,2)); start.setOnClickListener(new KingdomSelectClickListener(this, 0)); LinearLayout.LayoutParams bp=new LinearLayout.LayoutParams(-1,dp(62)); bp.setMargins(dp(18),0,dp(18),dp(9)); col.addView(start,bp);
        Button back=new Button(this); back.setAllCaps(false); back.setText("رجوع"); back.setTextSize(16); back.setTextColor(0xFFFFE9BC); back.setBackground(panel(0xE51A1715,0xFF8D7042,16,1)); back.setOnClickListener(new KingdomSelectClickListener(this, 1)); col.addView(back,new LinearLayout.LayoutParams(dp(185),dp(50)));
        // render runs last, once detailTitle, detailBody, detailArt and all cards exist. It is
        // what puts the first selection's text into the detail panel.
        scroll.addView(col,new FrameLayout.LayoutParams(-1,-2)); root.addView(scroll,new FrameLayout.LayoutParams(-1,-1)); setContentView(root); render();
    }
    /**
     * Every selection change goes through here, so the highlight and the detail panel never drift
     * out of step.
     */
    private void choose(int i){ selected=i; render(); }
    /**
     * These static entry points take the activity as an explicit argument and forward to its
     * private methods. The View argument is not read.
     */
    static void onKingdomClicked(KingdomSelectActivity a, int i, View v){ a.choose(i); }
    static void onStartClicked(KingdomSelectActivity a, View v){ a.startGame(); }
    static void onBackClicked(KingdomSelectActivity a, View v){ a.finish(); }
    /**
     * The active card gets a gold 3dp stroke, 8dp elevation and a 2.5% scale-up; the others get a
     * 1dp brown stroke. Arrows are hidden with INVISIBLE rather than GONE, so every column keeps
     * its 30dp arrow slot and the cards do not shift.
     */
    private void render(){ for(int i=0;i<3;i++){boolean active=i==selected; cards[i].setBackground(panel(active?0xF0382918:0xE71A1715,active?GOLD:0xFF76582F,14,active?3:1)); cards[i].setElevation(dp(active?8:2)); cards[i].setScaleX(active?1.025f:1f); cards[i].setScaleY(active?1.025f:1f); cards[i].setSelected(active); arrows[i].setVisibility(active?View.VISIBLE:View.INVISIBLE);} detailTitle.setText(names[selected]+" — "+specialty[selected]); detailBody.setText(description[selected]); RemoteStyleAssets.applySetting(detailArt, artKey[selected], art[selected]); }
    private void startGame(){ syncChosenKingdom(); }
    /**
     * If the player is not signed in, it shows a toast and sends nothing. The tribe text sent is
     * fixed per index and not taken from names, so server-configured display names do not change
     * the payload. The kingdom is sent 1-based: selecting index 2 sends 3. An exception while
     * building the JSON ends with a short toast.
     */
    private void syncChosenKingdom(){ if(!ServerSession.hasAuth(this)){ GameToast.makeText(this,"سجّل الدخول أولًا", Toast.LENGTH_SHORT).show(); return; } final int k=selected; String tribe=k==0?"قبيلة الغرب":k==1?"قبيلة الشرق":"القبيلة العربية"; try{ JSONObject p=new JSONObject(); p.put("action","set_tribe_once"); p.put("kingdom",k+1); p.put("tribe",tribe); SupabaseGameApi.call(BackendConfig.WORLD_SYNC_URL, p, new TribeChoiceCallback(this, k)); }catch(Exception e){ GameToast.makeText(this,"تعذر تجهيز الاختيار", Toast.LENGTH_SHORT).show(); } }
    private TextView label(String t,float s,int c){ TextView v=new TextView(this); v.setText(t); v.setTextSize(s); v.setTextColor(c); v.setGravity(Gravity.CENTER); v.setPadding(dp(5),dp(4),dp(5),dp(4)); return v; }
    private GradientDrawable panel(int f,int s,float r,int w){ GradientDrawable g=new GradientDrawable(); g.setColor(f); g.setCornerRadius(dp(r)); g.setStroke(dp(w),s); return g; }
    /**
     * Converts dp to pixels, rounding half up, with a floor of 1. At density 2.0, 10 gives 20.5,
     * then 20. At density 1.0, 0.4 gives 0.9, then 0, which is raised to 1. That floor is why zero
     * margins use a literal 0.
     */
    private int dp(float v){ return Math.max(1,(int)(v*getResources().getDisplayMetrics().density+.5f)); }

    /**
     * Reply to set_tribe_once. choice is the 0-based kingdom choice that was sent.
     */
    static class TribeChoiceCallback implements SupabaseGameApi.Callback {
        /**
         * The activity that receives toasts, preference writes and the navigation. It is held
         * until the reply arrives.
         */
        final KingdomSelectActivity owner;
        /**
         * The 0-based index that was sent. It is used as the fallback if the reply lacks a
         * kingdom.
         */
        final int choice;

        public TribeChoiceCallback(KingdomSelectActivity owner, int choice) {
            this.owner = owner;
            this.choice = choice;
        }

        @Override public void ok(JSONObject r) {
            // The reply is handed to the main thread together with the choice, so later preference
            // and view work runs there.
            owner.runOnUiThread(new MultiTargetRunnableDispatcher(this, r, choice, 1));
        }

        @Override public void fail(String m) {
            // Failure handling is also posted to the main thread. The message m is not passed
            // along.
            owner.runOnUiThread(new KingdomSelectRunnable(this, 1));
        }

        public static void saveKingdomSelection(TribeChoiceCallback cb, JSONObject r, int choice) {
            // Converts the server's 1-based kingdom to 0-based and clamps it to 0–2. For example,
            // 3 becomes 2, 7 becomes 2, and 0 becomes 0 after clamping -1. With no kingdom field
            // the default is choice+1, which yields the original choice. apply() writes in the
            // background, then the server sync runs with the follow-up runnable.
            int serverKingdom=Math.max(0,Math.min(2,r.optInt("kingdom",choice+1)-1)); cb.owner.getSharedPreferences(ServerSession.setupSaveKey(),Context.MODE_PRIVATE).edit().putBoolean("kingdom_selected",true).putInt("kingdom",serverKingdom).apply(); TimedUpgradePopup.syncServer(cb.owner, new KingdomSelectRunnable(cb, 0));
        }

        public static void openCityAfterSave(TribeChoiceCallback cb) {
            // finish removes this screen from the back stack, so Back from the city does not
            // return to tribe selection.
            cb.owner.startActivity(new Intent(cb.owner, ModularCityActivity.class)); cb.owner.finish();
        }

        public static void onSaveFailed(TribeChoiceCallback cb) {
            // A long toast is shown, and the screen stays open so the player can press the button
            // again.
            GameToast.makeText(cb.owner,"تعذر حفظ الاختيار على السيرفر — حاول مجددًا", Toast.LENGTH_LONG).show();
        }
    }
}
