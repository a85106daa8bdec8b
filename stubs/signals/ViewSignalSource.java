// Stand-in for AdMob's view signal provider, renamed.
package signals;

public interface ViewSignalSource {
    Object getViewSignals();
}
