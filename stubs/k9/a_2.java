// Stand-in for OkHttp's obfuscated named thread factory.
package k9;

import java.util.concurrent.ThreadFactory;

public interface a_2 extends ThreadFactory {
}
