// Stand-in for kotlinx.serialization's obfuscated PluginGeneratedSerialDescriptor; j holds its type parameter descriptors.
package c9;

public class f_2 {
    public Object j;
}
