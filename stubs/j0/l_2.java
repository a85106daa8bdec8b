// Stands for androidx Credential Manager's GetCredentialResponse (R8-renamed): a is the credential.
package j0;

import com.google.android.gms.internal.ads.aj;

public final class l_2 {
    public aj a;
}
