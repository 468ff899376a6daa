package co.quarevio.imc.utilities;

/**
 * Registered under a name on a Synchronizer, e.g. "CollectData" or "RefreshData".
 */
public interface SynchronizationObserver {
    /**
     * Synchronizer object throws onSynced callback on both succesful and unsuccesful synchronization
     * made over it. To check whether sync was complete check synchronizer returned property
     * {@link co.quarevio.imc.utilities.Synchronizer#isSuccesful()}.
     *
     * @param sync synchronization object
     */
    void onSynced(Synchronizer sync);
}
