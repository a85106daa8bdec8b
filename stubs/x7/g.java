// Stand-in for an obfuscated array element type.
package x7;

public class g {
}
