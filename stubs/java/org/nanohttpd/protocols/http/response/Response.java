// Stand-in for the 3.x-layout nanohttpd org.nanohttpd.protocols.http.response.Response (the served nanohttpd is the older fi.iki.elonen layout).
package org.nanohttpd.protocols.http.response;

import java.util.ArrayList;
import java.util.List;

public class Response {
    private final List<String> cookieHeaders = new ArrayList<>();

    public void addCookieHeader(String cookieHeader) {
        cookieHeaders.add(cookieHeader);
    }

    public List<String> getCookieHeaders() {
        return cookieHeaders;
    }
}
