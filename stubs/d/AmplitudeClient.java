// Stand-in for the analytics client: it sends nothing, but keeps and logs every event with its
// properties, the user properties, identify increments and revenues, where a caller can read them.
package d;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeClient
{
    private static final String TAG = "AmplitudeClient";

    public static class Event
    {
        public final String type;
        public final JSONObject properties;

        Event(String type, JSONObject properties)
        {
            this.type = type;
            this.properties = properties;
        }
    }

    public final List<Event> events = new ArrayList<>();
    public final JSONObject userProperties = new JSONObject();
    public final List<Identify> identifies = new ArrayList<>();
    public final List<Revenue> revenues = new ArrayList<>();

    public void logEvent(String eventType)
    {
        this.logEvent(eventType, null);
    }

    public void logEvent(String eventType, JSONObject eventProperties)
    {
        Log.d(TAG, "event " + eventType + " " + eventProperties);
        this.events.add(new Event(eventType, eventProperties));
    }

    public void setUserProperties(JSONObject properties)
    {
        Log.d(TAG, "user properties " + properties);
        try
        {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); )
            {
                String key = keys.next();
                this.userProperties.put(key, properties.get(key));
            }
        }
        catch (JSONException ex) {}
    }

    public void identify(Identify identify)
    {
        Log.d(TAG, "identify " + identify.increments);
        this.identifies.add(identify);
    }

    public void logRevenueV2(Revenue revenue)
    {
        Log.d(TAG, "revenue " + revenue.productId + " " + revenue.price);
        this.revenues.add(revenue);
    }
}
