// Stand-in for AdMob's obfuscated ad web view: d0().p is its load listener.
package com.google.android.gms.internal.ads;

public abstract class b10 {
    public final Client client = new Client();

    public static class Client {
        public Object p;
    }

    public Client d0() {
        return client;
    }

    public abstract void loadUrl(String url);
}
