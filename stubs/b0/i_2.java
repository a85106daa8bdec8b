// Stand-in for an obfuscated audio options holder; h holds the AudioAttributes.
package b0;

public class i_2 {
    public Object h;
}
