// Stands for DataTransport's EventStore (R8-renamed); only its type is used.
package z2;

public interface d_2 {
}
