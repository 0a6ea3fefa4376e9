package preload;

import android.content.Context;

import java.io.Closeable;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * write, has and size lookups are keyed by assetHash, but loadAsset takes a path and hasFile takes
 * a file name. getSize is the only call that does not suspend. Close the store when done.
 */
public interface AssetFileStore extends Closeable {

    /**
     * Write an asset such as an mp4 to this store
     */
    Object writeAsset(String assetHash, InputStream assetData, Continuation<? super Boolean> continuation);

    /**
     * Whether this store contains the asset
     */
    Object hasAsset(String assetHash, Continuation<? super Boolean> continuation);

    /**
     * Returns the absolute path of the asset on this device
     */
    Object loadAsset(String assetPath, Context context, Continuation<? super String> continuation);

    /**
     * Get the total size of all currently stored assets
     */
    long getSize();

    /**
     * Remove all assets from this store
     */
    Object clear(Continuation<? super Unit> continuation);

    /**
     * Whether this store is full
     */
    Object isFull(Continuation<? super Boolean> continuation);

    /**
     * Get the size of a specific asset
     */
    Object getAssetSize(String assetHash, Continuation<? super Long> continuation);

    /**
     * Whether this store contains the file with the given fileName
     */
    Object hasFile(String fileName, Continuation<? super Boolean> continuation);
}
