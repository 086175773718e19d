package org.nanohttpd.protocols.http.e;

public class b {

    final String a;

    final String b;

    final String c;

    public b(String name, String value, String expires) {
        a = name;
        b = value;
        c = expires;
    }
}
