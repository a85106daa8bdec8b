// Stands for DataTransport's Priority (R8-renamed).
package p2;

public enum d_2 {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
