// Stands for AdMob's RewardItem (R8-renamed); only its type is used.
package a4;

public interface b_2 {
}
