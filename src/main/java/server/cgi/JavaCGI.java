/*
 * Base class of every module. The servlet creates a fresh instance per request, sets cgi and calls
 * init, then run. The accessors read the request, session and user through cgi. die shows a
 * message page and ends the module by throwing ModuleEnd, while run(Class) chains to another
 * module on the same cgi and popups.
 */
package server.cgi;

import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Context;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import skin.StdFrame;

/**
 * Base of every module: a CGI run by the module servlet (server.Server) for one request.
 */
public abstract class JavaCGI extends CGI {

    /** Ends the module (thrown by die); only the module servlet catches it. */
    public static class ModuleEnd extends Error {
    }

    /**
     * A public no-argument constructor is needed, since the servlet and run(Class) create modules
     * with newInstance.
     */
    public JavaCGI() {
    }

    public abstract void init();

    public abstract void run();

    public HttpServletRequest getHttpServletRequest() {
        return cgi.getRequest();
    }

    public HttpServletResponse getHttpServletResponse() {
        return cgi.getResponse();
    }

    public HttpSession getSession() {
        return cgi.getSession();
    }

    public Context getContext() {
        return Context.getContext(getSession());
    }

    public UserDTO getUser() {
        return getContext().getUser();
    }

    public InetAddress getRemote() {
        try {
            return InetAddress.getByName(getHttpServletRequest().getRemoteAddr());
        } catch (UnknownHostException e) {
            // An address that cannot be resolved gives the loopback address instead of an error.
            return InetAddress.getLoopbackAddress();
        }
    }

    public String getServerURL() {
        return GatewayService.getServerURL();
    }

    /**
     * Shows the message page with the given html and ends the module.
     */
    public void die(String html) {
        // When the response is already committed, no page is written, but the module still ends.
        if (!getHttpServletResponse().isCommitted()) {
            StdFrame fr = new StdFrame(this);
            cgi.put("message", html);
            fr.setContent(new File(SystemConf.HTML, "message.html"));
            fr.manage();
        }
        // ModuleEnd is an Error, so catch (Exception) blocks in modules let it through to the
        // servlet.
        throw new ModuleEnd();
    }

    /**
     * Runs another module on this request, with the same cgi; the hidden values of this module that cgi
     * lacks are handed on through cgi.
     */
    public void run(Class<?> target) {
        JavaCGI callee;
        try {
            callee = (JavaCGI) target.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Hidden keys already in cgi are skipped, so request values win; null entries are dropped,
        // and a key left with no values is not added.
        for (Map.Entry<String, String[]> e : getHiddenMap().entrySet()) {
            if (cgi.containsKey(e.getKey())) {
                continue;
            }
            Vector<String> values = new Vector<String>();
            for (String s : e.getValue()) {
                if (s != null) {
                    values.add(s);
                }
            }
            if (values.size() == 1) {
                cgi.put(e.getKey(), values.get(0));
            } else if (values.size() > 1) {
                cgi.put(e.getKey(), values);
            }
        }
        callee.cgi = cgi;
        // Pending popups move to the callee and are cleared here.
        callee.popupStack.addAll(popupStack);
        popupStack.clear();
        // While the callee runs, getProperty falls back to the callee's hidden values; finally
        // restores this module even when the callee ends with die.
        cgi.setOwner(callee);
        try {
            callee.init();
            callee.run();
        } finally {
            cgi.setOwner(this);
        }
    }

    public static void forward(String contextPath, HttpServletRequest request, HttpServletResponse response) {
        try {
            request.getRequestDispatcher(contextPath).forward(request, response);
        } catch (ServletException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
