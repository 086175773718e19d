/*
 * Builds a CookieHandler from a header map and checks that iterating it yields the parsed cookie
 * names, and that a Response gets cookie headers only for cookies queued with set, in name=value;
 * expires=... form.
 */
package org.nanohttpd.protocols.http.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nanohttpd.protocols.http.response.Response;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CookieHandlerTest {
    @Test
    public void parsesCookieHeaderAndWritesQueuedCookies() {
        // The pair without '=' is expected to be skipped and a=b=c to yield the name a, so a value
        // may itself contain '='.
        CookieHandler handler = new CookieHandler(Map.of("cookie", "session=abc; theme=dark; broken; a=b=c"));
        Set<String> names = new HashSet<>();
        for (String name : handler) names.add(name);
        assertEquals(Set.of("session", "theme", "a"), names);
        assertFalse(new CookieHandler(Map.of()).iterator().hasNext());
        Response response = new Response();
        handler.unloadQueue(response);
        // Nothing is queued yet, so no cookie header may be written.
        assertTrue(response.getCookieHeaders().isEmpty());
        handler.set(new Cookie("session", "xyz", "Thu, 01 Jan 2027 00:00:00 GMT"));
        handler.unloadQueue(response);
        assertEquals(List.of("session=xyz; expires=Thu, 01 Jan 2027 00:00:00 GMT"), response.getCookieHeaders());
    }
}
