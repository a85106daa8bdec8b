/*
 * Runs the sign-in screen: it builds its form in code, authenticates by email and password or by
 * Google, and then carries the player into the game. A login, register or Google reply reaches
 * onAuthOk, which saves the session and starts runContinueFlow to join the chosen server.
 * finishEntryFlow then asks for a king name if one is needed. After that it goes straight to the
 * city when a kingdom was chosen before; otherwise it loads the profile to pick kingdom selection
 * or a snapshot-checked city entry. The flags authRequestInProgress, entryFlowStarted and
 * navigationCommitted block duplicate requests and a second navigation, and a 20-second watchdog
 * resets them when an auth or join reply never comes. Replies are posted back with runOnUiThread
 * before they touch views, and settings go to two SharedPreferences files: the setup one for name
 * and kingdom flags, and the local one for building levels and resources.
 */
package com.mivovex;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.os.ExecutorCompat;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.internal.ads.aj;
import com.google.android.gms.internal.ads.bj0;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.Executor;

import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

import q5.x_2;

public class LoginActivity extends Activity {
    /**
     * Request code for the fallback Google picker started with startActivityForResult;
     * onActivityResult handles a result only when its code matches this value.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9017;
    private EditText email, password, nickname, confirm;
    private Button loginTab, createTab, submit, serverButton;
    private Button googleButton;
    /**
     * Fallback Google client, used only when the credential request in google() reports an error
     * or throws; its c() result is the intent that is launched.
     */
    private f4.a_2 googleClient;
    /**
     * Built in onCreate and cast back to its concrete type in google() to issue the credential
     * request.
     */
    private j0.c_2 credentialManager;
    /**
     * True from the moment the Google picker opens until a token arrives or the state is cleared;
     * together with googleAuthSubmitted it turns extra taps on the Google button into no-ops.
     */
    private boolean googleLoginInProgress;
    /**
     * Set once a Google token has been handed to the backend, so a late picker result in
     * onActivityResult is ignored instead of being sent a second time.
     */
    private boolean googleAuthSubmitted;
    /**
     * Reset on each Google tap, so the fallback picker is tried at most once per attempt.
     */
    private boolean legacyGoogleFallbackTried;
    /**
     * Chosen by mode(); it selects the register URL instead of the login URL and turns on the
     * nickname and confirm checks in emailAuth.
     */
    private boolean createMode;
    private TextView status;
    /**
     * Checked in finishEntryFlow to put the king-name dialog before the kingdom load; set from the
     * stored name on resume and from the server reply in onAuthOk.
     */
    private boolean needsNameSetup;
    /**
     * Blocks a second authCall. It is not cleared on success, so further auth calls are ignored
     * once the entry flow has begun.
     */
    private boolean authRequestInProgress;
    /**
     * Blocks a second server join while one is pending; it is cleared on every join failure path.
     */
    private boolean entryFlowStarted;
    /**
     * Set once by launchOnce; after that the watchdog, authCall, runContinueFlow and launchOnce
     * itself do nothing.
     */
    private boolean navigationCommitted;
    // Watchdog that re-enables the form when a pending request never answers.
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Does nothing after navigation, or when neither an auth call nor a join is pending. Otherwise
     * it clears all four progress flags, re-enables both buttons and shows the timeout message;
     * the request itself is left running.
     */
    private final Runnable requestTimeout = () -> {
        if (navigationCommitted || (!authRequestInProgress && !entryFlowStarted)) return;
        authRequestInProgress = false;
        entryFlowStarted = false;
        googleLoginInProgress = false;
        googleAuthSubmitted = false;
        if (submit != null) submit.setEnabled(true);
        if (googleButton != null) googleButton.setEnabled(true);
        showError("انتهت مهلة الاتصال — حاول مرة أخرى");
    };

    @Override public void onCreate(Bundle s){
        super.onCreate(s);
        ServerSession.ensure(this);
        // All progress flags start cleared on each create, so a recreated screen begins with
        // enabled buttons.
        googleLoginInProgress = false;
        googleAuthSubmitted = false;
        authRequestInProgress = false;
        entryFlowStarted = false;
        credentialManager = new i9.z1_2(3);
        // Only an explicit boolean true opens the create-account tab.
        boolean openCreate = getIntent() != null && getIntent().getBooleanExtra("createAccount", false);

        // Legacy Google Sign-In options requesting an ID token for the backend.
        GoogleSignInOptions defaults = GoogleSignInOptions.t;
        // The new options copy every field of the default options, so they differ from the
        // defaults only in the scopes changed below and the server client id.
        m4.v.h(defaults);
        HashSet<Scope> scopes = new HashSet<>(defaults.f);
        boolean serverAuthCodeRequested = defaults.n;
        boolean forceCodeForRefreshToken = defaults.o;
        String existingClientId = defaults.p;
        Account account = defaults.h;
        String hostedDomain = defaults.q;
        HashMap extensions = GoogleSignInOptions.c(defaults.r);
        String logSessionId = defaults.s;
        scopes.add(GoogleSignInOptions.u);
        m4.v.e("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");
        // Passes when the defaults carry no client id or carry the same string that is passed to
        // the constructor below; a different id fails this check.
        m4.v.a("two different server client ids provided",
                existingClientId == null || existingClientId.equals("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"));
        // When scope x is present, scope w is dropped from the set; after that, v is added when
        // there is no account or the set is not empty.
        if (scopes.contains(GoogleSignInOptions.x)) {
            Scope removed = GoogleSignInOptions.w;
            if (scopes.contains(removed)) scopes.remove(removed);
        }
        if (account == null || !scopes.isEmpty()) scopes.add(GoogleSignInOptions.v);
        GoogleSignInOptions options = new GoogleSignInOptions(3, new ArrayList<>(scopes), account, true,
                serverAuthCodeRequested, forceCodeForRefreshToken,
                "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", hostedDomain, extensions, logSessionId);
        Looper mainLooper = getMainLooper();
        m4.v.i(mainLooper, "Looper must not be null.");
        // The client's settings are tied to the main looper, so its callbacks arrive on the UI
        // thread.
        k4.h settings = new k4.h(new i9.z1_2(7), mainLooper);
        googleClient = new f4.a_2(this, this, d4.a_2.a, options, settings);
        // Must run before mode, displayStatus or any button access below, because those fields are
        // created inside build.
        build();

        // The create-account path returns early, so a saved session is not resumed when the caller
        // asked for registration.
        if (openCreate) {
            // Direct-to-create: select the account tab and show the create hint.
            mode(true);
            displayStatus("اكتب بريدًا صحيحًا تستطيع فتحه — سيتم تفعيل عضوية السيرفر من البريد.");
            return;
        }
        // Resume automatically when a saved session exists.
        if (ServerSession.hasAuth(this)) {
            // The stored display name decides up front whether the name dialog will be needed,
            // because this path skips onAuthOk, where the flag is normally set.
            needsNameSetup = !PlayerNameRules.isValid(PlayerNameRules.normalize(ServerSession.displayName(this)));
            displayStatus("تم العثور على جلسة محفوظة — جاري دخول المملكة…");
            // Both buttons stay disabled while the delayed resume runs, so a tap cannot start a
            // second login on top of it.
            submit.setEnabled(false); googleButton.setEnabled(false);
            // Mode 2 is the delayed resume. It goes straight to runContinueFlow without a new auth
            // call, reusing the saved session.
            uiHandler.postDelayed(new LoginActivityRunnable(this,2),120);
        }
    }

    /**
     * Builds the view tree: a background image and a translucent scrim fill the frame, and a
     * scrolling column holds the icon, title and a card. The card holds the tabs, the server
     * button, four inputs, submit, the Google button, the status line and the links. Each
     * clickable view gets a LoginClickRouter with its own code: 0 server, 1 submit, 2 Google, 3
     * terms, 4 privacy, 5 login tab, 6 create tab.
     */
    private void build(){
        FrameLayout root=new FrameLayout(this);
        ImageView bg=new ImageView(this); RemoteStyleAssets.apply(bg, R.drawable.bg_molook_world); bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(bg,new FrameLayout.LayoutParams(-1,-1)); View scrim=new View(this); scrim.setBackgroundColor(0xb5040c14); root.addView(scrim,new FrameLayout.LayoutParams(-1,-1));
        ScrollView sv=new ScrollView(this); LinearLayout c=new LinearLayout(this); c.setOrientation(1); c.setGravity(Gravity.CENTER_HORIZONTAL); c.setPadding(dp(22),dp(22),dp(22),dp(36));
        ImageView icon=new ImageView(this); RemoteStyleAssets.apply(icon, R.drawable.ic_game_icon); c.addView(icon,new LinearLayout.LayoutParams(dp(118),dp(118)));
        TextView t=label("ملوك العالم",32,0xffffd36b); t.setTypeface(Typeface.DEFAULT,Typeface.BOLD); c.addView(t);
        c.addView(label("بوابة المملكة", 14,0xffffffff));
        LinearLayout card=new LinearLayout(c.getContext()); card.setOrientation(1); card.setPadding(dp(18),dp(18),dp(18),dp(20)); WarTheme.applyBlock(card,3); LinearLayout.LayoutParams cp=new LinearLayout.LayoutParams(-1,-2); cp.setMargins(0,dp(16),0,0); c.addView(card,cp);
        // With the tabs row laid out right-to-left, the first added tab (login) sits on the right.
        LinearLayout tabs=new LinearLayout(c.getContext()); tabs.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); loginTab=button("تسجيل الدخول",0xff0d5f8c); createTab=button("إنشاء حساب",0xff3c5266); tabs.addView(loginTab,new LinearLayout.LayoutParams(0,dp(52),1)); tabs.addView(createTab,new LinearLayout.LayoutParams(0,dp(52),1)); card.addView(tabs);
        loginTab.setOnClickListener(new LoginClickRouter(this,5)); createTab.setOnClickListener(new LoginClickRouter(this,6));
        serverButton=button("",0xff6a4312); serverButton.setOnClickListener(new LoginClickRouter(this,0)); card.addView(serverButton,row()); refreshServerButton();
        nickname=input("اسم الملك داخل اللعبة",InputType.TYPE_CLASS_TEXT); card.addView(nickname,row()); email=input("البريد الإلكتروني",InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS); card.addView(email,row());
        password=input("كلمة المرور",InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD); card.addView(password,row()); confirm=input("تأكيد كلمة المرور",InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD); card.addView(confirm,row());
        submit=button("دخول",0xff0d7f48); LinearLayout.LayoutParams sp=row(); sp.setMargins(0,dp(14),0,0); card.addView(submit,sp); submit.setOnClickListener(new LoginClickRouter(this,1));
        googleButton=button("المتابعة باستخدام Google",0xffffffff); googleButton.setTextColor(0xff202124); RemoteStyleAssets.applyCompoundStart(googleButton, R.drawable.ic_google_g, dp(24)); googleButton.setCompoundDrawablePadding(dp(12)); googleButton.setGravity(Gravity.CENTER); googleButton.setOnClickListener(new LoginClickRouter(this,2)); card.addView(googleButton,row());
        // The status line stays hidden until displayStatus first shows it, and it keeps a fixed
        // 68dp height whatever the message length.
        status=label("",14,0xffdcefff); status.setBackground(panel(0xd9000000,0x6685cfff,14)); status.setVisibility(View.GONE); card.addView(status,new LinearLayout.LayoutParams(-1,dp(68)));
        LinearLayout links=new LinearLayout(c.getContext()); Button terms=text("الشروط"), privacy=text("الخصوصية"); terms.setOnClickListener(new LoginClickRouter(this,3)); privacy.setOnClickListener(new LoginClickRouter(this,4)); links.addView(terms,new LinearLayout.LayoutParams(0,dp(42),1)); links.addView(privacy,new LinearLayout.LayoutParams(0,dp(42),1)); card.addView(links);
        // The mode(false) call at the end hides the nickname and confirm fields, so every screen
        // starts in login mode unless onCreate switches it.
        sv.addView(c); root.addView(sv,new FrameLayout.LayoutParams(-1,-1)); setContentView(root); mode(false);
    }
    static void onServerClicked(LoginActivity a,View v){ a.startActivity(new Intent(a,ServerSelectActivity.class)); a.finish(); }
    static void onEmailSubmitClicked(LoginActivity a,View v){ a.emailAuth(); }
    static void onGoogleClicked(LoginActivity a,View v){ a.google(); }
    static void onTermsClicked(LoginActivity a,View v){ a.open(BackendConfig.TERMS_URL); }
    static void onPrivacyClicked(LoginActivity a,View v){ a.open(BackendConfig.PRIVACY_URL); }
    static void onLoginTabClicked(LoginActivity a,View v){ a.mode(false); }
    static void onCreateTabClicked(LoginActivity a,View v){ a.mode(true); }
    // LoginActivityRunnable modes 1 to 3: the watchdog, the delayed resume and the delayed return
    // to server selection.
    static void onSurfaceReady(LoginActivity a){ a.requestTimeout.run(); }
    static void applyRemoteBackgrounds(LoginActivity a){ a.runContinueFlow(); }
    static void requestUsernameFocus(LoginActivity a){ a.openServerSelect(); }
    /**
     * Full-width rows 56dp high with a 9dp top gap; submit overrides the gap to 14dp.
     */
    private LinearLayout.LayoutParams row(){ LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(-1,dp(56)); p.setMargins(0,dp(9),0,0); return p; }
    private EditText input(String hint,int type){ EditText e=new EditText(this); e.setHint(hint); e.setSingleLine(true); e.setInputType(type); e.setTextColor(0xffffffff); e.setHintTextColor(0xff9db0c2); e.setPadding(dp(14),0,dp(14),0); e.setBackground(panel(0xef10283b,0xff7897ae,14)); RoyalUi.input(e); return e; }
    /**
     * Only visibility, labels and tab alpha change here. Text typed into a hidden field is kept,
     * but it is read only while createMode is true.
     */
    private void mode(boolean create){ createMode=create; nickname.setVisibility(create?View.VISIBLE:View.GONE); confirm.setVisibility(create?View.VISIBLE:View.GONE); submit.setText(create?"إنشاء الحساب وبدء المملكة":"دخول"); loginTab.setAlpha(create?.55f:1f); createTab.setAlpha(create?1f:.55f); }
    private void emailAuth(){ if(!requireInternet()) return; String em=bj0.n(email),pass=password.getText().toString(),name=PlayerNameRules.normalize(nickname.getText().toString());
        String err; if(!Patterns.EMAIL_ADDRESS.matcher(em).matches()) err="اكتب بريدًا صحيحًا"; else if(pass.length()<6) err="كلمة المرور لا تقل عن 6 أحرف"; else if(createMode&&!PlayerNameRules.isValid(name)) err=PlayerNameRules.error(name); else if(createMode&&!pass.equals(confirm.getText().toString())) err="كلمتا المرور غير متطابقتين";
        else { JSONObject o=new JSONObject(); try{o.put("email",em);o.put("password",pass); if(createMode)o.put("nickname",name); authCall(createMode?BackendConfig.AUTH_REGISTER_URL:BackendConfig.AUTH_LOGIN_URL,o); return;}catch(Exception e){err="تعذر تجهيز الطلب";} }
        showError(err); }
    /**
     * Repeated taps are ignored while a Google attempt is open or a token is already submitted.
     * Each new attempt resets the fallback flag and the status colour, which showError may have
     * turned red.
     */
    private void google(){ if(!requireInternet()) return; if(googleLoginInProgress || googleAuthSubmitted) return; googleLoginInProgress=true; googleAuthSubmitted=false; legacyGoogleFallbackTried=false; if(googleButton!=null)googleButton.setEnabled(false); status.setTextColor(0xffdcefff); displayStatus("جاري فتح حسابات Google…");
        // The request carries a single Google ID option. From API 28 the main executor is used;
        // earlier, an executor on a main-looper handler. Either way the callbacks below run on the
        // UI thread.
        try{ o5.a_2 option=new o5.a_2(); ArrayList<o5.a_2> options=new ArrayList<o5.a_2>(); options.add(option); j0.k_2 request=new j0.k_2(CollectionsKt.toList(options)); j0.c_2 manager=credentialManager; CancellationSignal cancellationSignal=new CancellationSignal(); Executor executor=Build.VERSION.SDK_INT>=28?ContextCompat.getMainExecutor(this):ExecutorCompat.create(new Handler(getMainLooper())); ((i9.z1_2)manager).f(this,request,cancellationSignal,executor,new j0.d_2<j0.l_2,k0.e_2>(){
            // The credential is accepted only when it has the custom-credential class and the
            // Google ID token type string. A blank token, any other credential or a parse failure
            // clears the Google state and shows an error. On success the submitted flag is set
            // before the token is sent, so a late fallback result cannot resend it.
            @Override public void onResult(j0.l_2 response){ try{ aj credential=response.a; if(credential instanceof j0.i_2 && "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals((String)credential.f)){ o5.b_2 googleCredential=o5.b_2.j((Bundle)credential.h_2); String token=googleCredential.m; if(token==null||token.trim().isEmpty()){clearGoogleState(); showError("لم يصل رمز Google للحساب"); return;} googleAuthSubmitted=true; googleLoginInProgress=false; displayStatus("تم اختيار حساب Google — جاري التحقق…"); handleGoogleToken(token); return;} clearGoogleState(); showError("Google لم يُرجع حسابًا صالحًا"); }catch(Throwable t){clearGoogleState(); showError("تعذر قراءة حساب Google"); } }
            // The first error switches to the fallback picker through startActivityForResult. A
            // second error, or a failure to start the picker, ends the attempt with a message that
            // appends the error text and the signing certificate's SHA-1 when they are available.
            @Override public void onError(k0.e_2 error){ if(!legacyGoogleFallbackTried&&googleClient!=null){ legacyGoogleFallbackTried=true; googleLoginInProgress=true; status.setTextColor(0xffdcefff); displayStatus("جاري المحاولة بطريقة Google البديلة…"); try{ startActivityForResult(googleClient.c(), RC_GOOGLE_SIGN_IN); return; }catch(Throwable ignored){} } clearGoogleState(); String d=""; try{d=error!=null?error.a():"";}catch(Throwable ignored){} String sha=getSigningSha1(); showError("تعذر فتح حسابات Google"+(d==null||d.isEmpty()?"":" • "+d)+(sha.isEmpty()?"":" • SHA1 "+sha)); }} );
        }catch(Throwable t){ if(!legacyGoogleFallbackTried&&googleClient!=null){ legacyGoogleFallbackTried=true; try{ displayStatus("جاري المحاولة بطريقة Google البديلة…"); startActivityForResult(googleClient.c(), RC_GOOGLE_SIGN_IN); return; }catch(Throwable ignored){} } clearGoogleState(); String sha=getSigningSha1(); showError("تعذر تشغيل تسجيل Google"+(sha.isEmpty()?"":" • SHA1 "+sha)); } }
    private void handleGoogleToken(String token){ displayStatus("تم اختيار حساب Google — جاري دخول المملكة…"); sendGoogleToVps(token); }
    /**
     * The backend receives {"idToken": token}, plus the serverId that authCall adds.
     */
    private void sendGoogleToVps(String token){ try{JSONObject o=new JSONObject(); o.put("idToken",token); authCall(BackendConfig.AUTH_GOOGLE_URL,o);}catch(Exception e){clearGoogleState(); showError("تعذر تجهيز تسجيل الدخول بحساب Google");} }
    /**
     * Also clears authRequestInProgress so the next attempt can reach authCall; it leaves the
     * watchdog and entryFlowStarted untouched.
     */
    private void clearGoogleState(){ googleLoginInProgress=false; googleAuthSubmitted=false; authRequestInProgress=false; if(submit!=null)submit.setEnabled(true); if(googleButton!=null)googleButton.setEnabled(true); }
    /**
     * Returns silently while a call is pending or after navigation. If adding serverId fails, the
     * body is still sent without it. Both buttons are disabled and the watchdog is armed before
     * the post, so an unanswered call re-enables the form after 20 seconds.
     */
    private void authCall(String url, JSONObject body){ if(authRequestInProgress||navigationCommitted)return; try{body.put("serverId",ServerSession.currentServer());}catch(Exception ignored){} authRequestInProgress=true; submit.setEnabled(false); googleButton.setEnabled(false); armTimeout(); displayStatus("جاري الاتصال بخادم المملكة…"); BackendHttp.postJson(url,body.toString(),null,new AuthCallback(this,url)); }
    /**
     * Saves the session first, then marks the account as new or clears the auto session depending
     * on the newAccount flag. The name is taken from account.nickname, else display_name, else an
     * empty string; after normalizing, an invalid name falls back to the typed nickname field.
     * Name setup is needed when the server sets nameResetRequired (or name_reset_required) or no
     * valid name remains. A reply that is not JSON ends in clearGoogleState and an error.
     */
    void onAuthOk(final String r){cancelTimeout();try{JSONObject o=new JSONObject(r);ServerSession.saveAuth(LoginActivity.this,o);boolean newAccount=o.optBoolean("newAccount",false);if(newAccount){PlayerEngagementManager.markNewAccount(LoginActivity.this);PushNotifications.markNewAccount(LoginActivity.this);} else PlayerEngagementManager.clearAutoSession();JSONObject account=o.optJSONObject("account");String saved=account==null?"":account.optString("nickname",account.optString("display_name","")); saved=PlayerNameRules.normalize(saved); if(!PlayerNameRules.isValid(saved)) saved=PlayerNameRules.normalize(nickname.getText().toString()); SharedPreferences prefs=getSharedPreferences(ServerSession.setupSaveKey(),MODE_PRIVATE); boolean resetRequired=account!=null&&account.optBoolean("nameResetRequired",account.optBoolean("name_reset_required",false)); needsNameSetup=resetRequired||!PlayerNameRules.isValid(saved); if(PlayerNameRules.isValid(saved))prefs.edit().putBoolean("name_policy_v212_done",true).apply(); prefs.edit().putString("player_nickname",saved).putBoolean("login_completed",true).apply();
                    runContinueFlow();
                }catch(Exception e){clearGoogleState();showError("استجابة تسجيل الدخول غير صالحة");}}
    /**
     * Failures from the Google URL also clear the Google flags, so the Google button works again.
     * Name-taken errors are replaced by a localized message; other messages pass through
     * showError.
     */
    void onAuthFail(final String url,final String m){cancelTimeout();authRequestInProgress=false;submit.setEnabled(true);googleButton.setEnabled(true); if(BackendConfig.AUTH_GOOGLE_URL.equals(url))clearGoogleState(); showError(PlayerNameRules.isTakenError(m)?"اسم الملك مستخدم بالفعل — اختر اسمًا آخر":m);}
    private void runContinueFlow(){
        // Runs at most once per pending flow, and not after navigation. The watchdog is re-armed
        // here, so the join gets its own 20-second window after auth.
        if(!requireInternet()||entryFlowStarted||navigationCommitted)return;
        entryFlowStarted=true; armTimeout(); ServerSession.ensure(this);
        // Asks the game servers manager to join the current server. If building the request fails,
        // every progress flag is reset so the form is usable again.
        try{JSONObject j=new JSONObject();j.put("serverId",ServerSession.currentServer());GameServersManager.call("join",j,new ResultRouter(15,this));}catch(Exception e){entryFlowStarted=false;authRequestInProgress=false;googleLoginInProgress=false;googleAuthSubmitted=false;submit.setEnabled(true);googleButton.setEnabled(true);showError("تعذر تجهيز السيرفر");}
    }
    /**
     * Moves the join reply onto the UI thread before finishEntryFlow touches views.
     */
    static void postServerResult(LoginActivity a,JSONObject r,boolean ok){ a.runOnUiThread(new JsonTaskRunner(a,ok,r,10)); }
    /**
     * The join counts as done only when the call succeeded, the reply is not null and it has
     * joined set to true; for example, ok with {"joined":false} is handled as a failure.
     */
    static void finishEntryFlow(LoginActivity a,JSONObject r,boolean ok){ a.finishEntryFlow(r,ok&&r!=null&&r.optBoolean("joined",false)); }
    /**
     * On failure, an emailActivationRequired reply shows the masked address and, after 900 ms,
     * mode 3 returns to server selection; any other failure shows a generic message. On success
     * the server and season from the reply are stored, each falling back to the current value,
     * before push registration.
     */
    private void finishEntryFlow(JSONObject r,boolean m){ cancelTimeout(); if(!m){entryFlowStarted=false;authRequestInProgress=false;googleLoginInProgress=false;googleAuthSubmitted=false;submit.setEnabled(true);googleButton.setEnabled(true); if(r!=null&&r.optBoolean("emailActivationRequired",false)){String masked=r.optString("emailMasked",""); showError("فعّل عضوية السيرفر من البريد"+(masked.isEmpty()?"":" • "+masked)); uiHandler.postDelayed(new LoginActivityRunnable(this,3),900); return;} showError("تعذر دخول سيرفر اللعب"); return;} if(r!=null)ServerSession.set(this,r.optString("serverId",ServerSession.currentServer()),r.optString("seasonId",ServerSession.currentSeason())); PushNotifications.registerCurrent(getApplicationContext());
        // The name dialog takes priority. When kingdom_selected was stored by an earlier run, a
        // snapshot is requested in the background and the city opens at once, without waiting for
        // the snapshot; otherwise the profile is loaded.
        if(needsNameSetup){requirePlayerName();return;} SharedPreferences ks=getSharedPreferences(ServerSession.setupSaveKey(),MODE_PRIVATE); if(ks.getBoolean("kingdom_selected",false)){warmStateBackground();launchOnce(new Intent(this,ModularCityActivity.class));}else startLoadKingdom(); }
    /**
     * Re-enables both buttons and keeps the user on this screen with the error shown.
     */
    void onProfileFailed(){ submit.setEnabled(true); googleButton.setEnabled(true); showError("تعذر تحميل ملف المملكة من السيرفر"); }
    /**
     * Sends get_profile to the world sync URL; ProfileCallback passes the reply to
     * applyServerProfile or onProfileFailed.
     */
    private void startLoadKingdom(){ displayStatus("جاري تحميل ملف المملكة من السيرفر…"); try{ JSONObject request=new JSONObject(); request.put("action","get_profile"); SupabaseGameApi.call(BackendConfig.WORLD_SYNC_URL,request,new ProfileCallback(this)); }catch(Exception e){ submit.setEnabled(true); googleButton.setEnabled(true); showError("تعذر قراءة المملكة"); } }
    /**
     * The payload is the first nested profile, player, account or data object, or the root itself.
     * A kingdom counts as chosen when hasTribe or tribeSelected is true or a tribe name is not
     * blank. Kingdom ids 1 to 3 are stored zero-based (2 becomes 1), and other values are not
     * written.
     */
    void applyServerProfile(JSONObject root){ JSONObject payload=firstObject(root,"profile","player","account","data"); boolean selected=root.optBoolean("hasTribe",root.optBoolean("tribeSelected",false)); String tribe=firstString(root,payload,"tribe","tribeName","tribe_name"); int kingdom=firstInt(root,payload,"kingdom","kingdomId","kingdom_id"); boolean hasKingdom=selected||(tribe!=null&&!tribe.trim().isEmpty()); SharedPreferences.Editor editor=getSharedPreferences(ServerSession.setupSaveKey(),MODE_PRIVATE).edit().putBoolean("kingdom_selected",hasKingdom); if(kingdom>=1&&kingdom<=3)editor.putInt("kingdom",kingdom-1); editor.apply(); if(!hasKingdom)launchOnce(new Intent(this,KingdomSelectActivity.class)); else syncAuthoritativeStateThenEnter(); }
    /**
     * Keys are tried in order, the root before the payload for each key. The first key present
     * wins even if its value is not numeric, which gives 0. For example, with kingdom only in the
     * payload, that value is returned before root.kingdomId is checked.
     */
    private static int firstInt(JSONObject root,JSONObject payload,String...keys){ for(String key:keys){ if(root.has(key))return root.optInt(key,0); if(payload!=null&&payload.has(key))return payload.optInt(key,0);} return 0; }
    /**
     * Falls back to the root, so callers always receive an object.
     */
    private static JSONObject firstObject(JSONObject root,String...keys){ for(String key:keys){ JSONObject value=root.optJSONObject(key); if(value!=null)return value;} return root; }
    /**
     * Blank values are skipped and the search moves on, unlike firstInt. It returns an empty
     * string rather than null when nothing matches.
     */
    private static String firstString(JSONObject root,JSONObject payload,String...keys){ for(String key:keys){ String value=root.optString(key,"").trim(); if(!value.isEmpty())return value; if(payload!=null){value=payload.optString(key,"").trim(); if(!value.isEmpty())return value;}} return ""; }
    private void armTimeout(){
        // Removing the pending watchdog first keeps a single timeout queued and restarts the
        // 20-second window.
        uiHandler.removeCallbacks(requestTimeout);
        uiHandler.postDelayed(requestTimeout, 20000);
    }
    private void cancelTimeout(){
        uiHandler.removeCallbacks(requestTimeout);
    }
    private boolean requireInternet(){
        // Offline, every progress flag is reset and the buttons are re-enabled before the message
        // appears, so the user can retry once connected.
        if(NetworkState.isOnline(this))return true;
        cancelTimeout(); googleLoginInProgress=false; googleAuthSubmitted=false;
        authRequestInProgress=false; entryFlowStarted=false;
        if(submit!=null)submit.setEnabled(true);
        if(googleButton!=null)googleButton.setEnabled(true);
        showError("لا يوجد اتصال بالإنترنت. تأكد من الشبكة وحاول مرة أخرى.");
        return false;
    }
    /**
     * Offline, any message is replaced by the no-internet text. Online, a message containing known
     * host-resolution or connect failures (case-insensitive) becomes a connection hint, and null
     * becomes a generic failure. The text turns red, and it stays red until google() resets the
     * colour.
     */
    private void showError(String m){ if(!NetworkState.isOnline(this)) m="لا يوجد اتصال بالإنترنت. تأكد من الشبكة وحاول مرة أخرى."; else { String normalized=m==null?"":m.toLowerCase(Locale.US); if(normalized.contains("unable to resolve host")||normalized.contains("no address associated")||normalized.contains("unknownhost")||normalized.contains("failed to connect")) m="تعذر الاتصال بالإنترنت. تأكد من الشبكة وحاول مرة أخرى."; } displayStatus("⚠ "+(m==null?"تعذر تنفيذ العملية":m)); status.setTextColor(0xffffc7c7); }
    /**
     * CLEAR_TOP drops activities above an existing server-select screen before this one finishes.
     */
    private void openServerSelect(){ startActivity(new Intent(this,ServerSelectActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)); finish(); }
    /**
     * Runs without waiting and ignores failure; a reply that arrives after the city has opened
     * still writes levels and resources to the local prefs.
     */
    private void warmStateBackground(){ try{JSONObject j=new JSONObject();SupabaseGameApi.core("snapshot",j,new SupabaseGameApi.Callback(){public void ok(JSONObject r){applyServerState(r);} public void fail(String m){ }});}catch(Exception ignored){} }
    /**
     * The city opens only when the snapshot carried building levels; otherwise the user stays
     * here, and no default levels are written.
     */
    void onStateLoaded(JSONObject r){ if(applyServerState(r)){ launchOnce(new Intent(LoginActivity.this,ModularCityActivity.class)); } else { submit.setEnabled(true); googleButton.setEnabled(true); showError("السيرفر لم يُرجع مستويات القرية — لم يتم استخدام قيم افتراضية");}}
    void onStateFailed(){submit.setEnabled(true);googleButton.setEnabled(true);showError("تعذر تحميل حالة القرية من السيرفر");}
    private void syncAuthoritativeStateThenEnter(){ displayStatus("جاري تحميل مستويات القرية من السيرفر…"); try{JSONObject j=new JSONObject(); SupabaseGameApi.core("snapshot",j,new CitySnapshotCallback(this)); }catch(Exception e){submit.setEnabled(true);googleButton.setEnabled(true);showError("تعذر تحميل حالة القرية");} }
    /**
     * The state comes from state or gameState, and the levels from buildings or levels. Each known
     * key that is present is stored with a floor of 1 (0 or -3 become 1). When no key is present,
     * false is returned and nothing is applied. Each resource takes the server value, else the
     * existing local value, else 0.
     */
    private boolean applyServerState(JSONObject root){ try{ JSONObject state=root.optJSONObject("state"); if(state==null)state=root.optJSONObject("gameState"); if(state==null)return false; JSONObject levels=state.optJSONObject("buildings"); if(levels==null)levels=state.optJSONObject("levels"); if(levels==null)return false; String[] keys={"b0","b1","b2","b3","b4","academyLevel","marketLevel","artilleryLevel","wheatLevel","woodLevel","stoneLevel","ironLevel"}; SharedPreferences p=getSharedPreferences(ServerSession.localSaveKey(),MODE_PRIVATE); SharedPreferences.Editor e=p.edit(); int count=0; for(String k:keys){ if(levels.has(k)){e.putInt(k,Math.max(1,levels.optInt(k,1))); count++;} } if(count==0)return false; e.putLong("gold",state.optLong("gold",p.getLong("gold",0))).putLong("food",state.optLong("food",p.getLong("food",0))).putLong("wood",state.optLong("wood",p.getLong("wood",0))).putLong("stone",state.optLong("stone",p.getLong("stone",0))).putLong("iron",state.optLong("iron",p.getLong("iron",0))).apply(); return true; }catch(Exception e){return false;} }
    /**
     * Only the first call navigates; later calls, or calls while the activity is finishing or
     * destroyed, are dropped, so two racing replies cannot open two screens.
     */
    private void launchOnce(Intent intent){ if(navigationCommitted||isFinishing()||isDestroyed())return; navigationCommitted=true; startActivity(intent); finish(); }
    /**
     * The keyboard is requested at once and again after 120 ms, in case the first request comes
     * before the field is ready.
     */
    static void onNameFieldClicked(Runnable showKeyboard,EditText field,View v){ showKeyboard.run(); field.postDelayed(showKeyboard,120); }
    static void onNameFieldFocus(EditText field,Runnable showKeyboard,View v,boolean focused){ if(focused){ field.post(showKeyboard); field.postDelayed(showKeyboard,120); } }
    static void focusNameField(LoginActivity a,EditText field){ a.focusNameField(field); }
    /**
     * Asks for the soft keyboard with SHOW_IMPLICIT after taking focus; any failure is swallowed,
     * since it only affects the keyboard.
     */
    private void focusNameField(EditText field){ try{field.requestFocus(); InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); if(imm!=null)imm.showSoftInput(field,InputMethodManager.SHOW_IMPLICIT);}catch(Throwable ignored){} }
    /**
     * The dialog cannot be cancelled and is prefilled only with a stored name that is already
     * valid. The positive button is created with a null listener and replaced in onShow, so a tap
     * runs onNameDialogConfirm without closing the dialog; it closes only in onNameSaved. The soft
     * input is forced visible and focus is requested after 180 ms.
     */
    private void requirePlayerName(){ EditText e=input("اسم ملك فريد",InputType.TYPE_CLASS_TEXT); e.setText(PlayerNameRules.isValid(ServerSession.displayName(this))?ServerSession.displayName(this):""); e.setFocusable(true); e.setFocusableInTouchMode(true); e.setClickable(true); e.setLongClickable(true); e.setShowSoftInputOnFocus(true); LinearLayout box=new LinearLayout(this); box.setOrientation(1); box.setPadding(dp(18),dp(8),dp(18),0); box.addView(label("اختر اسمًا جديدًا وفريدًا من حرفين إلى 24 حرفًا. لن تدخل المملكة باسم فارغ أو مكرر.",14,0xffffffff)); box.addView(e,new LinearLayout.LayoutParams(-1,dp(58))); AlertDialog d=new AlertDialog.Builder(this).setTitle("تحديث اسم الملك").setView(box).setCancelable(false).setPositiveButton("اعتماد الاسم",null).create(); ActivityActionTask focusName=new ActivityActionTask(this,27,e); e.setOnClickListener(new ActionClickListener2(focusName,8,e)); e.setOnFocusChangeListener(new LoginFocusListener(e,focusName)); d.setOnShowListener(new DialogInterface.OnShowListener(){@Override public void onShow(DialogInterface x){ try{Window w=d.getWindow(); if(w!=null)w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);}catch(Throwable ignored){} d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ActionClickListener(LoginActivity.this,e,focusName,d,4)); e.postDelayed(focusName,180);} }); d.show(); }
    static void onNameDialogConfirm(LoginActivity a,EditText e,Runnable f,AlertDialog d,View v){ a.onNameDialogConfirm(e,f,d,v); }
    /**
     * An empty error string from PlayerNameRules means the name is valid. The confirm button stays
     * disabled while set_name is pending, and KingNameCallback re-enables it on failure.
     */
    private void onNameDialogConfirm(EditText e,Runnable f,AlertDialog d,View v){ String n=PlayerNameRules.normalize(e.getText().toString()); String err=PlayerNameRules.error(n); if(!err.isEmpty()){e.setError(err);f.run();return;} d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false); try{JSONObject a=new JSONObject();a.put("action","set_name");a.put("name",n);a.put("policy","v212_reset_all"); SupabaseGameApi.call(BackendConfig.SOCIAL_CORE_URL,a,new KingNameCallback(this,n,d,e,f));}catch(Exception ex){d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);e.setError("تعذر حفظ الاسم");f.run();} }
    /**
     * Continues with startLoadKingdom rather than runContinueFlow, because the server join has
     * already succeeded before the dialog opened.
     */
    void onNameSaved(String n,AlertDialog d){ServerSession.setDisplayName(LoginActivity.this,n);getSharedPreferences(ServerSession.setupSaveKey(),MODE_PRIVATE).edit().putString("player_nickname",n).putBoolean("name_changed_once",true).putBoolean("name_policy_v212_done",true).apply();needsNameSetup=false;d.dismiss();startLoadKingdom();}
    /**
     * Failures to open the link, such as no app that handles the URI, are ignored.
     */
    private void open(String u){try{startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(u)));}catch(Exception ignored){}}
    private Button button(String t,int c){Button b=new Button(this);b.setText(t);b.setTextColor(0xffffffff);b.setTextSize(15);b.setAllCaps(false);b.setTypeface(Typeface.DEFAULT,Typeface.BOLD);b.setBackground(panel(c,0xffffd36b,14));return b;}
    private Button text(String t){Button b=new Button(this);b.setText(t);b.setTextColor(0xffffd36b);b.setTextSize(12);b.setAllCaps(false);b.setBackgroundColor(Color.TRANSPARENT);return b;}
    private TextView label(String t,float s,int c){TextView v=new TextView(this);v.setText(t);v.setTextSize(s);v.setTextColor(c);v.setGravity(Gravity.CENTER);v.setPadding(dp(8),dp(8),dp(8),dp(8));return v;}
    private GradientDrawable panel(int f,int s,int r){GradientDrawable d=new GradientDrawable();d.setColor(f);d.setStroke(dp(1),s);d.setCornerRadius(dp(r));return d;}
    /**
     * Rounds to the nearest pixel with a floor of 1; for example, 22dp at density 2.625 gives
     * 57.75 + 0.5, truncated to 58.
     */
    private int dp(float v){return Math.max(1,(int)(v*getResources().getDisplayMetrics().density+.5f));}
    /**
     * Shows the current server id in upper case; it also runs on each resume to pick up a change.
     */
    private void refreshServerButton(){ if(serverButton==null)return; String server=ServerSession.currentServer(); serverButton.setText("🌍 السيرفر المختار: "+server.toUpperCase()+"   •   تغيير السيرفر"); }
    /**
     * Only the text and visibility change; the colour keeps whatever the last showError or
     * google() set.
     */
    private void displayStatus(String message){ if(status==null)return; status.setVisibility(View.VISIBLE); status.setText(message==null?"":message); }
    /**
     * Handles only the fallback picker, and only when no token was already submitted. A blank
     * token shows an error with the SHA-1 suffix; a valid one follows the same path as the
     * credential result. Status code 7, or being offline, is shown as the no-internet message,
     * 12501 as the cancelled message, and any other code is shown with its number.
     */
    @Override public void onActivityResult(int r,int c,Intent d){ super.onActivityResult(r,c,d); if(r==RC_GOOGLE_SIGN_IN && !googleAuthSubmitted){ if(!requireInternet())return; try{GoogleSignInAccount account=(GoogleSignInAccount)x_2.o(d).g(k4.e_2.class); String token=account==null?null:account.f; if(token==null||token.trim().isEmpty()){clearGoogleState(); String sha=getSigningSha1(); showError("لم يصل Google ID Token"+(sha.isEmpty()?"":" • SHA1 "+sha));}else{googleAuthSubmitted=true; googleLoginInProgress=false; displayStatus("تم اختيار حساب Google — جاري التحقق…"); handleGoogleToken(token);} }
        catch(k4.e_2 e){clearGoogleState(); int code=e.a.a; String sha=getSigningSha1(); if(code==7||!NetworkState.isOnline(this))showError("لا يوجد اتصال بالإنترنت. تأكد من الشبكة وحاول مرة أخرى."); else showError(code==12501?"تم إلغاء اختيار حساب Google":"Google Sign-In فشل • code "+code+(sha.isEmpty()?"":" • SHA1 "+sha));}
        catch(Exception e){clearGoogleState(); String sha=getSigningSha1(); showError(NetworkState.isOnline(this)?("تعذر إكمال Google Sign-In"+(sha.isEmpty()?"":" • SHA1 "+sha)):"لا يوجد اتصال بالإنترنت. تأكد من الشبكة وحاول مرة أخرى.");}
    } }
    /**
     * From API 28 the first signer of the APK contents is read from signingInfo; older versions
     * use GET_SIGNATURES. An empty string on any failure lets callers leave out the SHA-1 suffix.
     */
    private String getSigningSha1(){
        try{
            PackageManager pm=getPackageManager();
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                PackageInfo info=pm.getPackageInfo(getPackageName(),PackageManager.GET_SIGNING_CERTIFICATES);
                Signature[] signatures=info.signingInfo==null?null:info.signingInfo.getApkContentsSigners();
                if(signatures==null||signatures.length==0)return "";
                return sha1(signatures[0].toByteArray());
            }
            PackageInfo info=pm.getPackageInfo(getPackageName(),PackageManager.GET_SIGNATURES);
            if(info.signatures==null||info.signatures.length==0)return "";
            return sha1(info.signatures[0].toByteArray());
        }catch(Throwable ignored){
            return "";
        }
    }
    /**
     * Formats the digest as colon-separated upper-case hex pairs; for example, bytes 0x0A and 0xFF
     * give "0A:FF". The & 0xff keeps a negative byte such as -1 as FF instead of a sign-extended
     * value.
     */
    private String sha1(byte[] input){
        try{
            MessageDigest digest=MessageDigest.getInstance("SHA-1");
            byte[] out=digest.digest(input);
            StringBuilder s=new StringBuilder();
            for(int i=0;i<out.length;i++){
                if(i>0)s.append(':');
                s.append(String.format(Locale.US,"%02X",out[i]&0xff));
            }
            return s.toString();
        }catch(Throwable ignored){
            return "";
        }
    }
    @Override public void onResume(){ super.onResume(); ServerSession.ensure(this); refreshServerButton(); }
    /**
     * Only the two Google flags are written to the bundle.
     */
    @Override public void onSaveInstanceState(Bundle outState){ outState.putBoolean("googleLoginInProgress",googleLoginInProgress); outState.putBoolean("googleAuthSubmitted",googleAuthSubmitted); super.onSaveInstanceState(outState); }
    /**
     * Removes the pending watchdog so it cannot run against a destroyed activity.
     */
    @Override public void onDestroy(){ cancelTimeout(); super.onDestroy(); }

    /**
     * Reply of the login, register and Google auth requests. url tells which one was sent.
     */
    static class AuthCallback implements BackendHttp.Callback {
        final LoginActivity owner;
        final String url;

        public AuthCallback(LoginActivity owner, String url) {
            this.owner = owner;
            this.url = url;
        }

        /**
         * Success and failure are both posted to the UI thread, because the handlers change views.
         */
        @Override public void ok(String r) {
            owner.runOnUiThread(new ActionRunnable(this, 16, r));
        }

        @Override public void fail(String m) {
            // The url travels with the failure so that onAuthFail can clear the Google state for
            // Google sign-in failures.
            owner.runOnUiThread(new ActionRunnable2(16, this, url, (Object) m));
        }

        public static void dispatchOk(AuthCallback cb, String r) {
            cb.owner.onAuthOk(r);
        }

        public static void dispatchFail(AuthCallback cb, String url, String m) {
            cb.owner.onAuthFail(url, m);
        }
    }

    /**
     * Reply of set_name from the king-name dialog.
     */
    static class KingNameCallback implements SupabaseGameApi.Callback {
        final LoginActivity owner;
        final String name;
        final AlertDialog dialog;
        final EditText edit;
        final Runnable focus;

        public KingNameCallback(LoginActivity owner, String name, AlertDialog dialog, EditText edit, Runnable focus) {
            this.owner = owner;
            this.name = name;
            this.dialog = dialog;
            this.edit = edit;
            this.focus = focus;
        }

        @Override public void ok(JSONObject r) {
            // The reply body is not used; only the name that was sent is saved.
            owner.runOnUiThread(new ActionRunnable2(17, this, name, dialog));
        }

        @Override public void fail(String m) {
            // The failure path needs only the dialog, the field, the message and the focus
            // runnable, not the activity.
            owner.runOnUiThread(new BackgroundLoadTask(dialog, edit, m, focus, 0));
        }

        public static void dispatchOk(KingNameCallback cb, String name, AlertDialog dialog) {
            cb.owner.onNameSaved(name, dialog);
        }

        /**
         * The dialog stays open with the button enabled again, and the field shows why.
         */
        public static void dispatchFail(AlertDialog d, EditText e, String m, Runnable f) {
            // Running the focus runnable brings the keyboard back, so the user can correct the
            // name at once.
            d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);e.setError(PlayerNameRules.isTakenError(m)?"الاسم مستخدم بالفعل":"تعذر حفظ الاسم — حاول مرة أخرى");f.run();
        }
    }

    /**
     * Reply of get_profile while loading the kingdom.
     */
    static class ProfileCallback implements SupabaseGameApi.Callback {
        final LoginActivity owner;

        public ProfileCallback(LoginActivity owner) {
            this.owner = owner;
        }

        @Override public void ok(JSONObject profile) {
            // The whole reply is handed to applyServerProfile, which looks for the nested profile
            // object itself.
            owner.runOnUiThread(new ActionRunnable(this, 17, profile));
        }

        @Override public void fail(String error) {
            // The error text is dropped; onProfileFailed shows a fixed message.
            owner.runOnUiThread(new IndexedRunnable(19, this));
        }

        public static void dispatchOk(ProfileCallback cb, JSONObject profile) {
            cb.owner.applyServerProfile(profile);
        }

        public static void dispatchFail(ProfileCallback cb) {
            cb.owner.onProfileFailed();
        }
    }

    /**
     * Reply of the snapshot that must bring the village levels before the city opens.
     */
    static class CitySnapshotCallback implements SupabaseGameApi.Callback {
        final LoginActivity owner;

        public CitySnapshotCallback(LoginActivity owner) {
            this.owner = owner;
        }

        @Override public void ok(JSONObject r) {
            // The snapshot reply goes to onStateLoaded, which opens the city only if building
            // levels could be applied.
            owner.runOnUiThread(new ActionRunnable(this, 18, r));
        }

        @Override public void fail(String m) {
            // As with the profile, the failure text is dropped in favour of a fixed message from
            // onStateFailed.
            owner.runOnUiThread(new IndexedRunnable(20, this));
        }

        public static void dispatchOk(CitySnapshotCallback cb, JSONObject r) {
            cb.owner.onStateLoaded(r);
        }

        public static void dispatchFail(CitySnapshotCallback cb) {
            cb.owner.onStateFailed();
        }
    }
}
