/*
 * Fetches ad revenue settings from a remote URL as JSON and hands the parsed numbers, or a
 * failure, back to native code. load starts an asynchronous OkHttp call, and its callback thread
 * parses the body. The result is then posted to the Cocos2d-x GL thread before either native
 * method runs. Each native call carries the ByteBuffer handle given at construction.
 */
package com.fentalix.mboss.statistics;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class AdsRevenueInfoLoader
{
    private String _remoteServerURL;
    private OkHttpClient _client = new OkHttpClient();
    /**
     * Handle supplied by native code; Java never reads it and only passes it back in each native
     * callback.
     */
    private ByteBuffer _ccpObject;

    public AdsRevenueInfoLoader(ByteBuffer adsRevenueInfoLoaderPtr, String remoteServerURL)
    {
        this._remoteServerURL = remoteServerURL;
        this._ccpObject = adsRevenueInfoLoaderPtr;
    }

    private native void onLoaded(ByteBuffer adsRevenueInfoLoaderPtr, double interstitialCost, double rewardedVideoCost, double payout,
                                 double adRevenueMultiplier, double iapRevenueMultiplier, double conversionValueMultiplier);
    private native void onFailed(ByteBuffer adsRevenueInfoLoaderPtr);

    private void onLoaded(Response response)
    {
        JSONObject data = null;

        try
        {
            // Any exception here, such as a body that is not JSON, leaves data null and leads to
            // the failure path.
            data = new JSONObject(response.body().string());
        }
        catch (Exception ex) {}

        // These three keys are required; the three multipliers are optional and default to 0.0
        // when absent.
        if (data == null || !(data.has("interstitial") && data.has("reward") && data.has("payout")))
        {
            this.onFailed();
            return;
        }

        // Interstitial and reward values are divided by 1000, so 2.5 reaches native code as
        // 0.0025; payout is passed unchanged.
        final double interstitial = data.optDouble("interstitial", 0.0) / 1000.0;
        final double reward = data.optDouble("reward", 0.0) / 1000.0;
        final double payout = data.optDouble("payout", 0.0);

        final double adRevenueMultiplier = data.optDouble("adRevenueMultiplier", 0.0);
        final double iapRevenueMultiplier = data.optDouble("iapRevenueMultiplier", 0.0);
        final double conversionValueMultiplier = data.optDouble("conversionValueMultiplier", 0.0);

        // Both native callbacks run on the GL thread rather than on OkHttp's callback thread.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run()
            {
                AdsRevenueInfoLoader.this.onLoaded(AdsRevenueInfoLoader.this._ccpObject, interstitial, reward, payout,
                        adRevenueMultiplier, iapRevenueMultiplier, conversionValueMultiplier);
            }
        });
    }

    private void onFailed()
    {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run()
            {
                AdsRevenueInfoLoader.this.onFailed(AdsRevenueInfoLoader.this._ccpObject);
            }
        });
    }

    public void load()
    {
        // FORCE_NETWORK skips any cached response, so each load asks the server again.
        Request request = new Request.Builder().url(this._remoteServerURL).cacheControl(CacheControl.FORCE_NETWORK).build();

        this._client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e)
            {
                AdsRevenueInfoLoader.this.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                AdsRevenueInfoLoader.this.onLoaded(response);
            }
        });
    }
}
