// Stand-in for AdMob's obfuscated signal generator: its context, init success flag and retry count.
package w3;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class i_2 {
    public Object u;
    public final AtomicBoolean L = new AtomicBoolean();
    public final AtomicInteger M = new AtomicInteger();

    public void Y3() {
    }
}
