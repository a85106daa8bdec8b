// Stand-in for the companion object of an androidx content-URI helper, renamed.
package content;

public final class UriResolverCompanion {
}
