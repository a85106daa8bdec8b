// Stands for a Play Billing product record (renamed): product id and title.
package billing;

public final class StoreItemData {
    public final String productId;
    public final String title;

    public StoreItemData(String productId, String title) {
        this.productId = productId;
        this.title = title;
    }
}
