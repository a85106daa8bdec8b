// Stand-in for the descriptor type kotlinx.serialization's element builder takes, renamed.
package schema;

import kotlinx.serialization.descriptors.SerialDescriptor;

public interface DescriptorSource extends SerialDescriptor {
}
