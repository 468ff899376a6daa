/*
 * Declares a parameterless operation with no result, run through execute().
 */
package co.quarevio.imc.utilities;

public interface Action {
    void execute();
}
