// Stand-in for the voice SDK's ClientInfo capability enum.
package session;

public enum Capability {
    DATA_STREAM_RPC
}
