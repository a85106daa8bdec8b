// Stand-in for androidx.lifecycle's obfuscated ViewModelStoreOwner.
package androidx.lifecycle;

public interface p0_2 {
    o0_2 e();
}
