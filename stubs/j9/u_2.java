// Stand-in for OkHttp's obfuscated Response.
package j9;

public class u_2 {
}
