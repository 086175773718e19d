package org.nanohttpd.protocols.http.e;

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
public class c implements Iterable<String> {

    private final HashMap<String, String> a = new HashMap<>();

    private final ArrayList<b> a_5 = new ArrayList<>();

    public c(Map<String, String> headers) {
        String cookieString = headers.get("cookie");
        if (cookieString != null) {
            String cookies[] = cookieString.split(";");
            for (String cookie : cookies) {
                String[] cookieData = cookie.trim().split("=", 2);
                if (cookieData.length == 2) {
                    a.put(cookieData[0], cookieData[1]);
                }
            }
        }
    }

    public void a(b cookie) {
        a_5.add(cookie);
    }

    public void a(Response r) {
        for (b cookie : a_5) {
            r.a(String.format("%s=%s; expires=%s", cookie.a, cookie.b, cookie.c));
        }
    }

    @Override
    public Iterator<String> iterator() {
        return a.keySet().iterator();
    }

}
