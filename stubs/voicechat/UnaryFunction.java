// Stand-in for Kotlin's Function1, renamed.
package voicechat;

public interface UnaryFunction {
    Object invoke(Object arg);
}
