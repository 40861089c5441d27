/*
 * Marker interface for cache access types; it declares no methods.
 */
package app.data.cache;

public interface Cache {

}
