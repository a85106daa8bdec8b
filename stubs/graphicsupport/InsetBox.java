// Stands for androidx's Insets (renamed): the top and bottom insets in pixels.
package graphicsupport;

public final class InsetBox {
    public final int top;
    public final int bottom;

    public InsetBox(int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
    }
}
