// Stands for AdMob's AdSize (R8-renamed): width and height in dp; h is the 320x50 banner.
package d3;

public final class i_2 {
    public static final i_2 h = new i_2(320, 50);

    private final int width;
    private final int height;

    private i_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
