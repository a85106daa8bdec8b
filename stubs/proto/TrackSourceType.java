// Stand-in for the voice SDK's TrackSource protobuf enum.
package proto;

public enum TrackSourceType {
    MICROPHONE
}
