// Stands for UMP's internal "form not shown" task (R8-renamed): tells the dismissal listener (the game's ConsentResultCallback, which R8 left in place of the listener interface) why, by code.
package com.google.android.gms.internal.consent_sdk;

public final class o_2 implements Runnable {
    private final Object listener;
    private final int code;

    public o_2(Object listener, int code) {
        this.listener = listener;
        this.code = code;
    }

    @Override
    public void run() {
        String message;
        switch (code) {
            case 0: message = "No consentInformation."; break;
            case 1: message = "Privacy options form is being loaded."; break;
            case 2: message = "Privacy options form is not required."; break;
            default: message = "Privacy options form is unavailable."; break;
        }
        ((com.mivovex.ConsentResultCallback) listener).handleConsentResult(new o1_2(code, message).a());
    }
}
