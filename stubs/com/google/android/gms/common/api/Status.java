// Stands for Play services' Status: a status code (a) and its message.
package com.google.android.gms.common.api;

public final class Status {
    public final int a;
    private final String message;

    public Status(int a, String message) {
        this.a = a;
        this.message = message;
    }

    @Override
    public String toString() {
        return a + ": " + message;
    }
}
