// Stand-in for androidx.fragment's obfuscated LaunchedFragmentInfo; a is the fragment's who.
package androidx.fragment.app;

public class y {
    public String a;
}
