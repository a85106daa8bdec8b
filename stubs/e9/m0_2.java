// Stand-in for kotlinx.serialization's obfuscated hashCodeImpl helper.
package e9;

import c9.f_2;

import java.util.Objects;

public final class m0_2 {

    public static Object d(f_2 descriptor, Object typeParameters) {
        return 31 * System.identityHashCode(descriptor) + Objects.hashCode(typeParameters);
    }
}
