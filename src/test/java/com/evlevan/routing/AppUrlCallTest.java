/*
 * Checks how AppUrlCall splits a link to the app into a method, path parts and decoded query
 * parameters, both for the custom scheme and for https app links, using the link strings from the
 * app's resources.
 */
package com.evlevan.routing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.dravetro.paphos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUrlCallTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void schemeLinkGivesMethodPartsAndDecodedParameters() {
        String scheme = context.getString(R.string.deep_linking_app_scheme);
        // The path "show/5/" gives the method show and the parts show and 5; %20 and %3D decode to
        // a space and '='.
        AppUrlCall call = new AppUrlCall(context, scheme + "://show/5/?entryId=5&message=Hello%20there&title=A%3DB");
        assertEquals("show", call.getMethod());
        assertArrayEquals(new String[]{"show", "5"}, call.getParts());
        assertEquals("5", call.getQueryParameters().get("entryId"));
        assertEquals("Hello there", call.getQueryParameters().get("message"));
        assertEquals("A=B", call.getQueryParameters().get("title"));
        assertNull(call.getQueryParameters().get("phone"));
    }

    @Test
    public void httpsAppLinkShowsAndOtherPrefixesThrow() {
        String hostAndPrefix = context.getString(R.string.app_link_host) + context.getString(R.string.app_link_prefix);
        // An https link under the app's host and prefix with the path entries/5 maps to the method
        // show.
        AppUrlCall call = new AppUrlCall(context, "https://" + hostAndPrefix + "entries/5?entryId=5");
        assertEquals("show", call.getMethod());
        assertEquals("5", call.getQueryParameters().get("entryId"));
        // The same host and prefix under another scheme throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new AppUrlCall(context, "ftp://" + hostAndPrefix + "entries/5"));
    }
}
