/*
 * Returns the value of the first cookie with the given name, or dflt when there is none or the
 * array is null.
 */
package server.cgi;

/**
 * Cookie lookups.
 */
public class Cookie {

    public static String getCookieValue(javax.servlet.http.Cookie[] cookies, String name, String dflt) {
        if (cookies != null) {
            for (javax.servlet.http.Cookie c : cookies) {
                if (name.equals(c.getName())) {
                    return c.getValue();
                }
            }
        }
        return dflt;
    }
}
