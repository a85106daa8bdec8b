// Stand-in for OkHttp's obfuscated RealCall.
package n9;

public class g {
}
