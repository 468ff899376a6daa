package co.quarevio.imc.client.serialization;

/**
 * Both hooks should leave the object in the same state, whichever deserializer built it.
 */
public interface CreationCallback<T> {
    /**
     * Called after GSON de-serialization is finished
     */
    void onCreated();

    /**
     * Called after Java de-serialization, which only calls a readResolve returning Object.
     * @return the resolved instance of T
     */
    Object readResolve();
}
