/*
 * Nine shared ScalarKind constants, each built with argument 3; the class extends the abstract
 * SerialKind and only passes its argument on to Kind.
 */
package app.serial;

public final class ScalarKind extends SerialKind {

    public static final ScalarKind KIND_B = new ScalarKind(3);
    public static final ScalarKind KIND_C = new ScalarKind(3);
    public static final ScalarKind KIND_D = new ScalarKind(3);
    public static final ScalarKind KIND_E = new ScalarKind(3);
    public static final ScalarKind KIND_F = new ScalarKind(3);
    public static final ScalarKind KIND_G = new ScalarKind(3);
    public static final ScalarKind KIND_H = new ScalarKind(3);
    public static final ScalarKind KIND_I = new ScalarKind(3);
    public static final ScalarKind KIND_J = new ScalarKind(3);

    public ScalarKind(int i) {
        super(i);
    }
}
