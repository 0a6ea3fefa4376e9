package utility;

import okhttp3.HttpUrl;

public final class UrlUtils {
    /**
     * True for an http or https URL with a host.
     */
    public static boolean isValidWebUrl(String url) {
        return url != null && HttpUrl.parse(url) != null;
    }
}
