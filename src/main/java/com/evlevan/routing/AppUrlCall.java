/*
 * Parses an app deep link or web app link into a method name, path parts and query parameters. The
 * URL must start with the custom scheme or the configured host and prefix over https or http, or
 * construction fails. Web links always map to method "show", while scheme links take the first
 * path segment.
 */
package com.evlevan.routing;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dravetro.paphos.R;

public final class AppUrlCall {
    private final String originalUrl;
    private final String method;
    private final AppUrlQueryParameters queryParameters;
    private final String urlPrefix;
    private final String[] parts;

    private static String getAppLinkHostAndPrefix(@NonNull Context context) {
        return context.getApplicationContext().getString(R.string.app_link_host) + context.getApplicationContext().getString(R.string.app_link_prefix);
    }

    private static String getValidURLPrefix(@NonNull Context context, @NonNull String url) {
        if (url != null) {
            String[] validPrefixes = new String[] {
                context.getApplicationContext().getString(R.string.deep_linking_app_scheme) + "://",
                "https://" + getAppLinkHostAndPrefix(context),
                "http://" + getAppLinkHostAndPrefix(context)
            };

            // Prefixes are tried in order and the first match wins.
            for (String validPrefix : validPrefixes) {
                if (url.startsWith(validPrefix)) {
                    return validPrefix;
                }
            }
        }
        return null;
    }

    public AppUrlCall(@NonNull Context context, @NonNull String url) {

        // A null url throws instead of reaching startsWith.
        if (url == null) {
            throw new IllegalStateException("url should not be null");
        }

        originalUrl = url;

        urlPrefix = getValidURLPrefix(context, originalUrl);

        if (urlPrefix == null) {
            throw new IllegalStateException("urlPrefix '" + urlPrefix + "' is invalid");
        }

        // For "<scheme>://show/?entryId=42" the path is "show/", which splits into ["show"]
        // because split drops trailing empty strings.
        String pathAndQuery = url.substring(urlPrefix.length());
        int questionMarkIndex = pathAndQuery.indexOf("?");
        String path = pathAndQuery.substring(0, questionMarkIndex < 0 ? pathAndQuery.length() : questionMarkIndex);

        // For web links, path "12/x" gives parts ["12","x"] while the method is fixed to "show".
        if (urlPrefix.startsWith("http")) {
            parts = path.split("/");
            method = "show";
            queryParameters = new AppUrlQueryParameters(originalUrl);
        } else {
            //this should be the default case, just strip the scheme
            parts = path.split("/");
            method = parts[0];
            // Query parameters are parsed from the full original URL, not from the stripped path.
            queryParameters = new AppUrlQueryParameters(originalUrl);
        }
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public String getMethod() {
        return method;
    }

    public String[] getParts() {
        return parts;
    }

    public AppUrlQueryParameters getQueryParameters() {
        return queryParameters;
    }
}
