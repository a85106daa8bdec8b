// Stand-in for the voice SDK's audio options.
package audio;

public final class AudioOptions {
}
