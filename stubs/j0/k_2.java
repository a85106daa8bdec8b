// Stands for androidx Credential Manager's GetCredentialRequest (R8-renamed): the credential options asked for.
package j0;

import java.util.List;

public final class k_2 {
    private final List options;

    public k_2(List options) {
        if (options.isEmpty()) throw new IllegalArgumentException("credentialOptions should not be empty");
        this.options = options;
    }
}
