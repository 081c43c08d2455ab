/*
 * Runs a fixed sequence for subclasses: it rejects failed authentication, then a null cc, each
 * through die, and then calls the subclass's doAction.
 */
package blackboard.plugin;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.pm.dto.UserDTO;

import edu15.Properties;

import gateway.Student;

public abstract class BlackboardStudentService extends AbstractLogin {
    /**
     * Resolved once, when the class loads, with Properties.SYSTEM_TITLE passed as the message
     * argument.
     */
    private static final String  NO_SUCH_CLASS = MessageUtils.getMessage("BlackboardStudentService.NoResourcesSetUp", new Object[]{Properties.SYSTEM_TITLE});
    Student st;
    
    /**
     * Declared final so subclasses cannot reorder or drop the checks; they supply only doAction.
     */
    public final void run(){
        if(!isOK()) die(MessageUtils.getMessage("AbstractLogin.BbAuthenticationInvalid"));
        else if (this.cc==null) //No such class exists on Blackboard
            die(NO_SUCH_CLASS);
        doAction();
    }
    
    abstract void doAction();
    
    private void createNewStudent(){
	UserDTO user = new UserDTO();
	user.setUid(lg);
	user.setUserPassword(BBConstants.makeRandomString(8));
	user.setGivenName(fn);
	user.setMi(mi);
	user.setSn(ln);
	user.setStudentID(null);
	user.setEmail(email);
	st  = new Student(user, cc);
	st.save();
    }
};
