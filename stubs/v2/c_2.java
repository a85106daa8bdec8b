// Stands for DataTransport's LogEventDropped.Reason (R8-renamed): a is its number.
package v2;

public final class c_2 {
    public final int a;

    public c_2(int a) {
        this.a = a;
    }
}
