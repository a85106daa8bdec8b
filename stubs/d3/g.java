// Stands for AdMob's AdRequest.Builder (R8-renamed).
package d3;

public final class g {
    private final int kind;

    public g(int kind) {
        this.kind = kind;
    }
}
