// Stand-in for the voice SDK's communication-mode workaround.
package audio;

public interface CommunicationFix {
}
