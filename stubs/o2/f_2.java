// Stands for Play Billing's BillingResult (R8-renamed); only its type is used so far.
package o2;

public final class f_2 {
}
