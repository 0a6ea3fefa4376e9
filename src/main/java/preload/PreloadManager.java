package preload;

import java.io.Closeable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * The core interface for the preload manager.
 * This object handles the interface for asset and placement information.
 * External callers should always access the preload manager through an instance of this type.
 */
public interface PreloadManager extends AssetStore, AdStore, Closeable {

    /**
     * Removes the placement with the given placementName
     */
    Object removePlacement(String placementName, Continuation<? super Unit> continuation);

    /**
     * Clears the data in both Ads and Assets
     */
    Object clearAll(Continuation<? super Unit> continuation);

    /**
     * Whether the SDK is ready or not
     */
    Object isReady(Continuation<? super Boolean> continuation);

    /**
     * Adds a listener for when the vast state changes.
     *
     * @param listener An implementation of the {@link VastStateListener}
     */
    void setVastListener(VastStateListener listener);

    /**
     * Bridge for calling removePlacement with a defaulted argument. It always passes a null
     * placementName.
     */
    final class DefaultImpls {
        public static Object removePlacementWithDefaults(
                PreloadManager preloadManager,
                String placementName,
                Continuation continuation,
                int mask,
                Object marker) {
            return preloadManager.removePlacement(null, continuation);
        }
    }
}
