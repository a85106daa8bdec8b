// Stand-in for Kotlin's Ref.ObjectRef, renamed.
package jvmsupport;

public final class ValueRef {
    public Object value;
}
