// Stand-in for the voice SDK's data stream sender.
package transfer;

public interface StreamChannel {
    String streamId();
}
