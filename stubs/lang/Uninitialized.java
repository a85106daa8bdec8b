// Stand-in for Kotlin's UNINITIALIZED_VALUE marker of lazy values, renamed.
package lang;

public final class Uninitialized {
    public static final Uninitialized MARKER = new Uninitialized();

    private Uninitialized() {
    }
}
