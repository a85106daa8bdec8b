// Stand-in for DataStore's obfuscated file producer.
package e7;

public interface g {
    Object a();
}
