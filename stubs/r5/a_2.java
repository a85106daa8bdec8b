// Stands for UMP's ConsentInformation.OnConsentInfoUpdateFailureListener (R8-renamed).
package r5;

public interface a_2 {
    void a(d_2 error);
}
