// Stand-in for androidx.lifecycle's obfuscated CreationExtras.Empty holder.
package e1;

public final class a_2 {
    public static final d3.a_2 f = new d3.a_2();
}
