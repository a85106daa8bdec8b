// Stand-in for the DI runtime's Provider interface (javax.inject.Provider), renamed.
package inject;

public interface ValueSupplier {
    Object get();
}
