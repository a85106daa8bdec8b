// Stands for androidx Credential Manager's CustomCredential (R8-renamed).
package j0;

import com.google.android.gms.internal.ads.aj;

public class i_2 extends aj {
}
