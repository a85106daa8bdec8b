// Stands for Play services' OnCompleteListener (R8-renamed).
package n5;

public interface c_2 {
    void f(h task);
}
