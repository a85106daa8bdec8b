// Stand-in for the voice SDK's signal client: its connect job and web socket.
package session;

import socket.SocketCall;

public class FailureTask {
    public Object connectJob;
    public SocketCall webSocket;
}
