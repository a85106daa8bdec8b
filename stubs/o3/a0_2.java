// Stand-in for AdMob's obfuscated client singleton holder.
package o3;

public final class a0_2 {
    public static final Object b = new Object();
}
