// Stands for DataTransport's SynchronizationGuard.CriticalSection (R8-renamed).
package a3;

public interface b_2 {
    Object b();
}
