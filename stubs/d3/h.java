// Stands for AdMob's AdRequest (R8-renamed), built from its builder.
package d3;

public final class h {
    private final g builder;

    public h(g builder) {
        this.builder = builder;
    }
}
