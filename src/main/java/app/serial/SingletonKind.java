/*
 * Kind subtype with one shared INSTANCE, built with argument 3.
 */
package app.serial;

import kinds.Kind;

public final class SingletonKind extends Kind {

    public static final SingletonKind INSTANCE = new SingletonKind(3);

    public SingletonKind(int i) {
        super(i);
    }
}
