// Stand-in for appcompat's obfuscated MenuItemImpl.
package l;

public class j {
}
