// Stand-in for an AdMob listenable future, renamed.
package future;

public class PendingResult {
}
