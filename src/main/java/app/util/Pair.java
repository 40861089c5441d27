/*
 * Holds a typed object together with an untyped value; both fields are public and can be
 * reassigned.
 */
package app.util;

public class Pair<T> {

    public Pair(T object, Object value) {
        this.object = object;
        this.value = value;
    }

    public T object;
    public Object value;
}
