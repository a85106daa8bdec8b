// Stand-in for the voice SDK's audio buffer callback dispatcher.
package audio;

public interface BufferCallbackDispatcher {
}
