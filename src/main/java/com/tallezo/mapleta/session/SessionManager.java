package com.tallezo.mapleta.session;

import blackboard.plugin.BBConstants;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.classes.IClassesServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.profiles.IProfileServiceProvider;
import com.tallezo.mapleta.persistence.service.userrolesinclasses.IUserRolesInClassesServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.PrivilegesDTO;
import com.tallezo.mapleta.pm.dto.RoleDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;

import edu15.Properties;

import gateway.ClassConf;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import server.Base64;

/**
 * This class manages the Maplet Assessment user sessions along with associated
 * Blackboard sessions.
 */
public class SessionManager {

    public static final String COOKIE_PATH = "/" + GatewayService.getContextName();

    /**
     * Retrieves a valid TA session. It also handles dealing with session timeouts and
     * bad requests, setting an error message in the request if necessary.
     *
     * @param request
     *          The HTTP request
     * @param response
     *          The HTTP response
     * @param create_session
     *          True if a new session should be created when none exists
     * @return
     *          The HTTP session
     * @throws ServletException
     * @throws IOException
     */
    public static HttpSession getSession(HttpServletRequest request,
            HttpServletResponse response, boolean create_session)
            throws ServletException, IOException {

        HttpSession session = request.getSession( false ); // don't create a session

        // Determine request types
        boolean isValidBbRequest = false;
        boolean isBbB2Request = SessionManager.isBbB2Request( request );
        boolean isBbB2RequestValid = SessionManager.isBbB2RequestValid( request );
        boolean isBbFrameRequest = SessionManager.isBbFrameRequest( request );
        boolean isBbRequest = ((isBbB2Request)||(isBbFrameRequest)) ? true : false;


        // the following two can exist at the same time
        boolean isBBSession = SessionManager.isBBSession( request );
        boolean isVistaRequestEnabled = SessionManager.isVistaRequestEnabled( request );

        if( isBbRequest ) {
            if( isBbB2Request ) { // bb b2
                if( isBbB2RequestValid ) {
                    if( isBBSession && getCookie( request, "bb_session_id" )==null ) {
                        setCookie( response, "bb_session_id", request.getParameter( "bb_session_id" ) );
                    }
                    isValidBbRequest = true;

                } else {
                    //BbProfileIncompatibleWithTA
                    request.setAttribute("error.msg", MessageUtils.getMessage("AbstractLogin.BbProfileIncompatibleWithTA"));
                }
            } else if( isBbFrameRequest ) { //bb frames: launch fields are trusted only when signed
                isValidBbRequest = ( request.getParameter( "lg" ) == null && request.getParameter( "cn" ) == null ) || isBbB2RequestValid;
            }
        }


        //Process a valid session request
        create_session = create_session || isBBSession || isVistaRequestEnabled;
        session = request.getSession( create_session );

        if( session != null ) {
            if( isBBSession && isValidBbRequest ) {

                // bb request and valid
                try {
                    session = validateContext( request, response, session );
                    setBBEnabled( session, !isExternalAccess() );
                    setBBServerUrl( request );

                } catch (InvalidUserDataException iude) {
                    request.setAttribute( "error.msg", iude.getMessages() );
                }

            } else if( isVistaRequestEnabled ) {

                try {

                    // vista request and valid
                    if( isOK( request ) && !isFakeVistaStudent( request ) ) {

                        session = validateContext( request, response, session );
                        setVistaSession( session, true );
                        setVistaGradeType( session, request.getParameter("grty") );
                        return session;
                    }

                    request.setAttribute( "error.msg", MessageUtils.getMessage( "SessionManager.Msg.UnauthorizedAccess" ) );
                    session.invalidate();
                    session = null;
                    
                } catch( InvalidUserDataException iude ) {
                    request.setAttribute( "error.msg", iude.getMessages() );
                }

            } else {

                // valid session that is not a BB/Vista session
                invalidateCookies( request, response, "bb_session_id", "bb_crumbs" );
                setBBEnabled( session, false );
            }
        }

        return session;
    }

    /**
     * Sets the Blackboard server URL as a request attribute.
     *
     * @param request
     * The HTTP request
     */
    private static void setBBServerUrl(HttpServletRequest request) {
        request.setAttribute("bb_server_url", Properties.BB_SERVER);
    }

    /**
     * Store in the specified session whether the TA application is running in
     * Blackboard mode or not.
     *
     * @param session
     * The session to store the flag in
     * @param enable
     * The flag that says whether the session is running in Blackboard mode or not
     */
    private static void setBBEnabled(HttpSession session, boolean enable) {
        session.setAttribute("bb_enabled", Boolean.valueOf(enable));
    }

    /**
     * Returns whether the specified session is running in Blackboard mode.
     *
     * @param session
     * The session to check
     * @return
     * True is the session is running in Blackboard mode or false otherwise
     */
    public static boolean isBBEnabled(HttpSession session) {
        if (session == null) {
            return false;
        }

        Boolean enabled = ((Boolean)session.getAttribute("bb_enabled"));
        return (enabled == null) ? false : enabled;
    }

    /**
     * Validates the user data from a Blackboard request with the user data in the
     * current session. On failed validation, the current session and all associated
     * data will be remove and reestablished.
     *
     * @param request
     *          The HTTP request
     * @param response
     *          The HTTP response that removes the Blackboard cookies
     * @param session
     *          The HTTP session to validate
     * @return
     *          Reference to a valid HTTP session
     * @throws InvalidUserDataException
     */
    public static HttpSession validateContext(HttpServletRequest request, HttpServletResponse response,
            HttpSession session) throws InvalidUserDataException {

        HttpSession real_session = session; // return session
        Context ta_context = Context.getContext( session ); // mapleta context object

        // check if the session already has a context
        if( ta_context != null) {

            String stored_uid = ta_context.getUser().getUid();
            String new_uid = request.getParameter("lg");

            long stored_cid = ta_context.getCid();
            long new_cid = SessionManager.getClassId( request, ta_context );

            if( new_uid != null ) {
                if ((null == stored_uid ) || (!stored_uid.equals( new_uid )) || (stored_cid != new_cid)  ) {

                    // Remove current session if uid's or class ids do not match
                    session.invalidate();
                    invalidateCookies( request, response, "bb_session_id", "bb_crumbs" );

                    // create new session and context
                    real_session = request.getSession( true );
                    ta_context = createContext( request, real_session );
                }
            }
        } else {

            // create new session and context
            ta_context = createContext( request, real_session );
        }

        ActiveSessions.addContext( real_session, ta_context );
        return real_session;
    }

    private static Context createContext( HttpServletRequest request, HttpSession session ) throws InvalidUserDataException {

        Context ta_context = null;
        long cid = SessionManager.getClassId( request, ta_context );
        ta_context = new Context( getUser( request, cid ), request );
        ta_context.setCid( cid ); // update mapleta class id
        Context.setContext( session, ta_context );
        return ta_context;
    }


    /**
     * Returns the class id of the class identified in the request. If the class
     * does not exist in the TA, or no class is given and context is null, then
     * -1 is returned.
     *
     * @param request
     * The HTTP request
     * @param context
     * The user's TA context
     * @return
     * The class id of the class identified in the request otherwise -1
     */
    public static long getClassId(HttpServletRequest request, Context context) {

        ClassConf class_conf = null;
        long cid = -1;

        // grab bb info from request
        String bb_class_name = request.getParameter("cn");
        String bb_course_id = request.getParameter("id");

        if( bb_class_name != null ) {

            // lookup ta class conf by the specified name
            class_conf = SystemConf.getClassConf( bb_class_name );

            if( class_conf != null ) {
                ClassDTO classDTO = class_conf.getClassDTO();
                cid = class_conf.getClassDTO().getCid();

                if( !bb_course_id.equals( classDTO.getCourseId() ) ) {
                    classDTO.setCourseId( bb_course_id );
                    try {
                        IClassesServiceProvider classesServiceProvider = ServiceFactory.classesService();
                        classesServiceProvider.persistClassDTO( classDTO );
                    }
                    catch (Exception e) {
                        if( context != null ) {
                            cid = context.getCid();
                        } else {
                            cid = -1;
                        }
                    }
                }
            }
        } else {

            // class information not passed
            if( context != null ) {
                cid = context.getCid();
            } else {
                cid = -1;
            }
        }

        return cid;
    }


    /**
     * This method retrieves the user from the database using the specified
     * login id. If the user does not exists, then the user object is created
     * and stored in the database.
     *
     * @param request
     *          The HTTP request
     * @return
     *          The mapleta user to set in the context object
     * @throws InvalidUserDataException
     */
    public static UserDTO getUser(HttpServletRequest request, long cid)
            throws InvalidUserDataException {

        // Attempt to find the user by user id
        UserDTO user = null;
        String login = request.getParameter("lg");
        IProfileServiceProvider userService = ServiceFactory.profileService();

        try {
            user = userService.findProfileByUid( login );

        } catch (ServiceProviderException e1) {
            throw new InvalidUserDataException(MessageUtils.getMessage("SessionManager.Msg.BbProfilePersistenceError"));
        }

        if (user == null) {

            /**
             * If the user cannot be found by user id, check to see if the email
             * exists
             */
            if (emailExists(userService, request)) {

                /**
                 * The email exists, yet the uid does not, this would be a
                 * duplicate profile
                 */
                throw new InvalidUserDataException(MessageUtils.getMessage("SessionManager.Msg.BbDupeProfileError"));
            } else {

                // If the user does not exist, create the user
                user = createUser( request );
            }
        } else {

            // If the user exists, ensure the email the same for the same uid
            boolean updateEmail = emailExistsOnlyForUser( userService, request );
            refreshUserData( request, user, updateEmail );
        }

        /**
         * Add the user to the requested class with their role, unless the role
         * is administrator or unset, or the request is a proxy tool callback
         */
        Role role = getBBRole( request );
        String external_role = getExternalRole( request );

        if( cid != -1) {
            if(role != Role.ADMINISTRATOR && role != Role.UNSET) {
                if(request.getParameter("proxyToolCallbackGUID") == null) {
                    Long[] userids = { user.getId() };
                    try {
                        IUserRolesInClassesServiceProvider userInClassService = ServiceFactory.userRolesInClassesService();
                        userInClassService.addProfilesToClass(userids, cid, role, external_role, true);
                    }
                    catch (Exception e) {
                        throw new InvalidUserDataException(MessageUtils.getMessage("SessionManager.Msg.BbProfilePersistenceError"));
                    }
                }
            }
        }



        return user;
    }

    /**
     * Returns true of the email address from the request maps to an existing
     * user in the Maplet Assessment database
     *
     * @param userService
     *          The user service
     * @param request
     *          The HTTP request
     * @return
     *          True if the email address exists in the Maplet Assessment
     *          database or false otherwise
     */
    private static boolean emailExists(IProfileServiceProvider userService, HttpServletRequest request) {
        boolean emailExists = false;
        String email = request.getParameter("em");

        try {
            emailExists = ((email != null) &&
                    (!email.equals(""))) &&
                    (userService.findProfileByEmailAddress(email) != null);

        }
        catch (ServiceProviderException e) {
            e.printStackTrace();
        }

        return emailExists;
    }

    /**
     * Returns true if the only user in the Maplet Assessment database with the
     * specified email address is the user trying to login
     *
     * @param userService
     *          The user service
     * @param request
     *          The HTTP request
     * @return
     *          True if the only existing user in the Maplet Assessment database
     *          with the specified email address is the user trying to login
     *          otherwise false
     */
    private static boolean emailExistsOnlyForUser(IProfileServiceProvider userService, HttpServletRequest request) {
        boolean emailExistsOnlyForUser = false;
        String email = request.getParameter("em");
        if( (email != null) && (email.trim().equals("")) ) {
            email = null;
        }

        String uid = request.getParameter("lg");
        uid = (uid == null) ? "" : uid;

        if (email == null) {

            /**
             * If the email is not set, then the user is trying to login
             * without an email address. In which case, it is ok as long as
             * the user exists.
             */
            emailExistsOnlyForUser = true;
        } else {
            try {
                UserDTO userByID = userService.findProfileByUid( uid );
                String userEmail = userByID.getEmail();

                if( userEmail == null ) { // we don't already have an e-mail for this user

                    UserDTO userByEmail = userService.findProfileByEmailAddress( email );
                    if( userByEmail != null ) {// we found a user with a matching e-mail
                        emailExistsOnlyForUser = false;
                    } else {
                        emailExistsOnlyForUser = true; // we have no e-mail and no matches for the submited one
                    }

                } else { // we have an e-mail on file already

                    UserDTO userByEmail = userService.findProfileByEmailAddress( email ); // search by e-mail
                    if( userByEmail == null ) { // e-mail on file, incoming e-mail doen't match any - doesn't matter
                        emailExistsOnlyForUser = true;
                    } else {
                        String userByEmailID = userByEmail.getUid();
                        if( userByEmailID.equals( uid ) ) { // one user matches both e-mail and userid
                            emailExistsOnlyForUser = true;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return emailExistsOnlyForUser;
    }

    /**
     * Returns the BB role specified in the request
     *
     * @param request
     *          The HTTP request
     * @return
     *          The BB role specified in the request or Role.UNSET
     */
    private static Role getBBRole(HttpServletRequest request) {
        String role_string = request.getParameter("bb_role");
        role_string = (role_string == null) ? "" : role_string;

        Role role = Role.getRole(role_string);
        return role;
    }

    /**
     * This method creates a user from the Blackboard user data specified in the
     * request, persists the user for future sessions
     *
     * @param request
     *          The HTTP request
     * @return
     *          A new Maplet Assessment user
     * @throws InvalidUserDataException
     */
    private static UserDTO createUser(HttpServletRequest request) throws InvalidUserDataException {

        // Create the uesr and set the user and privilege data
        UserDTO user = new UserDTO();
        setUserData( request, user );
        setPrivileges( request, user );

        // Persist the user for future sessions
        try {
            IProfileServiceProvider profileServiceProvider = ServiceFactory.profileService();
            user = profileServiceProvider.createProfile( user );
        }
        catch (Exception e) {
            throw new InvalidUserDataException(MessageUtils.getMessage("SessionManager.Msg.BbDupeProfileError"));
        }

        return user;
    }

    /**
     * Sets the user data from the request in the user object for validation and
     * persistance
     *
     * @param request
     *          The HTTP request
     * @param user
     *          The user object to check
     */
    private static void setUserData(HttpServletRequest request, UserDTO user) {
        String first_name = request.getParameter("fn");
        String last_name = request.getParameter("ln");
        String common_name = first_name + " " + last_name;

        // Automatically generate a password for a Blackboard user
        user.setUid( request.getParameter( "lg" ) );
        user.setUserPassword( BBConstants.makeRandomString( 8 ) );
        user.setGivenName( first_name );
        user.setMi( request.getParameter( "mi" ) );
        user.setSn( last_name );
        user.setCn( common_name );

        String email = request.getParameter( "em" );
        if( (email != null) && (email.trim().equals("")) ) {
            email = null;
        }
        user.setEmail( email );

        // Not currently supported for auto-created accounts
        user.setStudentID( null ); // student id not supported at the moment
        user.setValidated( (short) 1 ); // passed automatically, no verification system in place yet

        // Mark the creation time
        user.setLastLogin( new Date() );


    }

    /**
     * This method refreshes the user data using the data from Blackboard as
     * follows:
     *
     * 1) If the user's email address is unique and does not already exist in
     * TA for another user, update the user's email address.
     * 2) Update the user's first, middle (if exist) and last names
     * 3) Set the last login visited date
     *
     * @param request
     *          The HTTP request
     * @param user
     *          The user to refresh
     * @throws InvalidUserDataException
     */
    private static void refreshUserData(HttpServletRequest request, UserDTO user,
            boolean updateEmail) throws InvalidUserDataException {

        String first_name = request.getParameter("fn");
        String last_name = request.getParameter("ln");
        String common_name = first_name + " " + last_name;

        user.setGivenName(first_name);
        user.setMi(request.getParameter("mi"));
        user.setSn(last_name);
        user.setCn(common_name);

        if (updateEmail) {

            String email = request.getParameter("em");
            if( (email != null) && (email.trim().equals("")) ) {
                email = null;
            }

            user.setEmail( email );
        }

        // Mark the finish time
        user.setLastLogin(new Date());

        // Persist the changes to the user
        IProfileServiceProvider profileServiceProvider = ServiceFactory.profileService();
        try {
            profileServiceProvider.updateProfile(user);
        }
        catch (Exception e) {
            throw new InvalidUserDataException(MessageUtils.getMessage("SessionManager.Msg.BbDupeProfileError"));
        }


    }

    /**
     * Set the initial privileges of automatically added users according to their
     * role for easier access in the TA and allow them to perform certain
     * actions without having to change their role in the TA.
     *
     * @param request
     *          The HTTP request
     * @param user
     *          The user object to be initialized
     */
    private static void setPrivileges(HttpServletRequest request, UserDTO user) {
        PrivilegesDTO privilegesDTO = user.getPrivileges();

        Role role = getBBRole(request);
        privilegesDTO.setViewuser(true); // allowed to view other profiles except administrator at the minimum
        privilegesDTO.setModifyuser(true); // allowed to modify their own profile

        if (role == Role.ADMINISTRATOR) {
            privilegesDTO.setInsertuser(true);
            privilegesDTO.setDeleteuser(true);

            privilegesDTO.setViewclass(true);
            privilegesDTO.setInsertclass(true);
            privilegesDTO.setModifyclass(true);
            privilegesDTO.setDeleteclass(true);
        } else if (role == Role.INSTRUCTOR) {
            // ensure privs correct for instructor role
            privilegesDTO.setViewclass(true);
            privilegesDTO.setInsertclass(true);
            privilegesDTO.setModifyclass(true);
        }

        RoleDTO roleDTO = getRoleDTO( role );

        // explicitly set the roledto; the role's own id where the lookup failed
        privilegesDTO.setRoleId( (short) role.getRoleOrdinal() );
        privilegesDTO.setRoleDTO( roleDTO );
    }

    /**
     * Returns a roleDTO off the roleService
     *
     * @param role
     *          The role from the request
     * @return
     *          A Maplet Assessment RoleDTO retrieved from the role service
     */
    public static RoleDTO getRoleDTO(Role role) {
        RoleDTO roleDTO = null;
        try {
            roleDTO = ServiceFactory.roleService().findByName( role.toString() );
        }
        catch (ServiceProviderException e) {
            e.printStackTrace();
        }
        return roleDTO;
    }

    /**
     * Returns true if BB is enabled and the specified request is either a BB
     * request or the session is running in Blackboard mode.
     *
     * @param request
     *          The HTTP request to check
     * @return
     *          True if BB is enabled and the specified request is either a BB
     *          request or the session is running in Blackboard mode.
     */
    public static boolean isBBSession(HttpServletRequest request) {
        boolean isBBSession = false;

        isBBSession = (isBBRequest(request) || (isBBEnabled(request.getSession( false )))) && Properties.BB_ENABLED;

        return isBBSession;
    }

    /**
     * Returns true if the specified request is a BB request.
     *
     * @param request
     *          The HTTP request to check
     * @return
     *          True if the specified request is a BB request otherwise false
     */
    public static boolean isBBRequest(HttpServletRequest request) {
        boolean isBBRequest = false;

        isBBRequest = (isBbFrameRequest( request ) || isBbB2Request( request ));

        return isBBRequest;
    }

    /**
     * Returns true if the specified request is a BBB2 request that is valid.
     *
     * @param request
     *          The HTTP request to check
     * @return
     *          True if the specified request is a valid BB B2 request otherwise false
     */
    public static boolean isBbB2RequestValid(HttpServletRequest request) {
        boolean isValid = false;

        isValid = (request.getParameter("lg")!=null) && isOK( request );

        return isValid;
    }


    public static boolean bbRequestTimedOut(HttpServletRequest request) {
        boolean timedOut = false;

        long time;
        try {
            time = Long.parseLong(request.getParameter("ts"));
        } catch (Exception e) {
            time = 0;
        }

        // requests older than 20 minutes are timed out
        if (time + 1200000L < System.currentTimeMillis()) {
            timedOut = true;
        }

        return timedOut;
    }

    public static boolean bbSessionTimedOut(HttpServletRequest request, HttpSession session) {
        boolean timedOut = false;

        timedOut = (SessionManager.isBbFrameRequest(request) && ((session == null)||(request.getSession(false) == null)) );

        return timedOut;
    }

    /**
     * Returns the value of the  given cookie from the request
     *
     * @param request
     *          The HTTP request containing the cookie
     * @param name
     *          The name of the cookie to return
     * @return
     *          The value of the cookie contained in the request
     *          otherwise null if the cookie does not exist
     */
    public static String getCookieValue(HttpServletRequest request, String name) {
        String cookieValue = null;
        Cookie cookie = getCookie( request, name );
        if( cookie != null ) {
            cookieValue = cookie.getValue();
        }
        return cookieValue;
    }

    /**
     * Returns the given cookie from the request
     *
     * @param request
     *          The HTTP request containing the cookie
     * @param name
     *          The name of the cookie to return
     * @return
     *          The cookie contained in the request otherwise null if the cookie
     *          does not exist
     */
    public static Cookie getCookie(HttpServletRequest request, String name) {
        Cookie returnCookie = null;
        Cookie[] cookies = request.getCookies();
        if( cookies != null ) {
            for( Cookie cookie : cookies) {
                if( cookie.getName().equals( name ) ) {
                    returnCookie = cookie;
                    break;
                }
            }
        }
        return returnCookie;
    }


    /**
     * Sets the cookie with the given name and value
     *
     * @param response
     *          The HTTP response
     * @param name
     *          The name of the cookie to create
     * @param value
     *          The value of the cookie to create
     */
    private static void setCookie(HttpServletResponse response, String name, String value, String[]... nvps ) {
        setCookie( response, name, new String[] { "Path", COOKIE_PATH }, new String[] { "Value", value } );
    }

    /**
     * Creates the cookie with the given name and the specified attributes
     *
     * @param response
     *          The HTTP response
     * @param name
     *          The name of the cookie to create
     * @param nvps
     *          The name-value pair of attributes to set
     */
    private static void setCookie(HttpServletResponse response, String name, String[]... nvps ) {
        Cookie cookie = new Cookie(name, "");
        setCookieAttributes( cookie, nvps );
        response.addCookie( cookie );
    }

    /**
     * This method sets the specified attributes of the given cookie. Attributes
     * are set in the following manner:
     *
     * @parm : {attribute} where {attribute} = authribute name / value string pair
     * separated by a comma.
     * ex. setCookie(cookie, { "Value", "new_value"}, {"Comment", "new_comment" } );
     *
     * @param cookie
     *          The cookie to update
     * @param nvps
     *          String arrays containing the name value pairs of the attributes to set
     */
    public static void setCookieAttributes(Cookie cookie, String[]... nvps) {

        // ensure valid input
        if( cookie != null && ( nvps != null && nvps.length > 0 && nvps.length <= 7 ) ) {

            // loop through the name value pairs
            for( String[] nvp : nvps ) {

                // check if there is a name value pair
                if( nvp != null && nvp.length == 2 ) {
                    try {
                        if( nvp[0].equals( "Comment" ) ) {
                            cookie.setComment( nvp[1] );

                        } else if( nvp[0].equals( "Domain" ) ) {
                            cookie.setDomain( nvp[1] );

                        } else if( nvp[0].equals( "MaxAge" ) ) {
                            cookie.setMaxAge( Integer.parseInt( nvp[1] ) );

                        } else if( nvp[0].equals( "Path" ) ) {
                            cookie.setPath( nvp[1] );
                            
                        } else if( nvp[0].equals( "Secure" ) ) {
                            cookie.setSecure( Boolean.parseBoolean( nvp[1] ) );

                        } else if( nvp[0].equals( "Value" ) ) {
                            cookie.setValue( nvp[1] );

                        } else if( nvp[0].equals( "Version" ) ) {
                            cookie.setVersion( Integer.parseInt( nvp[1] ) );

                        }
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns true for a Blackboard request
     *
     * @param request
     *          The HTTP request to check
     * @return
     *          True if request is a Blackbaord request otherwise false is returned
     */
    public static boolean isBbB2Request( HttpServletRequest request) {
        boolean isBbB2Request = false;
        isBbB2Request = ( ((request != null) && (request.getParameter( "bb_session_id" ) != null)) ? true : false );

        return isBbB2Request;
    }

    /**
     * Returns true if former B2 Blackboard user and is inframe practice activity
     *
     * @param request
     *          The HTTP request to check
     * @return
     *          True if the request is from an inframe practice activity or
     *          otherwise false
     */
    public static boolean isBbFrameRequest( HttpServletRequest request) {
        boolean isBbFrameRequest = false;

        isBbFrameRequest = (((request != null) && (!isBbB2Request( request )) && (getCookie( request, "bb_session_id" ) != null)) ? true : false);


        return isBbFrameRequest;
    }


    /**
     * Sets the BB crumbs for the specified session using the crumbs provided
     * in the request, session or cookie.
     *
     * @param request
     *          The HTTP request containing a crumbs cookie
     * @param response
     *          The HTTP response used to store the crumbs cookie
     * @param session
     *          The HTTP session
     */
    private static void setBBCrumbs(HttpServletRequest request, HttpServletResponse response, HttpSession session) {
        String crumbs = null;
        Object[] crumbsCandidate = { request.getParameter( "bb_crumbs" ),
                session.getAttribute( "bb_crumbs" ),
                getCookieValue( request, "bb_crumbs" ) };

        /**
         *    Crumbs can at times be in multiple places, we use the
         * first available crumbs we can find
         */
        for( int i=0; i < crumbsCandidate.length; i++ ) {
            if( crumbsCandidate[i] != null ) {
                crumbs = crumbsCandidate[i].toString();
                break;
            }
        }

        if( crumbs != null ) {
            setCookie( response, "bb_crumbs", crumbs );
            session.setAttribute( "bb_crumbs", crumbs );
        }
    }

    /**
     * Invalidates the given cookies contained in the request
     *
     * @param request
     *          The HTTP request
     * @param response
     *          The HTTP response that tells the browser to drop the cookies
     * @param cookies
     *          The names of the cookies to invalidate
     */
    private static void invalidateCookies(HttpServletRequest request, HttpServletResponse response, String... cookies) {
        if( cookies != null ) {
            for( String cookie : cookies ) {
                if( cookie != null && getCookie( request, cookie ) != null ) {
                    setCookie( response, cookie, new String[] { "Path", COOKIE_PATH }, new String[] { "MaxAge", "0" } );
                }
            }
        }
    }

    /**
     * Invalidates the given cookies
     *
     * @param cookies
     *          The cookies to invalidate
     */
    public static void invalidateCookies( Cookie... cookies ) {
        if( cookies != null ) {
            for( Cookie cookie : cookies ) {
                invalidateCookie( cookie );
            }
        }
    }

    /**
     * Invalidates the given cookie
     *
     * @param cookie
     *          The cookie to invalidate
     */
    public static void invalidateCookie( Cookie cookie ) {
        if( cookie != null ) {
            cookie.setMaxAge( 0 );
        }
    }

    /**
     * Returns true if external access is enabled otherwise false
     *
     * @return
     *          True if external access is enabled otherwise false
     */
    public static boolean isExternalAccess() {

        return Properties.EXTERNAL_ACCESS;
    }


    /**
     * Returns the external role specified in the request.
     *
     * @param request
     *          The HTTP request
     * @return
     *          The external role specified in the request or null
     */
    private static String getExternalRole( HttpServletRequest request ) {
        String external_role = request.getParameter( "external_role" );
        return external_role;
    }

    /**
     * Returns true if the request is a Vista request.
     *
     * @param request
     *          The HTTP request
     * @return
     *          True if the request carries the Vista request parameter otherwise false
     */
    public static boolean isVistaRequest( HttpServletRequest request ) {
        boolean isVistaRequest = false;

        isVistaRequest = ((request != null) &&
                (request.getParameter( "vista_request" ) != null) ? true : false);

        return isVistaRequest;
    }

    /**
     * Returns true if the request is a Vista request and external access is
     * enabled.
     *
     * @param request
     *          The HTTP request
     * @return
     *          True if request conditions are satisfied otherwise false
     */
    public static boolean isVistaRequestEnabled( HttpServletRequest request ) {
        boolean isVistaRequestEnabled = false;
        isVistaRequestEnabled = isVistaRequest( request ) && isExternalAccess();
        return isVistaRequestEnabled;
    }

    /**
     * Sets whether the specified session is a Vista session
     *
     * @param session
     * The session to store the flag in
     * @param setVS
     * The flag that says whether the session is a Vista session
     */
    private static void setVistaSession(HttpSession session, boolean setVS) {
        session.setAttribute("vista_session", Boolean.valueOf(setVS));
    }

    /**
     * Returns whether the specified session is a Vista session.
     *
     * @param session
     * The session to check
     * @return
     * True is the session is a Vista session or false otherwise
     */
    public static boolean isVistaSession(HttpSession session) {
        if (session == null) {
            return false;
        }

        Boolean setVS = ((Boolean)session.getAttribute("vista_session"));
        return (setVS == null) ? false : setVS;
    }


    /**
     * Sets the grade type
     *
     * @param session
     * The session to store the flag in
     * @param gradeType
     * The grade type
     */
    private static void setVistaGradeType(HttpSession session, String gradeType) {
        session.setAttribute("grty", gradeType);
    }

    /**
     * Returns the grade type
     *
     * @param session
     * The session to check
     * @return
     * The grade type
     */
    public static String getVistaGradeType(HttpSession session) {
        if (session == null) {
            return "";
        }

        String gradeType = ((String)session.getAttribute("grty"));
        return (gradeType == null) ? "" : gradeType;
    }

    /**
     * Returns true if the request came from a fake Vista student launched from
     * an instructor preview generated from VistA. This account should not be
     * allowed -- while MIP will not create two of these (because user id's are
     * unique), they can through the view of two instructors
     *
     * @param request
     * The Vista request
     * @return
     * True if the request came from a fake Vista student generated from a
     * Vista instructor preview or otherwise false
     */
    private static boolean isFakeVistaStudent(HttpServletRequest request) {
        String lg = request.getParameter("lg");
        String fn = request.getParameter("fn");
        String ln = request.getParameter("ln");

        if( lg.startsWith( "webct_demo_" ) || ((fn.equals( "Demo")) && (ln.equals( "Student" ))) ) {
            return true;
        }

        return false;
    }

    /**
     * Checks to see if the event parameters are ok
     *
     * @param request
     * The HTTP request
     * @return
     * True is the request is ok or otherwise
     * false if there was a problem
     */
    private static boolean isOK(HttpServletRequest request) {
        ClassConf cc = null;
        String lg = request.getParameter("lg");
        String bb_cn = request.getParameter("cn");
        String fn = request.getParameter("fn");
        String mi = request.getParameter("mi");
        String ln = request.getParameter("ln");
        String md5 = request.getParameter("md5");
        String ts = request.getParameter("ts");
        String stem = request.getParameter("id");
        String email = request.getParameter("em");
        String role = request.getParameter("bb_role");
        String school = request.getParameter("bb_school"); // not used yet, but should be verified

        // Check to see if request expired
        long time;
        try {
            time = Long.parseLong(ts);

        } catch (Exception e) {
            return false;

        }
        // requests older than 20 minutes are rejected
        if (time + 1200000L < System.currentTimeMillis()) {
            return false;

        }

        String[] values = new String[] { lg, bb_cn, stem, email, fn, ln, role, ts };
        if (!getSignature(values).equals(md5)) {
            return false;

        }

        return true;
    }

    /**
     * Returns a MD5 signature of all the parameters combined and encoded.
     *
     * @param values
     * The values fed into the algorithm
     * @return
     * The MD5 signature of values
     */
    static String getSignature(String[] values) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            sb.append(values[i]);
        }

        sb.append(Properties.BB_TO_EDU_PASSWORD); // shared secret
        return encode(sb.toString());
    }




    /**
     * Converts the string to its corresponding MD5 hash encoded using Base64.
     *
     * @param s
     * The string to convert
     * @return
     * The MD5 hash of the string encoded using Base64
     */
    private static String encode(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance( "MD5" );
            byte[] md5sum = md.digest( s.getBytes("ISO-8859-1") );
            String b64string = Base64.encode( md5sum );
            return b64string;
        }
        catch (UnsupportedEncodingException e1) {
            throw new NoClassDefFoundError(MessageUtils.getMessage("SessionManager.Error.ISO88591NotSupported"));
        }
        catch (NoSuchAlgorithmException e2) {
            throw new NoClassDefFoundError(MessageUtils.getMessage("SessionManager.Error.MD5NotSupported"));
        }
    }
}
