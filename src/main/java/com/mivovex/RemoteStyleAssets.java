/*
 * Loads replaceable UI images from a remote asset server and shows them in place of bundled
 * resource fallbacks. The targets are image views, view backgrounds, start compound drawables on
 * text views, or callbacks. Each entry point first shows the fallback and resolves a URL through
 * ServerUiConfig. It accepts the URL only if it starts with BackendConfig.ASSETS_URL, checks an
 * in-memory LruCache keyed by URL, and otherwise queues a load on a three-thread pool. Pool loads
 * read a per-URL disk file or download it, fill the memory cache and post the bitmap to the main
 * thread, where a token tag on the view decides whether it is still wanted. Key, kind, fallback
 * and size tags let refresh walk an activity's views and repeat the same steps.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RemoteStyleAssets {
    /**
     * Three worker threads built by newThread run every disk read and download, so at most three
     * loads proceed at once and the rest wait in the pool's queue.
     */
    private static final ExecutorService NET = Executors.newFixedThreadPool(3, RemoteStyleAssets::newThread);
    /**
     * 4 MiB, that is 4,194,304 bytes. It caps the declared response length, the bytes actually
     * streamed and the size of a cache file accepted for decoding.
     */
    private static final int MAX_BYTES = 4 * 1024 * 1024;
    // Sized in kilobytes.
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(64 * 1024) {
        @Override
        public int sizeOf(String key, Bitmap value) {
            try {
                // Entry weight is the bitmap's allocation in whole kilobytes, against a capacity
                // of 65,536 KB. A 1,000,000-byte bitmap weighs 976, while a 500-byte bitmap would
                // round to 0 and is raised to 1 so every entry counts.
                return Math.max(1, value.getAllocationByteCount() / 1024);
            } catch (Throwable ignored) {
                return 1;
            }
        }
    };

    private RemoteStyleAssets() { }

    /**
     * Daemon threads with a fixed name, used as the pool's thread factory.
     */
    static Thread newThread(Runnable r) {
        Thread t = new Thread(r, "molook-style-assets");
        t.setDaemon(true);
        return t;
    }

    /**
     * Shows the fallback at once, then uses the fallback's resource entry name as the remote asset
     * key. If the name cannot be resolved, no tags are set and the view keeps the fallback for
     * good.
     */
    public static void apply(final ImageView view, final int fallbackRes) {
        if (view == null) return;
        view.setImageResource(fallbackRes);
        final String key = resourceKey(view.getContext(), fallbackRes);
        if (key.isEmpty()) return;
        view.setTag(R.id.tag_remote_asset_key, key);
        view.setTag(R.id.tag_remote_asset_fallback, Integer.valueOf(fallbackRes));
        view.setTag(R.id.tag_remote_asset_kind, "image");
        applyNamed(view, key);
    }

    public static void applyBackground(final View view, final int fallbackRes) {
        if (view == null) return;
        view.setBackgroundResource(fallbackRes);
        final String key = resourceKey(view.getContext(), fallbackRes);
        if (key.isEmpty()) return;
        view.setTag(R.id.tag_remote_asset_key, key);
        view.setTag(R.id.tag_remote_asset_fallback, Integer.valueOf(fallbackRes));
        view.setTag(R.id.tag_remote_asset_kind, "background");
        applyNamedBackground(view, key);
    }

    /**
     * Does not set a fallback image itself; callers such as apply and walk do that first. A cache
     * hit is shown synchronously, and anything else is loaded on the pool.
     */
    public static void applyNamed(final ImageView view, final String key) {
        if (view == null || key == null || key.isEmpty()) return;
        view.setTag(R.id.tag_remote_asset_key, key);
        view.setTag(R.id.tag_remote_asset_kind, "image");
        final Context context = view.getContext().getApplicationContext();
        final String url = ServerUiConfig.assetUrl(context, key);
        if (!allowed(url)) {
            // Clearing the token means a load still in flight for an earlier key on this view will
            // fail the token check and be dropped.
            view.setTag(R.id.tag_remote_asset_token, null);
            return;
        }
        // Key and URL together form the token, so a later call with a different key or a changed
        // asset URL overwrites the tag, and older results no longer match when delivered.
        final String token = "molook-asset:" + key + ":" + url;
        view.setTag(R.id.tag_remote_asset_token, token);
        final Bitmap cached = cachedNow(context, url);
        if (cached != null) { view.setImageBitmap(cached); return; }
        NET.execute(() -> loadNamedImageAsync(context, url, view, token));
    }

    /**
     * Tries three URLs in turn: the setting's value used directly as a URL, then the setting name
     * treated as an asset key, then the fallback's resource entry name as a key. No key or kind
     * tags are set, so refresh does not revisit views set up here.
     */
    public static void applySetting(final ImageView view, final String settingName, final int fallbackRes) {
        if (view == null) return;
        view.setImageResource(fallbackRes);
        final Context context = view.getContext().getApplicationContext();
        String url = ServerUiConfig.s(context, settingName, "");
        if (!allowed(url)) url = ServerUiConfig.assetUrl(context, settingName);
        if (!allowed(url)) url = ServerUiConfig.assetUrl(context, resourceKey(view.getContext(), fallbackRes));
        if (!allowed(url)) {
            view.setTag(R.id.tag_remote_asset_token, null);
            return;
        }
        final String target = url;
        final String token = "molook-setting:" + settingName + ":" + target;
        view.setTag(R.id.tag_remote_asset_token, token);
        final Bitmap cached = cachedNow(context, target);
        if (cached != null) { view.setImageBitmap(cached); return; }
        NET.execute(() -> loadSettingImageAsync(context, target, view, token));
    }

    /**
     * Same flow as applyNamed, but the bitmap becomes the view's background through setBg.
     */
    public static void applyNamedBackground(final View view, final String key) {
        if (view == null || key == null || key.isEmpty()) return;
        view.setTag(R.id.tag_remote_asset_key, key);
        view.setTag(R.id.tag_remote_asset_kind, "background");
        final Context context = view.getContext().getApplicationContext();
        final String url = ServerUiConfig.assetUrl(context, key);
        if (!allowed(url)) {
            view.setTag(R.id.tag_remote_asset_token, null);
            return;
        }
        final String token = "molook-bg:" + key + ":" + url;
        view.setTag(R.id.tag_remote_asset_token, token);
        final Bitmap cached = cachedNow(context, url);
        if (cached != null) { setBg(view, cached); return; }
        NET.execute(() -> loadNamedBackgroundAsync(context, url, view, token));
    }

    /**
     * Stores the pixel size as a tag so walk can rebuild the drawable with the same square bounds.
     */
    public static void applyCompoundStart(final TextView view, final int startFallbackRes, final int sizePx) {
        if (view == null) return;
        setCompoundFallback(view, startFallbackRes, sizePx);
        final String key = resourceKey(view.getContext(), startFallbackRes);
        if (key.isEmpty()) return;
        view.setTag(R.id.tag_remote_asset_key, key);
        view.setTag(R.id.tag_remote_asset_fallback, Integer.valueOf(startFallbackRes));
        view.setTag(R.id.tag_remote_asset_kind, "compound");
        view.setTag(R.id.tag_remote_asset_size, Integer.valueOf(sizePx));
        final Context context = view.getContext().getApplicationContext();
        final String url = ServerUiConfig.assetUrl(context, key);
        if (!allowed(url)) {
            view.setTag(R.id.tag_remote_asset_token, null);
            return;
        }
        final String token = "molook-compound:" + key + ":" + url;
        view.setTag(R.id.tag_remote_asset_token, token);
        final Bitmap cached = cachedNow(context, url);
        if (cached != null) { setCompound(view, cached, sizePx); return; }
        NET.execute(() -> postCompoundBitmap(context, url, view, token, sizePx));
    }

    /**
     * Receives the fallback first, which may be null if decoding fails. It may then receive the
     * remote bitmap, so implementations must accept two calls.
     */
    public interface BitmapCallback { void loaded(Bitmap bitmap); }

    /**
     * The fallback and any cache hit are delivered on the caller's thread, and a downloaded bitmap
     * on the main thread. There is no token, so every finished load reaches the callback.
     */
    public static void requestBitmap(Context context, String key, int fallbackRes, BitmapCallback callback) {
        if (context == null || callback == null) return;
        final Context app = context.getApplicationContext();
        Bitmap fallback = null;
        try { fallback = BitmapFactory.decodeResource(context.getResources(), fallbackRes); } catch (Throwable ignored) { fallback = null; }
        callback.loaded(fallback);
        final String url = ServerUiConfig.assetUrl(app, key);
        if (!allowed(url)) return;
        final Bitmap cached = cachedNow(app, url);
        if (cached != null) { callback.loaded(cached); return; }
        NET.execute(() -> loadBitmapAsync(app, url, callback));
    }

    public static void requestSettingBitmap(Context context, String settingName, int fallbackRes, BitmapCallback callback) {
        if (context == null || callback == null) return;
        final Context app = context.getApplicationContext();
        Bitmap fallback = null;
        try { fallback = BitmapFactory.decodeResource(context.getResources(), fallbackRes); } catch (Throwable ignored) { fallback = null; }
        callback.loaded(fallback);
        // Only two URL sources are tried here, the setting value and the setting name as a key;
        // unlike applySetting there is no fallback-name step.
        String url = ServerUiConfig.s(app, settingName, "");
        if (!allowed(url)) url = ServerUiConfig.assetUrl(app, settingName);
        if (!allowed(url)) return;
        final String target = url;
        final Bitmap cached = cachedNow(app, target);
        if (cached != null) { callback.loaded(cached); return; }
        NET.execute(() -> loadSettingBitmapAsync(app, target, callback));
    }

    /**
     * Starts at the activity's content root and re-applies every tagged view below it; a finishing
     * activity is skipped.
     */
    public static void refresh(final Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        final View root = activity.findViewById(android.R.id.content);
        if (root != null) walk(root);
    }

    /**
     * Warms the memory and disk caches for a fixed list of keys without touching any view. Keys
     * already in memory are not queued again.
     */
    public static void preloadCritical(final Context context) {
        if (context == null) return;
        final Context app = context.getApplicationContext();
        final String[] keys = new String[] {
            "res_food_icon", "res_wood_icon", "res_stone_icon", "res_iron_icon", "ic_game_icon_small",
            "icon_members_generated", "icon_inbox_generated", "ic_settings_generated",
            "nav_map_icon", "nav_army_icon", "nav_city_icon", "nav_farm_icon", "nav_stats_icon"
        };
        for (String key : keys) {
            String url = ServerUiConfig.assetUrl(app, key);
            if (allowed(url) && memoryCache.get(url) == null) NET.execute(() -> preloadAsset(app, url));
        }
    }

    /**
     * Returns the bare entry name, for example "nav_map_icon" for a drawable of that name. It
     * returns an empty string if the id cannot be resolved, and callers treat that as no remote
     * asset.
     */
    private static String resourceKey(Context context, int res) {
        try { return context.getResources().getResourceEntryName(res); } catch (Throwable ignored) { return ""; }
    }

    // Only assets under the trusted asset path are fetched.
    private static boolean allowed(String url) { return url != null && !url.isEmpty() && url.startsWith(BackendConfig.ASSETS_URL); }

    /**
     * Runs on a pool thread. A failed load leaves the fallback in place, and a success is cached
     * before being posted to the view's own message queue.
     */
    static void loadNamedImageAsync(Context context, String url, ImageView view, String token) {
        final Bitmap b = load(context, url); if (b == null) return; memoryCache.put(url, b); view.post(() -> deliverNamedImage(token, view, b)); }

    // Applies only if the view still expects this asset.
    static void deliverNamedImage(String token, ImageView view, Bitmap b) { if (token.equals(view.getTag(R.id.tag_remote_asset_token))) view.setImageBitmap(b); }
    /**
     * Same token check as deliverNamedImage, for views set up by applySetting.
     */
    static void deliverSettingImage(String token, ImageView view, Bitmap bitmap) { if (token.equals(view.getTag(R.id.tag_remote_asset_token))) view.setImageBitmap(bitmap); }

    static void loadSettingImageAsync(Context context, String url, ImageView view, String token) {
        final Bitmap b = load(context, url); if (b == null) return; memoryCache.put(url, b); view.post(() -> deliverSettingImage(token, view, b)); }

    static void loadNamedBackgroundAsync(Context context, String url, View view, String token) {
        final Bitmap b = load(context, url); if (b == null) return; memoryCache.put(url, b); view.post(() -> deliverNamedBackground(token, view, b)); }

    static void deliverNamedBackground(String token, View view, Bitmap bitmap) { if (token.equals(view.getTag(R.id.tag_remote_asset_token))) setBg(view, bitmap); }
    /**
     * FILL gravity stretches the bitmap over the whole view. Any failure is swallowed, leaving the
     * previous background.
     */
    private static void setBg(View view, Bitmap bitmap) { try { BitmapDrawable d = new BitmapDrawable(view.getResources(), bitmap); d.setGravity(android.view.Gravity.FILL); view.setBackground(d); } catch (Throwable ignored) { } }

    static void loadSettingBitmapAsync(Context context, String url, BitmapCallback callback) {
        // Callback loads have no view to post through, so the main looper's handler delivers the
        // result.
        final Bitmap b = load(context, url); if (b == null) return; memoryCache.put(url, b); new Handler(Looper.getMainLooper()).post(() -> deliverSettingBitmap(callback, b)); }

    /**
     * Runs on the main thread because loadSettingBitmapAsync posts it there.
     */
    static void deliverSettingBitmap(BitmapCallback callback, Bitmap b) { callback.loaded(b); }

    static void loadBitmapAsync(Context context, String url, BitmapCallback callback) {
        final Bitmap b = load(context, url); if (b == null) return; memoryCache.put(url, b); new Handler(Looper.getMainLooper()).post(() -> deliverBitmap(callback, b)); }

    /**
     * Runs on the main thread, posted by loadBitmapAsync.
     */
    static void deliverBitmap(BitmapCallback callback, Bitmap b) { callback.loaded(b); }

    /**
     * Only fills the caches; nothing is delivered.
     */
    static void preloadAsset(Context context, String url) {
        final Bitmap b = load(context, url); if (b != null) memoryCache.put(url, b); }

    /**
     * Calls postCompoundBitmap directly, so the download blocks whichever thread calls this.
     */
    static void applyRemoteText(Context context, String url, TextView view, String token, int sizePx) { postCompoundBitmap(context, url, view, token, sizePx); }
    private static void postCompoundBitmap(Context context, String url, TextView view, String token, int sizePx) {
        final Bitmap b = load(context, url); if (b == null) return; memoryCache.put(url, b); view.post(() -> deliverCompoundBitmap(token, view, b, sizePx)); }
    static void deliverCompoundBitmap(String token, TextView view, Bitmap bitmap, int sizePx) { if (token.equals(view.getTag(R.id.tag_remote_asset_token))) setCompound(view, bitmap, sizePx); }
    /**
     * Bounds form a sizePx square. Setting top, end and bottom to null replaces all other compound
     * drawables, and the start side is the left in left-to-right layouts.
     */
    private static void setCompound(TextView view, Bitmap bitmap, int sizePx) { try { Drawable d = new BitmapDrawable(view.getResources(), bitmap); d.setBounds(0, 0, sizePx, sizePx); view.setCompoundDrawablesRelative(d, null, null, null); } catch (Throwable ignored) { } }
    private static void setCompoundFallback(TextView view, int res, int sizePx) { try { Drawable d = view.getResources().getDrawable(res); d.setBounds(0, 0, sizePx, sizePx); view.setCompoundDrawablesRelative(d, null, null, null); } catch (Throwable ignored) { } }

    /**
     * A null context or a rejected URL never reaches the cache, so only accepted URLs can be
     * returned from memory.
     */
    private static Bitmap cachedNow(Context context, String url) {
        if (context == null || !allowed(url)) return null;
        return memoryCache.get(url);
    }

    // Disk cache first; otherwise download into a temp file and move it into place.
    private static Bitmap load(Context context, String url) {
        // The cache file name depends only on the URL, so a different URL for the same key is a
        // separate file.
        File cache = cacheFile(context, url);
        Bitmap disk = decode(cache);
        if (disk != null) return disk;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect timeout 7 seconds, read timeout 12 seconds; a timeout throws and ends up
            // returning null.
            conn.setConnectTimeout(7000);
            conn.setReadTimeout(12000);
            conn.setUseCaches(true);
            conn.setRequestProperty("Accept", "image/webp,image/png,image/jpeg");
            // Any status other than 200 returns null before a file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            // An unknown length, reported as -1, passes this check; the streaming count below
            // enforces the cap instead.
            if (conn.getContentLength() > MAX_BYTES) return null;
            // The thread id in the temp name keeps two pool threads downloading the same URL from
            // writing into one file.
            File tmp = new File(cache.getAbsolutePath() + "." + Thread.currentThread().getId() + ".tmp");
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int read;
                int total = 0;
                while ((read = in.read(buf)) != -1) {
                    total += read;
                    // For example, once the running total reaches 4,194,305 bytes the partial temp
                    // file is deleted and nothing reaches the cache path.
                    if (total > MAX_BYTES) { tmp.delete(); return null; }
                    out.write(buf, 0, read);
                }
            }
            // If the rename fails, the bytes are copied over the cache file and the temp file is
            // removed.
            if (!tmp.renameTo(cache)) {
                copy(tmp, cache);
                //noinspection ResultOfMethodCallIgnored
                tmp.delete();
            }
            // Decoding the moved file means the result also passes decode's size checks. If
            // decoding fails, null is returned and the file stays on disk.
            return decode(cache);
        } catch (Throwable ignored) {
            // Malformed URLs, network errors and file errors all end as null, so callers keep
            // whatever they already show.
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static File cacheFile(Context context, String url) {
        // Files live in a subdirectory of the app's cache directory, created on first use.
        File dir = new File(context.getCacheDir(), "style-assets");
        if (!dir.exists()) //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        return new File(dir, sha1(url) + ".img");
    }

    private static Bitmap decode(File file) {
        try {
            // Rejects missing, empty or oversized files before decoding, so a zero-length leftover
            // is treated as a cache miss.
            if (!file.isFile() || file.length() <= 0L || file.length() > MAX_BYTES) return null;
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Throwable ignored) { return null; }
    }

    private static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int read;
            while ((read = in.read(buf)) != -1) out.write(buf, 0, read);
        }
    }

    /**
     * Produces lowercase hex. If the digest cannot be computed, it falls back to the hex of the
     * string's hashCode.
     */
    private static String sha1(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] bytes = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Formatting a negative byte with %02x yields its unsigned value, so -1 becomes "ff"
            // and each byte adds exactly two characters.
            for (byte b : bytes) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Throwable ignored) {
            return Integer.toHexString(s.hashCode());
        }
    }

    /**
     * Pre-order depth-first walk. Map views refresh themselves, and each tagged view is reset to
     * its fallback before its remote asset is requested again.
     */
    private static void walk(View view) {
        if (view instanceof InteractiveWorldMapView) ((InteractiveWorldMapView) view).refreshStyleAssets();
        Object keyTag = view.getTag(R.id.tag_remote_asset_key);
        Object kindTag = view.getTag(R.id.tag_remote_asset_kind);
        Object fallbackTag = view.getTag(R.id.tag_remote_asset_fallback);
        String key = keyTag instanceof String ? (String) keyTag : "";
        String kind = kindTag instanceof String ? (String) kindTag : "";
        // A missing fallback tag gives 0, as on views set up through applyNamed directly; their
        // current image is then kept until the remote one arrives.
        int fallback = fallbackTag instanceof Integer ? ((Integer) fallbackTag).intValue() : 0;
        if ("image".equals(kind) && view instanceof ImageView) {
            if (fallback != 0) ((ImageView) view).setImageResource(fallback);
            applyNamed((ImageView) view, key);
        } else if ("background".equals(kind)) {
            if (fallback != 0) view.setBackgroundResource(fallback);
            applyNamedBackground(view, key);
        } else if ("compound".equals(kind) && view instanceof TextView) {
            Object sizeTag = view.getTag(R.id.tag_remote_asset_size);
            // Defaults to 48 pixels when no size tag was stored.
            int size = sizeTag instanceof Integer ? ((Integer) sizeTag).intValue() : 48;
            if (fallback != 0) setCompoundFallback((TextView) view, fallback, size);
            // applyCompoundStart derives the key again from the fallback resource rather than from
            // the stored key tag.
            applyCompoundStart((TextView) view, fallback, size);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) walk(group.getChildAt(i));
        }
    }

}
