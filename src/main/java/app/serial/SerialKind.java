/*
 * Abstract Kind subtype that ScalarKind extends; it only forwards its constructor argument.
 */
package app.serial;

import kinds.Kind;

public abstract class SerialKind extends Kind {

    public SerialKind(int i) {
        super(i);
    }
}
