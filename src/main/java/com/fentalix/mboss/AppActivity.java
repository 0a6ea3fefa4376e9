package com.fentalix.mboss;

import android.os.Bundle;

import androidx.work.WorkManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WorkManager.initialize(this.getApplicationContext());
    }
}
