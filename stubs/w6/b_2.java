// Stand-in for an obfuscated javax.inject-style Provider (the voice SDK's DI).
package w6;

public interface b_2 {
    Object get();
}
