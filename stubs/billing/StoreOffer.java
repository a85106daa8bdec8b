// Stands for a Play Billing product offer (renamed): its formatted price.
package billing;

public final class StoreOffer {
    public final String formattedPrice;

    public StoreOffer(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }
}
