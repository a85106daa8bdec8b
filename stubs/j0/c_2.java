// Stands for androidx Credential Manager's CredentialManager interface (R8-renamed); only its type is used.
package j0;

public interface c_2 {
}
