// Stands for an UMP-internal component part (R8-renamed); only its type is used.
package com.google.android.gms.internal.consent_sdk;

public abstract class g {
}
