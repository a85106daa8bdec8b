// Stand-in for AdMob's obfuscated flag registry: e.c.a(flag) reads a flag's value.
package k3;

import com.google.android.gms.internal.ads.im;

public final class r_2 {
    public static final r_2 e = new r_2();
    public final Flags c = new Flags();

    public static final class Flags {

        public Object a(Object flag) {
            return ((im) flag).a;
        }
    }
}
