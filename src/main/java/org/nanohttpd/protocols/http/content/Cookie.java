/*
 * Holds one cookie's name, value and expiry text, fixed at construction, for writing into a
 * response header.
 */
package org.nanohttpd.protocols.http.content;

public class Cookie {

    final String name;

    final String value;

    final String expires;

    public Cookie(String name, String value, String expires) {
        this.name = name;
        this.value = value;
        this.expires = expires;
    }
}
