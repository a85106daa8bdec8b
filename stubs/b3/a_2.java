// Stands for DataTransport's Clock (R8-renamed).
package b3;

public interface a_2 {
    long a();
}
