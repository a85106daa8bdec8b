// Stands for UMP's ConsentInformation interface (R8-renamed); only its type is used.
package r5;

public interface c_2 {
}
