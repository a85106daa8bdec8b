// Stands for androidx Credential Manager's CredentialManagerCallback (R8-renamed).
package j0;

public interface d_2<R, E> {
    void onResult(R result);

    void onError(E error);
}
