// Stand-in for the voice SDK's open data-stream descriptor.
package datastream;

public class StreamDescriptor {
    public Object source;
    public long openedAt;
}
