// Stands for Play Billing's ProductDetails (R8-renamed); only its type is used so far.
package o2;

public final class h {
}
