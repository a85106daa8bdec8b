/*
 * Sends JSON POST requests to the game server and reports each outcome through a Callback with
 * exactly one of ok() with the raw body or fail() with a user-facing Arabic message. The Direct
 * methods run request() on the caller's thread. postJson and postJsonStructured hand a
 * BackendRequestTask to a shared six-thread pool. Every request carries the session token and the
 * current server and season from ServerSession. Failures that happen before the server is reached
 * are retried twice.
 */
package com.mivovex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public final class BackendHttp {
    /**
     * The pool holds six worker threads, so a seventh concurrent post waits in the executor queue
     * until a worker is free.
     */
    private static final ExecutorService NETWORK = Executors.newFixedThreadPool(6, new ExecutorThreadFactory(1));
    public interface Callback { void ok(String body); void fail(String message); }

    private BackendHttp() {}
    public static Thread createThread(Runnable r){Thread t=new Thread(r,"molook-vps-network");t.setDaemon(true);return t;}
    /**
     * This blocks until the response is read and a callback has run, with up to three attempts, so
     * the caller's thread must be one that may wait on network I/O.
     */
    public static void postJsonStructuredDirect(String u,String j,String t,Callback c){request(u,j,t,c,true,0);}
    public static void postJsonDirect(String u,String j,String t,Callback c){request(u,j,t,c,false,0);}

    /**
     * Flattens line breaks, trims, and caps the text at 360 chars. It then replaces every char
     * that is not a letter, a digit or one of the listed punctuation marks with a space, so server
     * text can be shown inside a message.
     */
    private static String clean(String s){if(s==null)return "";s=s.replace('\n',' ').replace('\r',' ').trim();return(s.length()>360?s.substring(0,360):s).replaceAll("[^\\p{L}\\p{N}_ .:/()،؛؟•-]"," ");}
    /**
     * Prefers the "error" field, then "message", then "code". A body that is not JSON is cleaned
     * and used whole.
     */
    private static String detail(String b){if(b==null||b.trim().isEmpty())return "";try{JSONObject o=new JSONObject(b);return clean(o.optString("error",o.optString("message",o.optString("code",""))));}catch(Exception e){return clean(b);}}
    /**
     * An Arabic detail replaces the whole message. Otherwise the status picks the text and the
     * detail is appended, so 404 with {"error":"NOT_FOUND"} gives the 404 text plus "
     * [NOT_FOUND]".
     */
    private static String friendly(int c,String b){String d=detail(b);String x=d.isEmpty()?"":" ["+d+"]";if(hasArabic(d))return d;
        if("BAD_GOOGLE_TOKEN".equals(d))return "رفض السيرفر رمز Google — راجع Web Client ID في التطبيق والسيرفر";
        if(c==401)return "انتهت جلسة الدخول. سجّل الدخول من جديد."+x;
        if(c==403)return "رفض السيرفر الصلاحية لهذا الحساب."+x;
        if(c==404)return "الخدمة المطلوبة غير متاحة على السيرفر."+x;
        if(c>=500)return "حدث خطأ داخل خادم اللعبة."+x;
        return "تعذر تنفيذ الطلب (HTTP "+c+")"+x;}
    /**
     * Tests the Arabic, Arabic Supplement and Arabic Extended-A Unicode blocks.
     */
    private static boolean hasArabic(String s){if(s==null)return false;for(int i=0;i<s.length();i++){char h=s.charAt(i);if(h>=0x0600&&h<=0x06FF||h>=0x0750&&h<=0x077F||h>=0x08A0&&h<=0x08FF)return true;}return false;}
    public static void postJson(String u,String j,String t,Callback c){NETWORK.execute(new BackendRequestTask(u,j,t,c,1));}
    public static void postJsonStructured(String u,String j,String t,Callback c){NETWORK.execute(new BackendRequestTask(u,j,t,c,0));}
    // In structured mode an error response whose JSON carries error/message/code is handed to ok() as is.
    private static void request(String u,String j,String t,Callback c,boolean s,int a){HttpURLConnection x=null;try{byte[] b=(j==null?"{}":j).getBytes(StandardCharsets.UTF_8);x=(HttpURLConnection)new URL(u).openConnection();x.setConnectTimeout(10000);x.setReadTimeout(25000);x.setRequestMethod("POST");x.setDoOutput(true);x.setUseCaches(false);x.setFixedLengthStreamingMode(b.length);x.setRequestProperty("Content-Type","application/json; charset=utf-8");x.setRequestProperty("Accept","application/json");x.setRequestProperty("Accept-Encoding","gzip");x.setRequestProperty("Connection","keep-alive");if(t!=null&&!t.isEmpty()){x.setRequestProperty("Authorization","Bearer "+t);x.setRequestProperty("X-Molook-Session",t);x.setRequestProperty("Cookie","molook_session="+t);}
        // Non-2xx responses are read from the error stream, which may be null and then leaves the
        // body "". Gzip is unwrapped only when the server declares that encoding.
        x.setRequestProperty("X-Game-Server",ServerSession.currentServer());x.setRequestProperty("X-Game-Season",ServerSession.currentSeason());try(OutputStream o=x.getOutputStream()){o.write(b);}int k=x.getResponseCode();InputStream s0=(k>=200&&k<300)?x.getInputStream():x.getErrorStream();if(s0!=null&&"gzip".equalsIgnoreCase(x.getContentEncoding()))s0=new GZIPInputStream(s0);String r="";if(s0!=null)try(InputStream in=s0;ByteArrayOutputStream z=new ByteArrayOutputStream()){byte[] ch=new byte[8192];int n;while((n=in.read(ch))!=-1)z.write(ch,0,n);r=new String(z.toByteArray(),StandardCharsets.UTF_8);}
        if(k>=200&&k<300)c.ok(r);else if(s){boolean err=false;try{JSONObject o=new JSONObject(r);err=o.has("error")||o.has("message")||o.has("code");if(err)c.ok(r);}catch(Exception ignored){err=false;}if(!err)c.fail(friendly(k,r));}else c.fail(friendly(k,r));
    }catch(Throwable e){if(a<2&&retryableBeforeServer(e)){long w=a==0?250:650;try{Thread.sleep(w);}catch(InterruptedException q){Thread.currentThread().interrupt();}request(u,j,t,c,s,a+1);return;}if(e instanceof UnknownHostException||e instanceof NoRouteToHostException)c.fail("تعذر الوصول إلى خادم اللعبة مؤقتًا. حاول مرة أخرى بعد لحظة.");else if(e instanceof ConnectException)c.fail("خادم اللعبة لم يقبل الاتصال مؤقتًا. حاول مرة أخرى بعد لحظة.");else if(e instanceof SocketTimeoutException)c.fail("استجابة خادم اللعبة تأخرت. احتفظنا بالصفحة كما هي؛ حاول مرة أخرى.");else if(e instanceof IOException)c.fail("تعذر إكمال الطلب من خادم اللعبة مؤقتًا. حاول مرة أخرى.");else c.fail("تعذر تنفيذ الطلب حاليًا. حاول مرة أخرى.");}finally{if(x!=null)x.disconnect();}}
    /**
     * A socket timeout is retried only when its message mentions "connect". A read timeout fails
     * at once because the server may already have received the request.
     */
    private static boolean retryableBeforeServer(Throwable e){if(e instanceof ConnectException||e instanceof UnknownHostException||e instanceof NoRouteToHostException)return true;if(e instanceof SocketTimeoutException){String m=e.getMessage();return m!=null&&m.toLowerCase(Locale.US).contains("connect");}return false;}
}
