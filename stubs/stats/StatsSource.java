// Stand-in for the voice SDK's stats-capable peer connection.
package stats;

public interface StatsSource {
}
