// Stand-in for the Cocos2d-x engine's activity: it hands itself to Cocos2dxHelper and loads the
// native game's stand-in library (stubs/game.c), as the engine loads the game's library. It draws
// nothing.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        System.loadLibrary("game");
    }
}
