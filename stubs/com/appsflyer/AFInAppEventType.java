// Stand-in for the attribution service's event names.
package com.appsflyer;

public interface AFInAppEventType
{
    String PURCHASE = "af_purchase";
    String TUTORIAL_COMPLETION = "af_tutorial_completion";
}
