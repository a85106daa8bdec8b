// Stand-in for OkHttpClient.Builder, renamed.
package http;

public final class HttpClientBuilder {
}
