// Stand-in for the voice SDK's AddTrackRequest protobuf builder.
package proto;

import com.google.protobuf.t_2;

public class TrackRequestBuilder extends t_2 {
}
