package org.nanohttpd.protocols.http.e;

public class b {

}
