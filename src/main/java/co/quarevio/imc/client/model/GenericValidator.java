/*
 * Validator that accepts any non-null object, whatever its type.
 */
package co.quarevio.imc.client.model;

class GenericValidator implements Validator {
    @Override
    public boolean validate(Object obj) {
        return obj != null;
    }
}
