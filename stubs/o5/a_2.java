// Stands for Google ID's GetGoogleIdOption (R8-renamed).
package o5;

public final class a_2 {
}
