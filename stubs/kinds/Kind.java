// Stand-in for kotlinx.serialization's SerialKind base class, renamed.
package kinds;

public abstract class Kind {
    public final int arity;

    public Kind(int arity) {
        this.arity = arity;
    }
}
