// Stand-in for the voice SDK's audio track publish options.
package media;

import tracks.TrackSource;

public class TrackOptions {
    public boolean dtx = true;
    public boolean extraEnabled = true;
    public boolean preconnectBuffer;
    public TrackSource source;
}
