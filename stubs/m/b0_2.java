// Stand-in for appcompat's obfuscated MenuPopupWindow.
package m;

public class b0_2 {
}
