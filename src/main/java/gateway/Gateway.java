package gateway;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.Redirect;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.session.SessionManager;

import edu15.Properties;

import gateway.response.Environment;
import gateway.response.Response;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import server.Server;
import server.cgi.JavaCGI;

import skin.StdFrame;

/** 
 *  Base class for the gateway.
 * 
 */


public abstract class Gateway extends JavaCGI {
  protected Log log = LogFactory.getLog("gateway.Gateway");

  private static final File EXCEPTION_FILE = new File(SystemConf.HTML,
                                                      "exception.html");
  private String className; // name of the test class we are running in. 
  protected String testName;
  protected long testId = -1;
  private ClassConf theClassConf;

  /**
   * Reads test identity and action from the request. A missing testId becomes 0, which replaces
   * the -1 default.
   */
  public void init(){
    testName = cgi.getProperty("testName"); 
    testId = cgi.getIntProperty("testId", 0);
    String action = cgi.getProperty("actionID", "");
    // The action is both hidden and set as a request attribute, so the page and later request
    // handling see the same value. A missing actionID is stored as an empty string.
    hide("actionID", action);
    getHttpServletRequest().setAttribute("actionID", action);
    cgi.put("system title", Properties.SYSTEM_TITLE);
    
   
    
    // The external-login fields are hidden only when the request carries lg. Without it, none of
    // them is touched.
    if (isBBSession() || SessionManager.isExternalAccess()) {
  	  if (cgi.get("lg") != null) {
	      hide("course_id");
	      hide("lg");
	      hide("cn");
	      hide("tn");
	      hide("tid");
	      hide("fn");
	      hide("mi");
	      hide("ln");
	      hide("md5");
	      hide("ts");
	      hide("id");
	      hide("bb_role");
	      hide("em");
	      hide("bb_session_id");
	      hide("bb_school");
  	  }
    }
  }

  /** Returns the name of the class this instance represents.
  */
  protected String getClassName(){
    return getClassConf().getClassName();
  }

  /**
   * Fetched from the context on first use and then cached. A null result is fetched again on the
   * next call.
   */
  public ClassConf getClassConf() {
    if (theClassConf == null ) {
      theClassConf = getContext().getClassConf();
      if (theClassConf != null) className = theClassConf.getClassName();
      else if (cgi.getProperty("cn") != null) throw new InvalidClassNameException(cgi.getProperty("cn"));
    }
    return theClassConf;
  }

  protected final void errorPopup(String msg, String target, 
                                  String formAction){
    Redirect redirect = new Redirect();
    redirect.setTarget(target);
    redirect.setAlert(msg); 
    redirect.setValue("className", getClassName());
    redirect.setValue("testName", testName);
    redirect.setValue("testId", String.valueOf(testId));
    // The forward always uses the logout action, whatever target or form action the caller passes.
    redirect.setActionID("logout");
    redirect.setLocation(formAction);
    redirect.doForward(getHttpServletRequest(), getHttpServletResponse());

  }

  /**
     Defines an error display. This error display does not make much assumptions
     on the state of the server. However, it tries to show a meaningful error
     for a user. If we are dealing with a UserFriendlyException, we pass the
     message to the die method. In case of a few known problems we pass a default
     message to die. If this is an exception we do not know, we show the normal
     exception page.
  */
  @Override
  final public void errorMessage(Exception e){
    // The checks run in order and the first match wins, so a subclass tested after its parent
    // would never reach its own message.
    if ( e instanceof UserFriendlyException ){
      die(e.getMessage());
    } else if ( e instanceof InvalidClassNameException ){
      die(MessageUtils.getMessage("Gateway.Error.NoSuchClass" , 
                                  new Object[] { e.getMessage() }));
    } else if ( e instanceof InvalidTestNameException ){
      die(MessageUtils.getMessage("Gateway.Error.NoSuchTest" , 
                                  new Object[] { e.getMessage(), className }));
    } else if ( e instanceof TestModeNotSupportedException ){
      die(MessageUtils.getMessage("Gateway.Error.AccessingTestMode" , 
                                  new Object[] { e.getMessage(), className }));
    } else {
      StringWriter exceptionMessage =  new StringWriter();
      e.printStackTrace(new PrintWriter(exceptionMessage));
      cgi.put("Exception Message", escapeHTML(exceptionMessage.toString())); 
      cgi.put("Server Version", "Maple T.A. 8.0");

      // Every cgi key is passed to hide, including the stack trace and version entries just added.
      Enumeration enumer = cgi.keys();
      while ( enumer.hasMoreElements()){
        String name = (String)enumer.nextElement();
        hide(name);
      }

      StdFrame fr = new StdFrame(this);
      // Blackboard sessions get their own exception page and no bug-report form action.
      if (isBBSession()) {
        fr.setContent(new File(SystemConf.MODULES + File.separator + "blackboard" + File.separator + "html", "exception.html"));
      }
      else {
        fr.setAction(Properties.BUG_REPORT_URL);
        fr.setContent(EXCEPTION_FILE);
      }
      fr.setModuleTitle(MessageUtils.getMessage("Gateway.ModuleTitle.SystemError"));
      fr.addCrumb("System Error");
      fr.manage();

      // Written only when user-error logging is on; the error page above is shown either way.
      if (Properties.LOG_USER_ERRORS) { // dump error info 
        Server.err.println("\nUser Error!!\n" + 
                           "Class Name: " + className + "\n" + 
                           "Test Name: " + testName + "\n" + 
                           "User name: " + cgi.getProperty("login") + "\n" + 
                           "Address: " + getRemote().getHostAddress() + "\n" + 
                           "------\n" + exceptionMessage.toString() + 
                           "------\n" );
      }
    }
  }
     
  /**
     We are going to construct a Response stub.
     It reads out the request parameters named ans.<id>.<key>
     and turns those values into a Response stub.
  */
  private Response getResponse(final String modID) {
    // Keys are looked up as ans.<modID>.<key>, so modID "3" with key "value" reads ans.3.value.
    final String prefix = "ans." + modID + "." ;  
    final Map<String, String[]> cgiEnv = cgi.getParameterMap();
    //create an instance of the nested inner type and finally return it back

    Environment env = new Environment() {
        public String get(String key) {
          // Only the first value of a repeated parameter is used. A missing one falls back to the
          // cgi properties, and if both are absent the result is "" rather than null.
          String[] resp = cgiEnv.get(prefix+key);
          String response = (resp != null) ? resp[0] : null;
          if (response == null) {
            response = cgi.getProperty(prefix + key);
          }
          return response != null ? response: "";
        }

        public void remove(String key) {
          // Removes the key as given, without the prefix that get adds.
          cgi.remove(key);
        }	
      };		
    return Response.getResponse(env);		
  }
	
  /*
    gets the response for the specified module number
  */
	
  protected Response getResponse(int num){
    return getResponse("" + num);
  }

	
  // forwards to the logout page
  public void doLogout() {
    JavaCGI.forward("/logout.do", getHttpServletRequest(), getHttpServletResponse());
  }

  /**
   * The no-argument form always clears the stored MathML state.
   */
  public Map<String, String> getMathMLMap(){
    return getMathMLMap(true, getSession());
  }

  public Map<String, String> getMathMLMap(boolean removeConstants){
    return getMathMLMap(removeConstants, getSession());
  }

  public static Map<String, String> getMathMLMap(boolean removeConstants,
                                          HttpSession session) {
    // The map is read before the attributes are removed, so a removing call still returns the
    // stored map this one time.
    Map<String, String> map = (Map<String, String>)session.getAttribute("MathML_map");
    if (removeConstants) {
      session.removeAttribute("MML_ID_");
      session.removeAttribute("MathML_map");
    }
    // The new empty map is not stored in the session.
    if (map == null) {
      map = new HashMap<String, String>();			         
    }
    return map;    	
  }

  public static String convertEntities(String s) {
    // Only &quot; is replaced: "a &quot;b&quot;" becomes a "b", and other entities stay as they
    // are.
    Pattern patt = Pattern.compile("&quot;");
    Matcher m = patt.matcher(s);
   
    
	  
    return m.replaceAll("\"");

  }

  public static void clean(java.util.Properties properties) {
    // Keys are gathered first and removed afterwards, because removing from the table while its
    // key iterator runs would throw ConcurrentModificationException.
    List<String> toBeDeleted = new LinkedList<String>();
    Iterator it = properties.keySet().iterator();
    while (it.hasNext()) {
      // Every key must be a String; any other key type makes this cast throw.
      String key = (String) it.next();
      if (key.startsWith("part.")) {
        toBeDeleted.add(key);
      }
    }
    it = toBeDeleted.iterator();
    while (it.hasNext()) {
      properties.remove(it.next());
    }
  }

	
	
}
