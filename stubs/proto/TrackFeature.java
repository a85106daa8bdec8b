// Stand-in for the voice SDK's AudioTrackFeature protobuf enum.
package proto;

public enum TrackFeature {
    TF_NO_DTX,
    TF_PRECONNECT_BUFFER
}
