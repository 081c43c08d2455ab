/*
 * Loads installation settings once, during class initialization, into public static fields that
 * the rest of the program reads directly. Settings for the BB link, the WS grade push, login and
 * password rules, clustering and MathML come from a system.properties file in the gateway
 * configuration directory. The Maple, upload, cache and MAPLENET_* settings come from
 * Constants.getProperty. Most lookups supply a default for a missing key, and several fields are
 * derived from ones assigned earlier, so the order of assignments in the static block matters. The
 * loaded file is released at the end of initialization, and only the fields remain.
 */
package edu15;

import com.tallezo.mapleta.application.Constants;
import com.tallezo.mapleta.gateway.GatewayService;

import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import server.Server;

public class Properties {
    /**
     * Which attempt's grade is exported; chosen from GRADE_EXPORT_TYPE in the static block.
     */
    public enum GradeExport { BEST, AVERAGE, LAST }

    private static Log log = LogFactory.getLog(Properties.class);

    /**
     * Holds the parsed system.properties only while the static block runs. It starts empty, so if
     * the file cannot be opened every env lookup returns its default. It is set to null at the
     * end, so getInt and any env read work only during initialization.
     */
    private static java.util.Properties env = new java.util.Properties();

    public static final String DEFAULT_BB_PLUGIN_URI_STEM = "/webapps/bstn-eduplugin-bb_bb60";
    public static final String BB_PLUGIN_URI_STEM;

    public static final String BB_SERVER;
    /**
     * Not final, so other code may reassign it after initialization. Null means the key was
     * absent; BB_ENABLED is derived from that.
     */
    public static String BB_TO_EDU_PASSWORD;

    public static GradeExport GRADE_EXPORT_TYPE;
    public static final boolean BB_ENABLED;

    public static final String WS_PASSWORD;
    public static final int WS_SERVER_TYPE;
    public static final String WS_GRADE_URI;
    public static final String WS_GRADELIST_URI;
    public static final String WS_SERVER;
    public static final boolean WS_EMAIL_ON_ERROR;
    public static final String WS_EMAILS;
    public static final String WS_EMAILS_CC;
    public static final String WS_EMAILS_BCC;
    public static final boolean WS_PASSIVE_ALLOWED;
    /**
     * These three flags are not final; the static block sets them from WS_SERVER_TYPE and the WS
     * URIs.
     */
    public static boolean WS_ACTIVE_ALLOWED;
    public static boolean WS_PUSH_GRADE_ALLOWED;
    public static boolean WS_PUSH_GRADELIST_ALLOWED;

    public static final boolean EXTERNAL_ACCESS;

    public static final String SYSTEM_TITLE;

    private static final String DEFAULT_BUG_REPORT_URL = "http://bugreport.example/edu/modules/edu15.ReceiveBugReport";
    public static final String BUG_REPORT_URL;

    public static final String PROXY;

    public static final boolean LOG_USER_ERRORS;

    private static final String DEFAULT_LOGIN_NAME_REGEX;
    public static final Pattern LOGIN_NAME_PATTERN;
    private static final String DEFAULT_PASSWORD_REGEX = "[a-zA-Z0-9]{5,12}";
    public static final Pattern PASSWORD_PATTERN;
    public static final boolean ALLOW_STUDENT_PASSWORD_CHANGE;
    public static final boolean ALLOW_INSTRUCTOR_PASSWORD_CHANGE;
    public static final boolean FORBID_ANONYMOUS_PRACTICE;

    public static final String CLUSTER_PASSWORD;
    public static final boolean IS_CLUSTERED;

    public static final boolean USE_MATHML;
    private static final int DEFAULT_MML_POINTSIZE = 16;
    public static final int MML_POINTSIZE;
    public static final boolean MML_STRETCHY;

    public static final String MAPLE_PATH;
    public static final boolean IS_MAPLE_ENABLED;
    public static final int MAPLE_RETRY_DELAY;
    public static final int MAPLE_MAX_SERVERS;
    public static final int MAPLE_MIN_SERVERS;
    public static final int MAPLE_TIME_LIMIT;
    public static final int MAPLE_SIZE_LIMIT;
    public static final int MAPLE_CPU_LIMIT;
    public static final int MAPLE_MAX_RESTARTS;
    public static final String MAPLE_PLOT_DRIVER;
    public static final int MAPLE_PLOT_WIDTH;
    public static final int MAPLE_PLOT_HEIGHT;
    public static final String IP_GROUPS;
    private static final String DEFAULT_MAX_UPLOAD_SIZE = "1024";
    public static final int MAX_UPLOAD_SIZE;
    private static final String DEFAULT_REQUIRE_USER_VALIDATION = "true";
    public static final boolean REQUIRE_USER_VALIDATION;
    private static final String DEFAULT_ALLOW_SELF_REGISTRATION = "false";
    public static final boolean ALLOW_SELF_REGISTRATION;
    private static final String DEFAULT_USAGE_LOG_SLEEP = "1200000"; // 20 minutes
    public static final long USAGE_LOG_SLEEP;
    private static final String DEFAULT_QUESTION_CACHE_SLEEP = "60000"; // 1 minute
    public static final long QUESTION_CACHE_SLEEP;
    private static final String DEFAULT_QUESTION_CACHE_EXPIRY = "300000"; // 5 minutes
    public static final long QUESTION_CACHE_EXPIRY;

    private static String DEFAULT_MAPLENET_SERVER = "";
    public static String MAPLENET_SERVER;
    private static String DEFAULT_MAPLENET_PORT = "0";
    public static int MAPLENET_PORT;
    private static String DEFAULT_MAPLENET_USER = "mapleta";
    public static String MAPLENET_USER;
    private static String DEFAULT_MAPLENET_PASSWORD = "<MAPLENET_PASSWORD>";
    public static String MAPLENET_PASSWORD;
    private static final String DEFAULT_USE_MAPLENET_SERVER = "false";
    public static final boolean USE_MAPLENET_SERVER;

    public static final String DEFAULT_MAX_USERS = "80";
    public static final int MAX_USERS;

    static {
        try {
            // Opening the stream comes before env is replaced, so a missing file leaves the empty
            // env from the field initializer in place.
            File envFile = new File(GatewayService.getConfigDir(), "system.properties");
            FileInputStream fin = new FileInputStream(envFile);
            env = new java.util.Properties();
            try {
                env.load(fin);
            } finally {
                // Closed in finally so the file handle is released even when load throws; that
                // exception still reaches the catch below and only logs a warning.
                fin.close();
            }
        } catch (Exception e) {
            log.error("WARNING: System properties file could not be read. Using default values.");
        }

        // uri stem of the bb plugin
        BB_PLUGIN_URI_STEM = Properties.env.getProperty("BB_PLUGIN_URI_STEM", DEFAULT_BB_PLUGIN_URI_STEM);

        String bbServer = Properties.env.getProperty("BB_SERVER", "").trim();
        if (bbServer.length() > 0) {
            if (!bbServer.startsWith("http://") && !bbServer.startsWith("https://")) {
                bbServer = "http://" + bbServer;
            }
        }

        BB_SERVER = bbServer;

        String bbToEduPassword = Properties.env.getProperty("BB_TO_MAPLETA_PASSWORD");
        if (bbToEduPassword == null) {
            BB_TO_EDU_PASSWORD = null;
        } else {
            // The value is trimmed but not checked for length, so a key with an empty value still
            // counts as present for BB_ENABLED.
            BB_TO_EDU_PASSWORD = bbToEduPassword.trim();
        }

        // The match ignores case, so "Average" selects AVERAGE. A missing key or any other word,
        // e.g. "first", selects LAST.
        String gradeExportType = Properties.env.getProperty("GRADE_EXPORT_TYPE");
        if (gradeExportType == null) {
            GRADE_EXPORT_TYPE = GradeExport.LAST;
        } else {
            if (gradeExportType.equalsIgnoreCase("best")) {
                GRADE_EXPORT_TYPE = GradeExport.BEST;
            } else if (gradeExportType.equalsIgnoreCase("average")) {
                GRADE_EXPORT_TYPE = GradeExport.AVERAGE;
            } else {
                GRADE_EXPORT_TYPE = GradeExport.LAST;
            }
        }

        // Must run after BB_SERVER and BB_TO_EDU_PASSWORD are set. The login regex default and
        // both password-change flags below depend on it.
        BB_ENABLED = (BB_SERVER.length() > 0 && BB_TO_EDU_PASSWORD != null);

        WS_PASSWORD = env.getProperty("WS_PASSWORD", "");
        // Goes through getInt, so a non-numeric value yields 0 instead of failing initialization.
        WS_SERVER_TYPE = getInt("WS_SERVER_TYPE", 0);
        WS_GRADE_URI = env.getProperty("WS_GRADE_URI", "");
        WS_GRADELIST_URI = env.getProperty("WS_GRADELIST_URI", "");

        String wsServer = env.getProperty("WS_SERVER", "").trim();
        if (wsServer.length() > 0) {
            if (!wsServer.startsWith("http://") && !wsServer.startsWith("https://")) {
                wsServer = "http://" + wsServer;
            }
        }

        WS_SERVER = wsServer;
        // Lowercased and trimmed first, so " TRUE " enables it. Any other value leaves it false.
        WS_EMAIL_ON_ERROR = "true".equals(env.getProperty("WS_EMAIL_ON_ERROR", "false").toLowerCase().trim());

        String wsEmails = env.getProperty("WS_EMAILS", "").trim();
        // A list with no '@' anywhere is treated as empty. For example "ops" becomes "", while
        // "ops@x, y" passes unchanged. The CC and BCC lists below follow the same rule.
        if (wsEmails.indexOf("@") == -1) {
            wsEmails = "";
        }

        WS_EMAILS = wsEmails;

        String wsEmailsCc = env.getProperty("WS_EMAILS_CC", "").trim();
        if (wsEmailsCc.indexOf("@") == -1) {
            wsEmailsCc = "";
        }

        WS_EMAILS_CC = wsEmailsCc;

        String wsEmailsBcc = env.getProperty("WS_EMAILS_BCC", "").trim();
        if (wsEmailsBcc.indexOf("@") == -1) {
            wsEmailsBcc = "";
        }

        WS_EMAILS_BCC = wsEmailsBcc;

        // Passive access depends only on a non-empty WS_PASSWORD.
        WS_PASSIVE_ALLOWED = !"".equals(WS_PASSWORD);

        // For types above 1, both push flags are true whatever the URIs hold, and active access
        // needs only the password and a server. For type 1, each push flag needs its URI, and
        // active access also needs at least one of them. Example: password "x", server set, grade
        // URI "" and gradelist URI set gives push grade false, gradelist true, active true. Types
        // 0 and below never allow active access.
        if (WS_SERVER_TYPE > 1) {
            // only the server needs to be set
            WS_ACTIVE_ALLOWED = (WS_PASSIVE_ALLOWED && Properties.isPropertySet(WS_SERVER));
            WS_PUSH_GRADE_ALLOWED = true;
            WS_PUSH_GRADELIST_ALLOWED = true;
        } else {
            WS_PUSH_GRADE_ALLOWED = Properties.isPropertySet(WS_GRADE_URI);
            WS_PUSH_GRADELIST_ALLOWED = Properties.isPropertySet(WS_GRADELIST_URI);
            WS_ACTIVE_ALLOWED = (WS_PASSIVE_ALLOWED && (WS_SERVER_TYPE == 1) && Properties.isPropertySet(WS_SERVER)
                    && (WS_PUSH_GRADE_ALLOWED || WS_PUSH_GRADELIST_ALLOWED));
        }

        // Only the exact, case-sensitive string "true" enables these flags; "TRUE" leaves them
        // false.
        EXTERNAL_ACCESS = Properties.env.getProperty("EXTERNAL_ACCESS", "false").equals("true");
        SYSTEM_TITLE = Properties.env.getProperty("SYSTEM_TITLE", "Maple T.A. 8.0");
        BUG_REPORT_URL = Properties.env.getProperty("BUG_REPORT_URL", DEFAULT_BUG_REPORT_URL);
        PROXY = Properties.env.getProperty("PROXY");
        LOG_USER_ERRORS = Properties.env.getProperty("LOG_USER_ERRORS", "false").equals("true");
        // With BB enabled, login names may be 1 to 50 letters, digits, underscores, hyphens or
        // dots; otherwise they must be 3 to 13 letters or digits. A LOGIN_NAME_PATTERN entry in
        // the file replaces either default.
        DEFAULT_LOGIN_NAME_REGEX = (BB_ENABLED ? "[a-zA-Z0-9_\\-\\.]{1,50}" : "[a-zA-Z0-9]{3,13}");
        LOGIN_NAME_PATTERN = Properties.getRegex(Properties.env.getProperty("LOGIN_NAME_PATTERN",
                DEFAULT_LOGIN_NAME_REGEX));
        PASSWORD_PATTERN = Properties.getRegex(Properties.env.getProperty("PASSWORD_PATTERN", DEFAULT_PASSWORD_REGEX));
        // BB_ENABLED forces both flags false. Otherwise any value except exactly "false" keeps the
        // change allowed.
        ALLOW_STUDENT_PASSWORD_CHANGE = !BB_ENABLED
                && !Properties.env.getProperty("ALLOW_STUDENT_PASSWORD_CHANGE", "true").equals("false");
        ALLOW_INSTRUCTOR_PASSWORD_CHANGE = !BB_ENABLED
                && !Properties.env.getProperty("ALLOW_INSTRUCTOR_PASSWORD_CHANGE", "true").equals("false");
        FORBID_ANONYMOUS_PRACTICE = Properties.env.getProperty("FORBID_ANONYMOUS_PRACTICE", "false").equals("true");

        String clusterPassword = Properties.env.getProperty("CLUSTER_PASSWORD");
        // Trimmed but kept null when absent. IS_CLUSTERED comes from GatewayService and does not
        // depend on this password.
        CLUSTER_PASSWORD = (clusterPassword == null ? null : clusterPassword.trim());
        IS_CLUSTERED = GatewayService.isClustered();

        // Boolean.parseBoolean ignores case and treats any value other than "true" as false; a
        // missing key gives true.
        USE_MATHML = Boolean.parseBoolean(Properties.env.getProperty("USE_MATHML", "true"));
        // MML_POINTSIZE goes through getInt, so a bad number falls back to 16.
        MML_POINTSIZE = getInt("MML_POINTSIZE", DEFAULT_MML_POINTSIZE);

        MML_STRETCHY = Boolean.parseBoolean(Properties.env.getProperty("MML_STRETCHY", "true"));

        // From here on, settings come from Constants rather than env. A value present but not
        // numeric makes parseInt throw, which fails initialization of the whole class.
        MAPLE_PATH = Constants.getProperty("MaplePath");
        IS_MAPLE_ENABLED = Boolean.valueOf("true");
        MAPLE_RETRY_DELAY = Integer.parseInt(Constants.getProperty("MAPLE_RETRY_DELAY", "20").trim());
        MAPLE_MAX_SERVERS = Integer.parseInt(Constants.getProperty("MAPLE_MAX_SERVERS", "5").trim());
        MAPLE_MIN_SERVERS = Integer.parseInt(Constants.getProperty("MAPLE_MIN_SERVERS", "3").trim());
        MAPLE_TIME_LIMIT = Integer.parseInt(Constants.getProperty("MAPLE_TIME_LIMIT", "30").trim());
        MAPLE_SIZE_LIMIT = Integer.parseInt(Constants.getProperty("MAPLE_SIZE_LIMIT", "100").trim());
        MAPLE_CPU_LIMIT = Integer.parseInt(Constants.getProperty("MAPLE_CPU_LIMIT", "5000").trim());
        MAPLE_MAX_RESTARTS = Integer.parseInt(Constants.getProperty("MAPLE_MAX_RESTARTS", "250").trim());
        // The driver name is trimmed and lowercased, so "JPEG " becomes "jpeg".
        MAPLE_PLOT_DRIVER = Constants.getProperty("MAPLE_PLOT_DRIVER", "jpeg").trim().toLowerCase();

        MAPLE_PLOT_WIDTH = Integer.parseInt(Constants.getProperty("MAPLE_PLOT_WIDTH", "480").trim());
        MAPLE_PLOT_HEIGHT = Integer.parseInt(Constants.getProperty("MAPLE_PLOT_HEIGHT", "360").trim());
        IP_GROUPS = Constants.getProperty("IP_GROUPS", "").trim();
        MAX_UPLOAD_SIZE = Integer.parseInt(Constants.getProperty("MAX_UPLOAD_SIZE", DEFAULT_MAX_UPLOAD_SIZE).trim());
        REQUIRE_USER_VALIDATION = Boolean.parseBoolean(Constants.getProperty("REQUIRE_USER_VALIDATION",
                DEFAULT_REQUIRE_USER_VALIDATION));
        ALLOW_SELF_REGISTRATION = Boolean.parseBoolean(Constants.getProperty("ALLOW_SELF_REGISTRATION",
                DEFAULT_ALLOW_SELF_REGISTRATION));
        // These three are parsed without trim, so surrounding spaces in the value make parseLong
        // throw during initialization.
        USAGE_LOG_SLEEP = Long.parseLong(Constants.getProperty("USAGE_LOG_SLEEP", DEFAULT_USAGE_LOG_SLEEP));
        QUESTION_CACHE_SLEEP = Long
                .parseLong(Constants.getProperty("QUESTION_CACHE_SLEEP", DEFAULT_QUESTION_CACHE_SLEEP));
        QUESTION_CACHE_EXPIRY = Long.parseLong(Constants
                .getProperty("QUESTION_CACHE_EXPIRY", DEFAULT_QUESTION_CACHE_EXPIRY));
        // Values missing from the properties fall back to the defaults.
        MAPLENET_SERVER = Constants.getProperty("MAPLENET_SERVER", DEFAULT_MAPLENET_SERVER).trim();
        // The port defaults to 0 when the key is absent.
        MAPLENET_PORT = Integer.parseInt(Constants.getProperty("MAPLENET_PORT", DEFAULT_MAPLENET_PORT).trim());
        MAPLENET_USER = Constants.getProperty("MAPLENET_USER", DEFAULT_MAPLENET_USER).trim();
        MAPLENET_PASSWORD = Constants.getProperty("MAPLENET_PASSWORD", DEFAULT_MAPLENET_PASSWORD).trim();
        // The key read here is USE_MAPLENET, not the field's name.
        USE_MAPLENET_SERVER = Boolean.parseBoolean(Constants.getProperty("USE_MAPLENET", DEFAULT_USE_MAPLENET_SERVER));
        // The key read here is "maxUsers", in a different case style from the other keys.
        MAX_USERS = Integer.parseInt(Constants.getProperty("maxUsers", DEFAULT_MAX_USERS).trim());
        // Reports which Maple backend is configured, using USE_MAPLENET_SERVER as it was just
        // read.
        if(log.isInfoEnabled()) {
            if(USE_MAPLENET_SERVER) {
                log.info("This Maple TA instance uses MapleNet Services.");
            }
            else {
                log.info("This Maple TA instance uses embedded Maple Server.");
            }
        }
        // Releases the loaded properties; every field has been assigned by this point, and later
        // env reads would hit null.
        env = null;
    }

    /**
     * look up a property as an integer, falling back to the default if it is missing or not a number
     *
     * @param key      String
     * @param defValue int
     * @return int
     */
    private static int getInt(String key, int defValue) {
        // A missing key returns defValue. A present but non-numeric value, such as "16px", also
        // returns defValue, and no error is logged.
        String value = env.getProperty(key);
        if (value == null) {
            return defValue;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * compile the regex, or a never-matching pattern if it is invalid
     *
     * @param regex String
     * @return Pattern
     */
    private static Pattern getRegex(String regex) {
        try {
            // An invalid regex is reported on Server.err rather than the class log, and
            // initialization continues.
            return Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            Server.err.println("Error loading regex \"" + regex + "\". Using always false pattern instead.");
            // The class intersection of 'a' with everything except 'a' is empty, so this pattern
            // matches no input. A login name or password checked against it is then always
            // rejected.
            return Pattern.compile("[a&&[^a]]");
        }
    }

    public static boolean isPropertySet(String property) {
        // True for any value other than the empty string, including whitespace-only values. A null
        // argument also counts as set, since "".equals(null) is false.
        return (!"".equals(property));
    }

}
