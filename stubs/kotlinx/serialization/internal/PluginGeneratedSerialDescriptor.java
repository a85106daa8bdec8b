// Stand-in for kotlinx.serialization's PluginGeneratedSerialDescriptor (element names in field e).
package kotlinx.serialization.internal;

import kotlinx.serialization.descriptors.SerialDescriptor;

public abstract class PluginGeneratedSerialDescriptor implements SerialDescriptor {
    public final String[] e;

    public PluginGeneratedSerialDescriptor(String[] elementNames) {
        this.e = elementNames;
    }
}
