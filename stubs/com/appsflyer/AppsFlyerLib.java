// Stand-in for the attribution service's client: it sends nothing, but keeps and logs every event
// with its values, where a caller can read them.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib
{
    public static class Event
    {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values)
        {
            this.name = name;
            this.values = values;
        }
    }

    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    public final List<Event> events = new ArrayList<>();

    public static AppsFlyerLib getInstance()
    {
        return sInstance;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues)
    {
        Log.d("AppsFlyerLib", "event " + eventName + " " + eventValues);
        this.events.add(new Event(eventName, eventValues));
    }
}
