/*
 * Kind subtype with two shared constants, both built with the argument 3.
 */
package app.serial;

import kinds.Kind;

public final class ChoiceKind extends Kind {

    public static final ChoiceKind KIND_B = new ChoiceKind(3);
    public static final ChoiceKind KIND_C = new ChoiceKind(3);

    public ChoiceKind(int i) {
        super(i);
    }
}
