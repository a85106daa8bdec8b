/*
 * Loads avatar images from URLs into ImageViews, either cropped into a circle or shown square, and
 * prepares a picked image for upload. Decoded bitmaps share one in-memory LRU cache, and downloads
 * run on a three-thread pool. The square path also reads raw bytes back from files in the app
 * cache directory. request allows only one download per URL. Later callers for that URL park their
 * callbacks in WAITING, and fetchAvatar posts every callback to the main thread once the bitmap is
 * cached. Each view is tagged with its URL before the request, so a late callback only paints a
 * view that still wants that URL.
 */
package com.mivovex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

public final class AvatarManager {
    /**
     * All downloads run on these three daemon threads, made by ExecutorThreadFactory through
     * newAvatarThread.
     */
    private static final ExecutorService NET = Executors.newFixedThreadPool(3, new ExecutorThreadFactory());
    /**
     * Holds the URLs whose download is in flight. The URL sets here and the WAITING map are
     * changed together, under a lock on this set.
     */
    private static final Set<String> LOADING = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Holds the callbacks of callers that asked for a URL already downloading. It is only read or
     * changed inside synchronized (LOADING).
     */
    private static final Map<String, List<Runnable>> WAITING = new HashMap<String, List<Runnable>>();
    /**
     * The capacity of 8192 is counted in the units returned by sizeOf, so it is roughly 8 MB of
     * pixel data.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8192) {
        // Counts each bitmap in kilobytes, with at least 1, e.g. 256x256 ARGB_8888 is 262144
        // bytes, which counts as 256.
        @Override public int sizeOf(String key, Bitmap value) { return Math.max(1, value.getByteCount() / 1024); }
    };
    private AvatarManager() {}

    public static String url(JSONObject profile) {
        if (profile == null) return "";
        // Prefers avatarUrl, falls back to avatar_url, and trims the result, so a profile with
        // neither key yields an empty string.
        return profile.optString("avatarUrl", profile.optString("avatar_url", "")).trim();
    }

    public static void load(ImageView image, JSONObject profile) {
        load(image, url(profile), R.drawable.ic_game_icon_small);
    }

    public static void loadSquare(ImageView image, JSONObject profile) {
        loadSquare(image, url(profile));
    }

    /**
     * Shows the fallback drawable first. A memory-cache hit is drawn as a circle at once, and a
     * miss starts a download whose callback (mode 1) draws the circle later. The disk copy is not
     * consulted here.
     */
    public static void load(ImageView image, String url, int fallbackDrawable) {
        if (image == null) return;
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RemoteStyleAssets.apply(image, fallbackDrawable);
        // The tag is set before any early return, so an older pending callback for a different URL
        // finds a mismatch and leaves this view alone.
        image.setTag(url == null ? "" : url);
        if (url == null || url.isEmpty()) return;
        Bitmap cached = CACHE.get(url);
        if (cached != null) { setCircle(image, cached); return; }
        request(image.getContext(), url, new AvatarRunnable(image, url, 1));
    }

    public static void loadSquare(ImageView image, String url) {
        if (image == null) return;
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setTag(url == null ? "" : url);
        if (url == null || url.isEmpty()) {
            RemoteStyleAssets.apply(image, R.drawable.ic_game_icon_small);
            return;
        }
        Bitmap cached = CACHE.get(url);
        // A miss in memory tries the disk copy, which diskCached also puts into the memory cache.
        if (cached == null) cached = diskCached(image.getContext(), url);
        if (cached != null) { image.setImageBitmap(cached); return; }
        // Clears the old picture so a recycled view does not show a previous avatar while the
        // download runs.
        image.setImageDrawable(null);
        request(image.getContext(), url, new AvatarRunnable(image, url, 0));
    }

    public static void request(Context context, String url, Runnable onReady) {
        if (context == null || url == null || url.isEmpty()) return;
        // A cache hit runs the callback right away on the caller's thread rather than posting it.
        if (CACHE.get(url) != null) {
            if (onReady != null) onReady.run();
            return;
        }
        // Only one download per URL at a time
        synchronized (LOADING) {
            // add returns false when the URL is already loading. The callback then waits for the
            // running download, and a null callback is simply dropped.
            if (!LOADING.add(url)) {
                if (onReady != null) {
                    List<Runnable> waiting = WAITING.get(url);
                    if (waiting == null) { waiting = new ArrayList<Runnable>(); WAITING.put(url, waiting); }
                    waiting.add(onReady);
                }
                return;
            }
        }
        // The application context is passed to the pool thread so the download does not hold on to
        // an activity.
        final Context app = context.getApplicationContext();
        NET.execute(new Runnable() { @Override public void run() { fetchAvatar(url, app, onReady); } });
    }

    public static Bitmap cached(String url) { return (url == null || url.isEmpty()) ? null : CACHE.get(url); }

    public static void clear(String url) { if (url != null && !url.isEmpty()) CACHE.remove(url); }

    public static Bitmap circle(Bitmap source, int sizePx) {
        int size = Math.max(24, sizePx);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Center-crop scale: the larger ratio makes the shorter side fill the circle. For example,
        // a 200x100 source at size 72 gives scale max(0.36, 0.72) = 0.72, so it is drawn 144x72,
        // shifted by dx = -36 and dy = 0. The output is never smaller than 24 px.
        float scale = Math.max(size / (float) Math.max(1, source.getWidth()), size / (float) Math.max(1, source.getHeight()));
        float dx = (size - source.getWidth() * scale) * .5f;
        float dy = (size - source.getHeight() * scale) * .5f;
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        float radius = size * .5f;
        canvas.drawCircle(radius, radius, radius, paint);
        return out;
    }

    public static void setCircle(ImageView image, Bitmap source) {
        if (image == null || source == null) return;
        // Uses the larger laid-out dimension. If the view is unmeasured (0) or at most 48 px, it
        // falls back to 72 dp, e.g. 216 px at density 3.
        int viewSize = Math.max(48, Math.max(image.getWidth(), image.getHeight()));
        if (viewSize <= 48) viewSize = (int) (72f * image.getResources().getDisplayMetrics().density + .5f);
        image.setImageBitmap(circle(source, viewSize));
    }

    static void fetchAvatar(String url, Context context, Runnable onReady) {
        HttpURLConnection cx = null;
        try {
            URL target = new URL(url);
            cx = (HttpURLConnection) target.openConnection();
            cx.setConnectTimeout(8000);
            cx.setReadTimeout(12000);
            cx.setUseCaches(true);
            cx.setRequestMethod("GET");
            cx.setRequestProperty("Accept", "image/jpeg");
            // The bearer token is attached only when the URL has the same protocol, host and port
            // as the backend base. Avatars on other hosts get no Authorization header.
            String bearer = isBackendUrl(target) ? ServerSession.token(context) : null;
            if (bearer != null && !bearer.isEmpty()) cx.setRequestProperty("Authorization", "Bearer " + bearer);
            cx.setRequestProperty("X-Game-Server", ServerSession.currentServer());
            cx.setRequestProperty("X-Game-Season", ServerSession.currentSeason());
            // On a non-200 status nothing is cached. The finally block still frees the URL, and
            // because the cache stays empty no callbacks run.
            if (cx.getResponseCode() != 200) return;
            try (InputStream input = cx.getInputStream(); ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                int total = 0;
                while ((read = input.read(buffer)) != -1) {
                    total += read;
                    // Stops at 1,100,000 bytes read. The thrown exception is caught below, so an
                    // oversized image is neither cached nor written to disk.
                    if (total > 1_100_000) throw new IOException("avatar too large");
                    output.write(buffer, 0, read);
                }
                byte[] bytes = output.toByteArray();
                Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (decoded == null || decoded.getWidth() <= 0 || decoded.getHeight() <= 0) return;
                CACHE.put(url, decoded);
                // The raw downloaded bytes are written to disk. A write failure is ignored because
                // the memory cache already holds the bitmap.
                try (FileOutputStream diskOut = new FileOutputStream(diskFile(context, url))) { diskOut.write(bytes); } catch (Throwable ignored) {}
            }
        } catch (Exception ignored) {
        } finally {
            if (cx != null) cx.disconnect();
            List<Runnable> waiting;
            // Removing both entries under the same lock request uses means a request arriving
            // after this point starts a fresh download, instead of queueing onto a list nobody
            // will run.
            synchronized (LOADING) {
                LOADING.remove(url);
                waiting = WAITING.remove(url);
            }
            // Callbacks are posted only when the bitmap reached the cache, so on failure the
            // requester and any waiters are never called.
            if (CACHE.get(url) != null) {
                Handler main = new Handler(Looper.getMainLooper());
                if (onReady != null) main.post(onReady);
                if (waiting != null) for (Runnable r : waiting) main.post(r);
            }
        }
    }

    private static boolean isBackendUrl(URL target) {
        try {
            URL base = new URL(BackendConfig.API_BASE);
            int basePort = base.getPort() == -1 ? base.getDefaultPort() : base.getPort();
            int targetPort = target.getPort() == -1 ? target.getDefaultPort() : target.getPort();
            return base.getProtocol().equalsIgnoreCase(target.getProtocol())
                    && base.getHost().equalsIgnoreCase(target.getHost())
                    && basePort == targetPort;
        } catch (Exception e) {
            return false;
        }
    }

    private static Bitmap diskCached(Context context, String url) {
        try {
            File file = diskFile(context, url);
            // A missing file, or one shorter than 16 bytes, is treated as absent.
            if (!file.isFile() || file.length() < 16) return null;
            Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (b != null) CACHE.put(url, b);
            return b;
        } catch (Throwable ignored) { return null; }
    }

    private static File diskFile(Context context, String url) {
        File dir = new File(context.getCacheDir(), "molook-avatars");
        if (!dir.exists()) dir.mkdirs();
        // The file name is the hex form of url.hashCode() plus .img, inside a molook-avatars
        // folder that is created on demand.
        return new File(dir, Integer.toHexString(url.hashCode()) + ".img");
    }

    public static String encodeForUpload(Context context, Uri uri) throws IOException {
        if (context == null || uri == null) throw new IOException("NO_IMAGE");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            if (input == null) throw new IOException("NO_IMAGE");
            BitmapFactory.decodeStream(input, null, bounds);
        }
        // The first pass decodes bounds only, to read the dimensions without allocating pixels.
        // Images under 32 px on either side are rejected.
        if (bounds.outWidth < 32 || bounds.outHeight < 32) throw new IOException("BAD_IMAGE");
        // The sample size doubles until both sides fit within 1600, e.g. 4000x3000 goes to sample
        // 2 (2000 is still over), then 4 (1000x750).
        int sample = 1;
        while ((bounds.outWidth / sample) > 1600 || (bounds.outHeight / sample) > 1600) sample *= 2;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap;
        // The stream is reopened because the bounds pass already consumed the first one.
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            if (input == null) throw new IOException("NO_IMAGE");
            bitmap = BitmapFactory.decodeStream(input, null, options);
        }
        if (bitmap == null) throw new IOException("BAD_IMAGE");

        // Crops the largest centered square, e.g. 1000x750 becomes 750x750 starting at x = 125.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - side) / 2;
        int y = (bitmap.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(bitmap, x, y, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, 512, 512, true);
        // Frees the intermediates unless one is the same object as the next. createBitmap and
        // createScaledBitmap may hand back their input unchanged.
        if (square != bitmap && !square.isRecycled()) square.recycle();
        if (bitmap != scaled && !bitmap.isRecycled()) bitmap.recycle();

        // Tries JPEG quality 86, then 76, then 66 until the result is at most 700,000 bytes, and
        // fails if even 66 is larger.
        byte[] bytes = compress(scaled, 86);
        if (bytes.length > 700_000) bytes = compress(scaled, 76);
        if (bytes.length > 700_000) bytes = compress(scaled, 66);
        if (!scaled.isRecycled()) scaled.recycle();
        if (bytes.length > 700_000) throw new IOException("IMAGE_TOO_LARGE");
        // NO_WRAP keeps the Base64 text on one line without line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] compress(Bitmap bitmap, int quality) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) throw new IOException("ENCODE_FAILED");
        return out.toByteArray();
    }

    private static void applyCircleIfTagged(ImageView image, String url) {
        Object tag = image.getTag();
        // Paints only if the view's tag still equals this URL, so a view reused for another avatar
        // is left untouched.
        if (tag == null || !url.equals(tag.toString())) return;
        Bitmap cached = CACHE.get(url);
        if (cached != null) setCircle(image, cached);
    }

    private static void applySquareIfTagged(ImageView image, String url) {
        Object tag = image.getTag();
        if (tag == null || !url.equals(tag.toString())) return;
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(cached);
        }
    }

    /**
     * Package-level entry points to the tag-checked painters.
     */
    static void setCircleIfTagged(ImageView image, String url) { applyCircleIfTagged(image, url); }
    static void setSquareIfTagged(ImageView image, String url) { applySquareIfTagged(image, url); }

    static Thread newAvatarThread(Runnable fn) {
        Thread thread = new Thread(fn, "molook-avatar");
        // As daemon threads, pool workers do not keep the process alive on their own.
        thread.setDaemon(true);
        return thread;
    }

    private static final class AvatarRunnable implements Runnable {
        private final ImageView view; private final String url; private final int mode;
        AvatarRunnable(ImageView view, String url, int mode) { this.view = view; this.url = url; this.mode = mode; }
        @Override public void run() {
            // Mode 1 comes from the circular load and mode 0 from the square load.
            if (mode == 1) applyCircleIfTagged(view, url);
            else applySquareIfTagged(view, url);
        }
    }

    private static final class ExecutorThreadFactory implements ThreadFactory {
        @Override public Thread newThread(Runnable runnable) { return newAvatarThread(runnable); }
    }
}
