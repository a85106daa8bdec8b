// Stand-in for the voice SDK's Participant: property values read through stateDelegate.
package media;

import java.util.HashMap;
import java.util.Map;

public class Participant {
    public static final Object[] PROPERTIES = new Object[16];
    public final StateDelegate stateDelegate = new StateDelegate();

    public static class StateDelegate {
        public final Map values = new HashMap();

        public Object read(Object property) {
            Object value = values.get(property);
            return value != null ? value : 0;
        }
    }
}
