// Stands for DataTransport's PriorityMapping (R8-renamed): the number a priority is stored under.
package c3;

public final class a_2 {
    private a_2() {}

    public static int a(p2.d_2 priority) {
        return priority.ordinal();
    }
}
