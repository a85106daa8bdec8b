// Stand-in for an R8-merged OkHttp coroutine lambda over a Response.
package c9;

import j9.u_2;

public final class e_2 {
    public final int a;
    public final u_2 b;

    public e_2(int kind, u_2 response) {
        this.a = kind;
        this.b = response;
    }
}
