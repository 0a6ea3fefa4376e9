/*
 * After the game activity is created, initializes WorkManager and then Amplitude analytics, using
 * the application context and the API key from string resources.
 */
package com.fentalix.mboss;

import android.os.Bundle;

import androidx.work.WorkManager;

import com.amplitude.api.Amplitude;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WorkManager.initialize(this.getApplicationContext());
        Amplitude.getInstance().initialize(this.getApplicationContext(), this.getString(R.string.amplitude_api_key));
    }
}
