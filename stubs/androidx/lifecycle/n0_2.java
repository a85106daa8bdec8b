// Stand-in for androidx.lifecycle's obfuscated ViewModelProvider key holder; b is the VIEW_MODEL_KEY.
package androidx.lifecycle;

public final class n0_2 {
    public static final Object b = new Object();
}
