package preload;

import ad.AdUnit;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.json.JSONException;

/**
 * Ads are keyed by placementName. getPreloadedAd returns null for a placement without a loaded ad,
 * and saveAd may throw JSONException.
 */
public interface AdStore {
    /**
     * Returns an Ad for a given placementName or {@code null} if not loaded
     */
    AdUnit getPreloadedAd(String placementName);

    /**
     * Returns all Ads currently loaded
     */
    Map<String, AdUnit> getAllAds();

    /**
     * Checks to see if ads are cached to disk
     */
    Object getCacheStatus(Continuation<? super Map<String, Boolean>> continuation);

    /**
     * Removes an Ad from the {@link AdStore}
     */
    Object removeAd(String placementName, Continuation<? super Unit> continuation);

    /**
     * Saves an {@link AdUnit} for a given placementName
     *
     * @throws JSONException if the {@link AdUnit} has badly-formatted data
     */
    Object saveAd(String placementName, AdUnit ad, Continuation<? super Unit> continuation) throws JSONException;
}
