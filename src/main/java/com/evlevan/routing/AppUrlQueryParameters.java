/*
 * Parses a URL's query into a map from name to value; get returns null for a name that isn't
 * there.
 */
package com.evlevan.routing;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class AppUrlQueryParameters {
    private final Map<String, String> parameters = new HashMap<>();

    /**
     * Reads the query of the whole URL: after '?', split on '&', name and value split at the
     * first '='. Both are URL-decoded.
     */
    public AppUrlQueryParameters(String url) {
        int questionMarkIndex = url.indexOf("?");
        if (questionMarkIndex < 0) {
            return;
        }
        // Example: "?entryId=5&message=Hello%20there&title=A%3DB" gives 5, "Hello there" and
        // "A=B". A repeated name keeps its last value, and a pair without '=' maps to "".
        for (String pair : url.substring(questionMarkIndex + 1).split("&")) {
            int equalsIndex = pair.indexOf("=");
            String name = equalsIndex < 0 ? pair : pair.substring(0, equalsIndex);
            String value = equalsIndex < 0 ? "" : pair.substring(equalsIndex + 1);
            parameters.put(Uri.decode(name), Uri.decode(value));
        }
    }

    public String get(String name) {
        return parameters.get(name);
    }
}
