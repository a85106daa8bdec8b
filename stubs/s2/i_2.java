// Stands for DataTransport's TransportContext (R8-renamed): a is the backend name, c the priority.
package s2;

public final class i_2 {
    public final String a;
    public final p2.d_2 c;

    public i_2(String a, p2.d_2 c) {
        this.a = a;
        this.c = c;
    }
}
