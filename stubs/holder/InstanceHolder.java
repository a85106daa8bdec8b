// Stand-in for Dagger's InstanceFactory, renamed.
package holder;

public final class InstanceHolder {
    public final Object instance;

    public InstanceHolder(Object instance) {
        this.instance = instance;
    }
}
