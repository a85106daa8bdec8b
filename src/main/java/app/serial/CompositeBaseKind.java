/*
 * Abstract Kind subtype that CompositeKind extends; it adds no behaviour.
 */
package app.serial;

import kinds.Kind;

public abstract class CompositeBaseKind extends Kind {

    public CompositeBaseKind(int i) {
        super(i);
    }
}
