// Stands for a Play Billing result holder (R8-renamed); only its type is used so far.
package o2;

public final class m_2 {
}
