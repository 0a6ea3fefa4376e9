package preload;

import ad.AdMetadata;

import android.content.Context;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Assets are keyed by assetId. getAssetInfo is the only read that does not suspend.
 */
public interface AssetStore {
    /**
     * Loads the path of an asset
     */
    Object loadAssetPath(String filePath, Context context, Continuation<? super String> continuation);

    /**
     * Despite its name, this takes a filePath and yields AdMetadata rather than a path string.
     * loadAssetPath is the method that yields a String.
     */
    Object getAssetPath(String filePath, Continuation<? super AdMetadata> continuation);

    /**
     * Stores asset data by ID that can be retrieved by {@link #getAssetInfo}
     */
    Object saveAssetInfo(String assetId, AdMetadata assetInfo, Continuation<? super Unit> continuation);

    /**
     * Stores an assetId for a given path
     */
    Object saveAssetPath(String assetId, String path, Continuation<? super Unit> continuation);

    /**
     * Retrieves in-memory cached asset information.
     */
    AdMetadata getAssetInfo(String assetId);

    /**
     * Removes a specific asset from this Store
     */
    Object deleteAsset(String assetId, Continuation<? super Unit> continuation);

    Object purgeAsset(String assetId, Continuation<? super Unit> continuation);
}
