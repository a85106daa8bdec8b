// Stand-in for Kotlin's Function0, renamed; implementers override one of its three names, the others reach it.
package voicechat;

public interface ValueSupplier {

    default Object invoke() {
        return get();
    }

    default Object get() {
        return createValue();
    }

    default Object createValue() {
        return invoke();
    }
}
