// Stand-in for the voice SDK's room participant map.
package session;

import java.util.Map;

public interface ParticipantRegistry {
    Map participants();
}
