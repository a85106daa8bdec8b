/*
 * Wraps a token string, storing an empty string in place of null.
 */
package com.mivovex;

public final class VpsTokenResult {
    private final String token;
    public VpsTokenResult(String token) { this.token = token == null ? "" : token; }
    public String getToken() { return token; }
}
