/*
 * Parses the request's cookie header into a name-to-value map and collects outgoing cookies until
 * they are written to a response. The constructor reads only the lowercase "cookie" key of the
 * headers. set() only queues a cookie, and unloadQueue() turns each queued cookie into one header
 * on the given response. Iterating yields the names of the request's cookies, not the queued ones.
 */
package org.nanohttpd.protocols.http.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.nanohttpd.protocols.http.response.Response;

/**
 * Utility class for managing cookies. Creates a cookie handler which loads
 * cookies from the request headers and is able to generate a new cookie
 * response header.
 */
public class CookieHandler implements Iterable<String> {

    private final HashMap<String, String> cookies = new HashMap<>();

    private final ArrayList<Cookie> queue = new ArrayList<>();

    public CookieHandler(Map<String, String> headers) {
        String cookieString = headers.get("cookie");
        if (cookieString != null) {
            String cookies[] = cookieString.split(";");
            for (String cookie : cookies) {
                // Splitting at the first = keeps any later = inside the value, so "a=b=c" stores a
                // with value "b=c"; a part with no = at all is dropped.
                String[] cookieData = cookie.trim().split("=", 2);
                if (cookieData.length == 2) {
                    this.cookies.put(cookieData[0], cookieData[1]);
                }
            }
        }
    }

    public void set(Cookie cookie) {
        queue.add(cookie);
    }

    public void unloadQueue(Response response) {
        for (Cookie cookie : queue) {
            // The queue is left as it is, so every call writes every cookie queued so far.
            response.addCookieHeader(String.format("%s=%s; expires=%s", cookie.name, cookie.value, cookie.expires));
        }
    }

    @Override
    public Iterator<String> iterator() {
        return cookies.keySet().iterator();
    }

}
