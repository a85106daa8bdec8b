// Stand-in for the voice SDK's RemoteParticipant.
package media;

public class RemoteParticipant extends Participant {
}
