/*
 * A generic operation that takes any number of arguments of type T.
 */
package co.quarevio.imc.utilities;

public interface ActionEx<T> {
    void execute(T... params);
}
