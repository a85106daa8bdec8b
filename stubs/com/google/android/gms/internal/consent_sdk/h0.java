// Stand-in for UMP's internal consent-form action handler (R8-renamed).
package com.google.android.gms.internal.consent_sdk;

import java.util.concurrent.Executor;

import org.json.JSONObject;

public interface h0 {
    Executor a_4();

    boolean b(String action, JSONObject args);
}
