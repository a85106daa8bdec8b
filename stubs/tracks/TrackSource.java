// Stand-in for the voice SDK's Track.Source.
package tracks;

import proto.TrackSourceType;

public class TrackSource {

    public TrackSourceType toSourceType() {
        return TrackSourceType.MICROPHONE;
    }
}
