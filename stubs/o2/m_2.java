// Stands for Play Billing's Purchase (R8-renamed): product, purchase token and state.
package o2;

public final class m_2 {
    public static final int PURCHASED = 1;
    public static final int PENDING = 2;
    public final String productId;
    public final String purchaseToken;
    public final int purchaseState;

    public m_2(String productId, String purchaseToken, int purchaseState) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }
}
