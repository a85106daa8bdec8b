// Stand-in for AdMob's obfuscated SDKCore WebView result.
package w3;

public class n_2 {
}
