// Stands for UMP's FormError under the renamed name the consent callbacks use; it is the same type as r5.d_2.
package consent;

public class ConsentFormError extends r5.d_2 {
    public ConsentFormError(int code, String message) {
        super(code, message);
    }
}
