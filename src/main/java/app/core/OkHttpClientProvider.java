/*
 * Zero-argument function that builds a new HttpClient from a fresh HttpClientBuilder on every
 * invoke; INSTANCE is the shared function object.
 */
package app.core;

import http.HttpClient;
import http.HttpClientBuilder;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

public final class OkHttpClientProvider extends Lambda implements Function0 {
    public static final OkHttpClientProvider INSTANCE = new OkHttpClientProvider(0);

    public OkHttpClientProvider(int kind) {
        super(kind);
    }

    @Override
    public final Object invoke() {
        return new HttpClient(new HttpClientBuilder());
    }

}
