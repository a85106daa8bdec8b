// Stand-in for an obfuscated wrapper around appcompat's MenuPopupWindow.
package b1;

import m.b0_2;

public final class g {
    public final b0_2 a;

    public g(b0_2 popup) {
        this.a = popup;
    }
}
