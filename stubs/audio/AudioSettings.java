// Stand-in for the voice SDK's audio settings.
package audio;

public final class AudioSettings {
}
