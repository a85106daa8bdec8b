// Stand-in for OkHttp's call factory, renamed.
package http;

public abstract class NetworkClient {
}
