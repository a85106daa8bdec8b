// Stand-in for Kotlin's Function1, renamed.
package functions;

public interface UnaryFunction {
    Object invoke(Object arg);
}
