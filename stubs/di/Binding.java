// Stand-in for Dagger's Provider interface, renamed.
package di;

public interface Binding {
    Object get();
}
