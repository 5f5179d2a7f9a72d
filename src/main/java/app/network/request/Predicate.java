/*
 * Generic single-method test that says whether a value of type T matches.
 */
package app.network.request;

public interface Predicate<T> {

    boolean test(T t);

}
