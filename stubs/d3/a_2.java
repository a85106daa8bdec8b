// Stand-in for androidx.lifecycle's obfuscated CreationExtras; a holds the extras.
package d3;

import java.util.LinkedHashMap;
import java.util.Map;

public class a_2 {
    public final Map a = new LinkedHashMap();
}
