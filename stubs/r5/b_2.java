// Stands for UMP's ConsentInformation.OnConsentInfoUpdateSuccessListener (R8-renamed).
package r5;

public interface b_2 {
    void b();
}
