// Stand-in for Kotlin's Function1, renamed.
package callbacks;

public interface UnaryFunction {
    Object invoke(Object arg);
}
