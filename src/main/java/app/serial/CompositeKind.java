/*
 * Four shared CompositeKind constants, each built with the same constructor argument 3; the class
 * adds nothing to CompositeBaseKind.
 */
package app.serial;

public final class CompositeKind extends CompositeBaseKind {

    public static final CompositeKind KIND_B = new CompositeKind(3);
    public static final CompositeKind KIND_C = new CompositeKind(3);
    public static final CompositeKind KIND_D = new CompositeKind(3);
    public static final CompositeKind KIND_E = new CompositeKind(3);

    public CompositeKind(int i) {
        super(i);
    }
}
