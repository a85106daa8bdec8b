// Stand-in for the voice SDK's device-scoped helper built from a Context.
package device;

import android.content.Context;

public final class DeviceContext {
    public final Context context;

    public DeviceContext(Context context) {
        this.context = context;
    }
}
