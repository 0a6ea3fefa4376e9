// Stand-in for the attribution service's event parameter names.
package com.appsflyer;

public interface AFInAppEventParameterName
{
    String REVENUE = "af_revenue";
    String CURRENCY = "af_currency";
    String CONTENT_ID = "af_content_id";
}
