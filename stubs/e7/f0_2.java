// Stand-in for the voice SDK's obfuscated holder whose a is closed with l().
package e7;

public class f0_2 {
    public Closer a;

    public interface Closer {
        void l();
    }
}
