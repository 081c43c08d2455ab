/*
 * Holds the values of one module request. A parameter with one value is stored as a String and one
 * with several as a Vector of Strings. String request attributes outside the javax. and org.
 * namespaces then overwrite parameters of the same name. put stores only Strings and Vectors, and
 * getProperty reads the first element of a Vector. getProperty falls back to the owner's hidden
 * values, and JavaCGI.run switches the owner while another module runs on the same object.
 */
package server.cgi;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The values of one module request: the request parameters, replaced by the String request attributes of
 * the same name. A value that is not here is looked up among the owner's hidden values.
 */
public class CGIProperties extends Properties {

    private transient CGI owner;
    private transient HttpServletRequest request;
    private transient HttpServletResponse response;

    public CGIProperties(CGI owner, HttpServletRequest request, HttpServletResponse response) {
        this.owner = owner;
        this.request = request;
        this.response = response;
        for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
            String[] v = e.getValue();
            // A parameter with no values is left out.
            if (v.length == 1) {
                super.put(e.getKey(), v[0]);
            } else if (v.length > 1) {
                super.put(e.getKey(), new Vector<String>(Arrays.asList(v)));
            }
        }
        Enumeration<String> names = request.getAttributeNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            Object value = request.getAttribute(name);
            if (value instanceof String && !name.startsWith("javax.") && !name.startsWith("org.")) {
                super.put(name, value);
            }
        }
    }

    void setOwner(CGI owner) {
        this.owner = owner;
    }

    /** A null value removes the key; a value other than a String or Vector is stored as its text. */
    @Override
    public synchronized Object put(Object key, Object value) {
        // Removes instead of storing null, which a Hashtable-based Properties rejects.
        if (value == null) {
            return remove(key);
        }
        return super.put(key, value instanceof String || value instanceof Vector ? value : value.toString());
    }

    @Override
    public String getProperty(String key) {
        Object v = get(key);
        if (v instanceof String) {
            return (String) v;
        }
        if (v instanceof Vector) {
            // An empty Vector counts as absent and does not fall back to the hidden values.
            return ((Vector<?>) v).isEmpty() ? null : (String) ((Vector<?>) v).get(0);
        }
        return owner == null ? null : owner.getHiddenProperty(key);
    }

    @Override
    public String getProperty(String key, String def) {
        String v = getProperty(key);
        return v == null ? def : v;
    }

    public int getIntProperty(String key, int def) {
        String v = getProperty(key);
        try {
            // The text is trimmed, so " 12 " gives 12; a non-number such as "12a" gives def.
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public HttpSession getSession() {
        // Creates a session when there is none.
        return request.getSession();
    }

    public Map<String, String[]> getParameterMap() {
        return request.getParameterMap();
    }
}
