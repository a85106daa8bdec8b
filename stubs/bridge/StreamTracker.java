// Stand-in for the voice SDK's data-stream manager (open streams by id).
package bridge;

import java.util.Collections;
import java.util.LinkedHashMap;

public class StreamTracker {
    public final Object openStreams = Collections.synchronizedMap(new LinkedHashMap());
}
