// Stands for a Play Billing product record (renamed); only its type is used so far.
package billing;

public final class StoreItemData {
}
