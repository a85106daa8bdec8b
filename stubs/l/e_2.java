// Stand-in for appcompat's obfuscated CascadingMenuInfo; b is its menu.
package l;

public class e_2 {
    public i_2 b;
}
