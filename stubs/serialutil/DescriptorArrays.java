// Stand-in for kotlinx.serialization's compactArray helper, renamed.
package serialutil;

import java.util.List;

import kotlinx.serialization.descriptors.SerialDescriptor;

public final class DescriptorArrays {
    private static final SerialDescriptor[] EMPTY = new SerialDescriptor[0];

    public static SerialDescriptor[] toArray(List descriptors) {
        if (descriptors == null || descriptors.isEmpty()) {
            return EMPTY;
        }
        return (SerialDescriptor[]) descriptors.toArray(EMPTY);
    }
}
