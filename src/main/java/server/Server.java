/*
 * Servlet that turns a path such as /modules/quavoNo.Login into a new instance of that module
 * class, gives it the request values and runs its init and run. A path that does not name a
 * concrete JavaCGI class goes to the container's default servlet. A request without a session and
 * context gets an unauthorized message instead. After each request the JDBC session is closed, the
 * HTTP session is invalidated when a request attribute asks for it, and the current request is
 * cleared. The static store keeps objects under random keys for a limited time, for later
 * requests.
 */
package server;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.jdbc.JdbcSessionFactory;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.SessionManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import server.cgi.CGIProperties;
import server.cgi.JavaCGI;

/**
 * The module servlet: runs the module named by the path (/modules/&lt;class name&gt;) and serves the other
 * files of the modules folder. Also holds the server-wide log streams and a store of objects kept for a
 * while between requests.
 */
public class Server extends HttpServlet {

    private static Log log = LogFactory.getLog(Server.class);

    /**
     * Shared by all modules and replaceable as a whole; they start as the process's standard error
     * and output.
     */
    public static PrintStream err = System.err;
    public static PrintStream debug = System.out;

    /**
     * Each entry is {object, expiry time in ms}; the concurrent map allows calls from simultaneous
     * requests.
     */
    private static final Map<String, Object[]> store = new ConcurrentHashMap<String, Object[]>();
    private static final SecureRandom random = new SecureRandom();

    /**
     * Keeps an object for the given time.
     *
     * @return the key that restores it
     */
    public static String persist(Object o, long lifetimeMs) {
        long now = System.currentTimeMillis();
        // Expired entries are purged only here, on each persist; restore never purges other keys.
        store.values().removeIf(e -> (Long) e[1] < now);
        // The mask clears the sign bit, so the key is a non-negative base-36 number of at most 13
        // characters (e.g. 35 gives "z"); put replaces any entry with the same key.
        String key = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        store.put(key, new Object[]{o, now + lifetimeMs});
        return key;
    }

    /**
     * @return the object kept under the key, null when there is none or it has expired; unless keep, it is
     * removed from the store
     */
    public static Object restore(String key, boolean keep) {
        // Without keep, the entry is removed even when it turns out to be expired; with keep, an
        // expired entry stays until the next persist.
        Object[] e = key == null ? null : keep ? store.get(key) : store.remove(key);
        return e == null || (Long) e[1] < System.currentTimeMillis() ? null : e[0];
    }

    @Override
    public void init() throws ServletException {
        ServletContext ctx = getServletContext();
        GatewayService.setServletContext(ctx);
        // getRealPath is null when the application is not unpacked in a folder; the SystemConf
        // folders then keep their earlier values.
        if (ctx.getRealPath("/modules") != null) {
            SystemConf.MODULES = new File(ctx.getRealPath("/modules"));
            SystemConf.HTML = new File(ctx.getRealPath("/html"));
        }
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        GatewayService.setCurrentRequest(request);
        try {
            // The leading slash of the path info is dropped, e.g. /quavoNo.Login gives
            // quavoNo.Login.
            String name = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
            Class<?> c = moduleClass(name);
            if (c == null) {
                getServletContext().getNamedDispatcher("default").forward(request, response);
                return;
            }
            HttpSession session = SessionManager.getSession(request, response, false);
            if (session == null || Context.getContext(session) == null) {
                // When the error.msg attribute is set, it is printed instead of the standard
                // message.
                Object msg = request.getAttribute("error.msg");
                response.setContentType("text/html; charset=UTF-8");
                response.getWriter().print("<html><body><p>" + (msg != null ? msg
                        : MessageUtils.getMessage("SessionManager.Msg.UnauthorizedAccess")) + "</p></body></html>");
                return;
            }
            JavaCGI module;
            try {
                module = (JavaCGI) c.newInstance();
            } catch (Exception e) {
                throw new ServletException(e);
            }
            module.cgi = new CGIProperties(module, request, response);
            runModule(module);
        } finally {
            // Runs on every outcome, including the forward and the unauthorized page, so each
            // request releases its JDBC session and leaves no current request behind.
            JdbcSessionFactory.closeSession();
            if (Boolean.TRUE.equals(request.getAttribute("INVALIDATE_SESSION"))) {
                HttpSession s = request.getSession(false);
                if (s != null) {
                    s.invalidate();
                }
            }
            GatewayService.setCurrentRequest(null);
        }
    }

    private static Class<?> moduleClass(String name) {
        // Empty names and names with a slash are never taken as class names, so they are served as
        // files.
        if (name.length() == 0 || name.indexOf('/') >= 0) {
            return null;
        }
        try {
            // Loaded without initialization, so a class that is not a module runs no static code
            // before it is rejected.
            Class<?> c = Class.forName(name, false, Server.class.getClassLoader());
            return JavaCGI.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers()) ? c : null;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (LinkageError e) {
            return null;
        }
    }

    /**
     * Runs init and run; an exception becomes the module's error page, the end signal of die ends quietly.
     */
    private static void runModule(JavaCGI module) {
        // The outer try catches what errorMessage throws: a ModuleEnd from its own die, or any
        // other throwable, which is written to the response as a plain-text stack trace.
        try {
            try {
                module.init();
                module.run();
            } catch (JavaCGI.ModuleEnd end) {
                // die has shown its page
            } catch (Exception e) {
                log.warn("Module " + module.getClass().getName() + " failed", e);
                module.errorMessage(e);
            } catch (Error e) {
                log.warn("Module " + module.getClass().getName() + " failed", e);
                module.errorMessage(new RuntimeException(e));
            }
        } catch (JavaCGI.ModuleEnd end) {
            // errorMessage ended with die
        } catch (Throwable t) {
            try {
                HttpServletResponse response = module.cgi.getResponse();
                response.setContentType("text/plain; charset=UTF-8");
                t.printStackTrace(response.getWriter());
            } catch (Exception e) {
                log.error("Cannot write the error of " + module.getClass().getName(), t);
            }
        }
    }
}
