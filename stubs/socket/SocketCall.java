// Stand-in for OkHttp's RealWebSocket call, renamed.
package socket;

import net.Exchange;

public class SocketCall {
    public Exchange exchange;
}
