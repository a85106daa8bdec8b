// Stands for Credential Manager's Credential (R8-renamed into AdMob's package): its type string (f) and data bundle (h_2).
package com.google.android.gms.internal.ads;

public class aj {
    public Object f;
    public Object h_2;
}
