// Stand-in for an R8-merged lambda the voice SDK hands to WebRTC initialization.
package listeners;

public final class LayoutChangeListener {
    public final int kind;

    public LayoutChangeListener(int kind) {
        this.kind = kind;
    }
}
