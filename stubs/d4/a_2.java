// Stands for Play services' Auth API holder (R8-renamed): a is the Google Sign-In API key.
package d4;

public final class a_2 {
    public static final a_2 a = new a_2();

    private a_2() {}
}
