// Stand-in for OkHttp's obfuscated Callback.
package j9;

import java.io.IOException;

import n9.g;

public interface d_2 {
    void a(g call, u_2 response);

    void f(g call, IOException e);
}
