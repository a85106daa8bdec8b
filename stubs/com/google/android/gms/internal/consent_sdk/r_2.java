// Stands for UMP's internal consent-form source (R8-renamed); only its type is used. This stand-in has none, so no form is ever built.
package com.google.android.gms.internal.consent_sdk;

public abstract class r_2 {
}
