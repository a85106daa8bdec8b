// Stand-in for kotlinx.serialization's obfuscated hashCodeImpl helper: a descriptor's hash from its name, type parameters and elements.
package e9;

import java.util.Arrays;

import kotlinx.serialization.descriptors.SerialDescriptor;

public final class m0_2 {

    public static Object d(SerialDescriptor descriptor, Object typeParameters) {
        int result = descriptor.getSerialName().hashCode();
        result = 31 * result + Arrays.hashCode((Object[]) typeParameters);
        int namesHash = 1;
        int kindHash = 1;
        for (int i = 0; i < descriptor.getElementsCount(); i++) {
            SerialDescriptor element = descriptor.getElementDescriptor(i);
            namesHash = 31 * namesHash + element.getSerialName().hashCode();
            kindHash = 31 * kindHash + element.getKind().hashCode();
        }
        result = 31 * result + namesHash;
        return 31 * result + kindHash;
    }
}
