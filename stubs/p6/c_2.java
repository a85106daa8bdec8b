// Stand-in for an obfuscated Dagger InstanceFactory: get() returns the held instance f.
package p6;

public class c_2 {
    public final Object f;

    public c_2(Object instance) {
        this.f = instance;
    }

    public Object get() {
        return f;
    }
}
