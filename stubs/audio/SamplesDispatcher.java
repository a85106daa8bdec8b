// Stand-in for the voice SDK's audio record samples dispatcher.
package audio;

public interface SamplesDispatcher {
}
