// Stand-in for kotlinx.coroutines' obfuscated CancellableContinuationImpl.
package r8;

public class i_2 {
    public Object result;

    /**
     * Ignores onCancellation, which kotlinx.coroutines calls when already cancelled.
     */
    public void z(Object value, Object onCancellation) {
        resumeWith(value);
    }

    public void resumeWith(Object value) {
        result = value;
    }
}
