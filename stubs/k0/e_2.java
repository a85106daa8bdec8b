// Stands for androidx Credential Manager's GetCredentialException (R8-renamed): a() is its error message.
package k0;

public class e_2 extends Exception {
    public e_2(String message) {
        super(message);
    }

    public String a() {
        return getMessage();
    }
}
