// Stands for DataTransport's SQLiteEventStore.Function (R8-renamed): work done on the event database.
package z2;

public interface e_2 {
    Object apply(Object db);
}
