// Stand-in for androidx.lifecycle's obfuscated HasDefaultViewModelProviderFactory.
package androidx.lifecycle;

import d3.a_2;

public interface h {
    a_2 c();
}
