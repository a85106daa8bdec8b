// Stands for a Play Billing product offer (renamed); only its type is used so far.
package billing;

public final class StoreOffer {
}
