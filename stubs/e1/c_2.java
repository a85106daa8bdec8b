// Stand-in for androidx.lifecycle's obfuscated ViewModelInitializer; a is its class.
package e1;

public final class c_2 {
    public final Class a;

    public c_2(Class clazz) {
        this.a = clazz;
    }
}
