// Stand-in for the voice SDK's connectivity manager source.
package connectivity;

public interface ConnectivitySource {
}
