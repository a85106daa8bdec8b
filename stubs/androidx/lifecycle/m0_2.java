// Stand-in for androidx.lifecycle's obfuscated ViewModel; a() clears it.
package androidx.lifecycle;

public class m0_2 {
    public boolean cleared;

    public void a() {
        cleared = true;
    }
}
