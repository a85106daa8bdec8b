// Stand-in for an R8-merged appcompat Runnable (the cascading menu's delayed submenu action).
package a4;

import l.i_2;
import l.j;

public final class e_2 implements Runnable {
    public final Object a;
    public final l.e_2 b;
    public final j c;
    public final i_2 d;
    public final int e;

    public e_2(Object owner, l.e_2 next, j item, i_2 menu, int kind, boolean unused) {
        this.a = owner;
        this.b = next;
        this.c = item;
        this.d = menu;
        this.e = kind;
    }

    @Override
    public void run() {
    }
}
