// Stand-in for androidx.fragment's obfuscated FragmentManager: pending permission requests C and fragment store c.
package androidx.fragment.app;

import java.util.ArrayDeque;
import java.util.HashMap;

public class b0_2 {
    public final ArrayDeque C = new ArrayDeque();
    public final Store c = new Store();

    public static class Store {
        public final HashMap<String, Fragment> active = new HashMap<>();

        public Fragment h(String who) {
            return active.get(who);
        }
    }
}
