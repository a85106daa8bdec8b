// Stand-in for Dagger's Factory/Provider interface, renamed.
package supply;

public interface Source {
    Object get();
}
