// Stand-in for Dagger's Provider interface, renamed.
package provision;

public interface ValueProvider {
    Object get();
}
