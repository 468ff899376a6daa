package co.quarevio.imc.client.serialization;

/**
 * Declares a single hook, preSerialize, that takes and returns nothing.
 */
public interface SerializationCallback {
    void preSerialize();
}
