// Stand-in for an obfuscated array element type.
package u8;

public class e_2 {
}
