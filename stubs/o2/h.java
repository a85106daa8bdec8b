// Stands for Play Billing's ProductDetails (R8-renamed): the product record and its one-time offer.
package o2;

public final class h {
    public final billing.StoreItemData item;
    public final billing.StoreOffer offer;

    public h(billing.StoreItemData item, billing.StoreOffer offer) {
        this.item = item;
        this.offer = offer;
    }
}
