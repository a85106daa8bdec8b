// Stand-in for appcompat's obfuscated MenuBuilder.
package l;

public class i_2 {
}
