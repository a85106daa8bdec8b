// Stand-in for the voice SDK's Participant.Identity value class.
package media;

/**
 * Lacks the Kotlin value class toString, so printing gives Object's default.
 */
public final class Identity {
    public final String value;

    public Identity(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identity && value.equals(((Identity) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
