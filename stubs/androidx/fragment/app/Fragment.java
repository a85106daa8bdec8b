// Stand-in for androidx.fragment's Fragment: the permission-result hook that FragmentManager hands results to.
package androidx.fragment.app;

public class Fragment {
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
