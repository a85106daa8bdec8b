// Stand-in for the voice SDK's AddTrackRequest protobuf message.
package proto;

import java.util.Set;

public class TrackRequest {
    public boolean disableDtx;
    public boolean extraDisabled;
    public Set features;
    public TrackSourceType source;

    public static void setDisableDtx(TrackRequest request, boolean value) {
        request.disableDtx = value;
    }

    public static void setExtraDisabled(TrackRequest request, boolean value) {
        request.extraDisabled = value;
    }

    public static void setFeatures(TrackRequest request, Set value) {
        request.features = value;
    }

    public static void setSource(TrackRequest request, TrackSourceType value) {
        request.source = value;
    }
}
