// Stand-in for AdMob's VersionInfoParcel, renamed.
package version;

public class VersionInfo {
}
