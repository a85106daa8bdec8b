// Stand-in for OkHttpClient, renamed.
package http;

public class HttpClient extends NetworkClient {
    public final HttpClientBuilder builder;

    public HttpClient(HttpClientBuilder builder) {
        this.builder = builder;
    }
}
