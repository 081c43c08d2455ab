/*
 * init fills st from cc.getStudent(lg) after the inherited init; doCreateStudent replaces st with
 * a newly saved Student built from lg, fn, mi and ln.
 */
package blackboard.plugin;

import com.tallezo.mapleta.pm.dto.UserDTO;

import gateway.Student;

public abstract class AbstractStudentLogin extends AbstractLogin {
    Student st;
    
    public void init(){
        super.init();
        st = cc.getStudent(lg);
    }
    
    void doCreateStudent(){
	UserDTO user = new UserDTO();
	user.setUid(lg);
	user.setUserPassword(BBConstants.makeRandomString(8));
	user.setGivenName(fn);
	user.setMi(mi);
	user.setSn(ln);
	user.setEmail(null);
	user.setStudentID(null);
	st = new Student(user, cc);
	st.save();
    }    
};
