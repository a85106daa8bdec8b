// Stands for UMP's ConsentRequestParameters (R8-renamed); no consent service here reads them.
package n3;

public final class d_2 {
    private final int flags;

    public d_2(int flags) {
        this.flags = flags;
    }
}
