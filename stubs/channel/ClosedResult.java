// Stand-in for kotlinx.coroutines' closed-channel marker, renamed.
package channel;

public class ClosedResult {
}
