// Stand-in for the Cocos2d-x engine's helper: it keeps the running activity and runs GL thread
// tasks one after another on one thread that stands for the GL thread.
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxHelper
{
    private static Activity sActivity;
    private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));

    static void init(Activity activity)
    {
        sActivity = activity;
    }

    public static Activity getActivity()
    {
        return sActivity;
    }

    public static void runOnGLThread(Runnable runnable)
    {
        sGLThread.execute(runnable);
    }
}
