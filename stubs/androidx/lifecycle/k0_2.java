// Stand-in for androidx.lifecycle's obfuscated SavedStateHandlesVM.
package androidx.lifecycle;

public class k0_2 extends m0_2 {
}
