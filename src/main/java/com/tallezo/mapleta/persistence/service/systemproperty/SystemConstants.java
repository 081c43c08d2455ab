package com.tallezo.mapleta.persistence.service.systemproperty;

/**
 * primary constants for config and on/off settings for MapleTA
 *
 */
public class SystemConstants {
	
	/**
	 * Directory containing the Maple executable
	 */
	protected static final String MAPLE_PATH_KEY = "MaplePath";
	
	/**
	 * Home URL for the MapleTA application
	 */
	protected static final String GATEWAY_HOME_PATH_KEY = "gatewayHomePath";
	
	/**
	 * Name of the organization that maintains MapleTA
	 */
	protected static final String SCHOOL_NAME_KEY = "schoolName";
	
	/**
	 * The maximum number of users allowed to use the system simultaneously
	 */
	protected static final String MAX_USERS_KEY = "maxUsers";
	
	/**
	 * Domain used for email sent from MapleTA
	 */
	protected static final String MAIL_DOMAIN_NAME_KEY = "mailDomainName";
	
	/**
	 * Hosts used for email sent from MapleTA
	 */
	protected static final String MAIL_SERVERS_KEY = "mailServers";
	
	/**
	 * Return address for email sent from MapleTA
	 */
	protected static final String MAIL_FROM_ADDRESS_KEY = "mailFromAddress";
	
	/**
	 * The user name to use in secured mail connections
	 */
	protected static final String MAIL_USER_NAME_KEY = "mailUserName";

	/**
	 * The password to use in secured mail connections 
	 */
	protected static final String MAIL_PASSWORD_KEY = "mailPassword";
	
	/**
	 * if true, sent email should not contain HTML tags
	 */
	protected static final String MAIL_TEXT_ONLY_KEY = "mailTextOnly";
	
	/**
	 * the timezone used for time columns in the database tables (important for year, class start and end and recurring dates)
	 * used for formatting those dates for users
	 */
	protected static final String TIME_ZONE_KEY = "timeZone";
	
	/**
	 * standard list of time zones, to which we append the current time zone (if its not already included here)
	 */
	public static final String[] COMMON_TIME_ZONES = {"EST", "CST", "MST", "PST"};
	
	/**
	 * Name of the class to use for authentication
	 */
	protected static final String AUTHENTICATION_BEAN_KEY = "AuthenticationBean";
	/**
	 * class to authenticate users based on password stored in MapleTA database
	 */
	protected static final String DB_SECURITY_IMPL = "DBSecurityServiceImpl";
	/**
	 * class to authenticate users using LDAP
	 */
	protected static final String LDAP_SECURITY_IMPL = "LDAPSecurityServiceImpl";


	/**
	 * Name of the class to use for importer
	 */
	protected static final String PROFILE_IMPORTER_BEAN_KEY = "ProfileImporterBean";
	/**
	 * class to import users without password stored in MapleTA database
	 */
	protected static final String DB_PROFILE_IMPORTER_IMPL = "";
	/**
	 * class to import users using LDAP
	 */
	protected static final String LDAP_PROFILE_IMPORTER_IMPL = "LDAPProfileImporterServiceProvider";

	
	/**
	 * Name of the class to use for password handling
	 */
	protected static final String PASSWORD_BEAN_KEY = "PasswordBean";
	/**
	 * class to store passwords without any encryption in MapleTA database
	 */
	protected static final String PLAIN_PASSWORD_IMPL = "PlainPasswordUtilsImpl";
	/**
	 * class to encrypt passwords with MD5 in MapleTA database
	 */
	protected static final String MD5_PASSWORD_IMPL = "MD5PasswordUtilsImpl";
	
	/**
	 * parameter that specifies the limit for logins in MapleTA
	 */
	protected static final String AUTHENTICATION_BEAN_LOGIN_KEY = "AuthenticationBean-LoginField";
	
	/**
	 * enables integration/synchronization with Blackboard
	 */
	protected static final String BB_ENABLED_KEY = "BB_ENABLED";
	
	/**
	 * turn on/off usage of LDAP for authentication, for importing users, or for "triggering" authetication
	 */
	protected static final String LDAP_ENABLED_KEY = "LDAP_ENABLED";
	
	/**
	 * indicates if we should use Maplenet or the default (built-in) compute engine
	 */
	protected static final String USE_MAPLENET_KEY = "USE_MAPLENET";
	/**
	 * maplenet server, if applicable
	 */
	protected static final String MAPLENET_SERVER_KEY = "MAPLENET_SERVER";
	/**
	 * maplenet port, if applicable
	 */
	protected static final String MAPLENET_PORT_KEY = "MAPLENET_PORT";
	/**
	 * maplenet username, if applicable
	 */
	protected static final String MAPLENET_USER_KEY = "MAPLENET_USER";
	/**
	 * maplenet password, if applicable
	 */
	protected static final String MAPLENET_PASSWORD_KEY = "MAPLENET_PASSWORD";
	
	/**
	 * Text forms of on/off property values. Settings are stored as strings, so flags are compared
	 * against these values rather than parsed as booleans.
	 */
	protected static final String TRUE = "true";
	/**
	 * Counterpart of TRUE for switched-off settings.
	 */
	protected static final String FALSE = "false";
	
	/**
	 * mail sent from MapleTA as plain text
	 */
	public static final int MAIL_TEXT = 0;
	/**
	 * mail sent from MapleTA as HTML/Text
	 */
	public static final int MAIL_HTML = 1;
	
	/**
	 * String forms of MAIL_TEXT and MAIL_HTML for use in stored settings. Each must equal
	 * String.valueOf of its int constant, e.g. MAIL_TEXT 0 and "0".
	 */
	public static final String MAIL_TEXT_STRING = "0";
	/**
	 * Must stay equal to String.valueOf(MAIL_HTML), i.e. "1".
	 */
	public static final String MAIL_HTML_STRING = "1";
	
	/**
	 * class to use to fetch mail host from email address
	 */
	protected static final String MAIL_HOST_KEY = "MailHostBean";
	/**
	 * indicates a generic mailserver has been setup
	 */
	public static final String GENERIC = "generic";
	/**
	 * perform a dns lookup to determine if email address corresponds to valid mail server
	 */
	public static final String MX_LOOKUP = "mx_lookup";

	/**
	 *  no mxlookup, just return the host contained in the email address
	 */
	protected static final String GENERIC_MAILHOST_IMPL = "GenericMailHostImpl";
	/**
	 *  check if a domain exists by performing an mx lookup
	 */
	protected static final String MX_MAILHOST_IMPL = "MXMailHostImpl";
	
	
	
	/**
	 * number of times machines should be restarted
	 */
	protected static final String MAPLE_MAX_RESTARTS_KEY = "MAPLE_MAX_RESTARTS";
	
	/**
	 * maximum number of maple machines to use
	 */
	protected static final String MAPLE_MAX_SERVERS_KEY = "MAPLE_MAX_SERVERS";
	
	/**
	 * amount of CPU time alloted to Maple
	 */
	protected static final String MAPLE_CPU_LIMIT_KEY ="MAPLE_CPU_LIMIT";
	
	/**
	 * minimum number of Maple machines to use
	 */
	protected static final String MAPLE_MIN_SERVERS_KEY = "MAPLE_MIN_SERVERS";	
	
	/**
	 * default plot height
	 */
	protected static final String MAPLE_PLOT_HEIGHT_KEY = "MAPLE_PLOT_HEIGHT";	
	
	/**
	 * default plot width
	 */
	protected static final String MAPLE_PLOT_WIDTH_KEY = "MAPLE_PLOT_WIDTH";
	
	/**
	 * Property key, like the other MAPLE_ keys. The unit and range of its value are not fixed by
	 * this class.
	 */
	protected static final String MAPLE_RETRY_DELAY_KEY = "MAPLE_RETRY_DELAY";
	
	/**
	 * the maximum amount of time any one computation can take
	 */
	protected static final String MAPLE_TIME_LIMIT_KEY = "MAPLE_TIME_LIMIT";
	
	/**
	 * the maximum amount of memory that can be used by a computation
	 */
	protected static final String MAPLE_SIZE_LIMIT_KEY = "MAPLE_SIZE_LIMIT";
	
	/**
	 * use "exempt" ip groups for computation engine (i.e., ignore security restrictions,
	 * so that scripts accessing external resources can be run)
	 */
	protected static final String IP_GROUPS_KEY = "IP_GROUPS";	
	
	/**
	 * what driver should used for plotting (built-in "maplets" (java) or "remote" (maplet C or whatever else))
	 */
	protected static final String MAPLE_PLOT_DRIVERS_KEY = "MAPLE_PLOT_DRIVER";
	
	/**
	 * jpeg flag
	 */
	public static final String JPEG = "jpeg";
	
	/**
	 * gif flag
	 */
	public static final String GIF = "gif";
	
	/**
	 * max upload size used to limit ability to use system resources (memory, processing time, etc)
	 */
	protected static final String MAX_UPLOAD_SIZE_KEY = "MAX_UPLOAD_SIZE";
	
	/**
	 * MMLstretchy attribute to provide maple with a little more control over retrieving variables back from MML
	 */
	protected static final String MML_STRETCHY_KEY = "MML_STRETCHY"; 

	
	/**
	 * Use a MathML-compliant format (does not apply to SVG plots which are have a MathML bounding box)
	 */
	protected static final String USE_MATHML_KEY = "USE_MATHML";
	
	/**
	 * delay between usage log entries
	 */
	protected static final String USAGE_LOG_SLEEP_KEY = "USAGE_LOG_SLEEP";
	
	/**
	 * whether or not user must validate email accounts
	 */
	protected static final String REQUIRE_USER_VALIDATION_KEY = "REQUIRE_USER_VALIDATION";
	
	/**
	 * support for self-registration of students
	 */
	protected static final String ALLOW_SELF_REGISTRATION_KEY = "ALLOW_SELF_REGISTRATION";
	
}
