package com.fentalix.lib.system;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Facts about the running application.
 */
public class ApplicationInfo
{
    /**
     * The application's package name, as the running activity reports it.
     */
    public static String getName()
    {
        return Cocos2dxHelper.getActivity().getPackageName();
    }
}
