// Stand-in for androidx.fragment's obfuscated LaunchedFragmentInfo; a is the fragment's who, b its request code.
package androidx.fragment.app;

public class y {
    public String a;
    public int b;
}
