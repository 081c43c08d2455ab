/*
 * Handles an assignment login: starting, retaking, re-entering and grading a test, on top of the
 * inherited quavoNo.Login flow. A new-test request passes date and permission checks, then
 * configureNewTest builds the shared active record, either fresh or from the last attempt, and
 * sets the student's grading permission. It then saves the student and logs the start. Output is
 * either the printable frame or the question sheet, chosen by printability and lockdown-browser
 * use. gradeActiveSheet grades and records that same active record, then emails the grade.
 */
package calveVex;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.StudentAssignmentPermissionsDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.ws.util.WsUtils;

import gateway.Assignment;
import gateway.Student;
import gateway.StudentGateway;
import gateway.TestLogger;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import skin.Frame;
import skin.PlainFrame;

public class Login extends quavoNo.Login {
    private static final File HOME = new File(SystemConf.MODULES, "calveVex");
    private static final File RESTRICTED = new File(HOME, "restricted.html");
    private static final File PRINTABLE = new File(HOME, "printable.html");
    
    /**
     * Respond to the user pressing <b>View Assignment Solution</b>.
     */
    protected void gradeTestRequested() {
        Context ctx = Context.getContext(cgi.getSession());
        // Grants grading to the session's user before the Grader frame is built, so the grader
        // finds the permission already set.
        student.setAllow(StudentGateway.AUTHORIZATION_TYPE.ALLOW_GRADING, ctx.getUser());

        deliverAssignmentFrame(Grader.class);
    }
    
    /**
     * Respond to the user requesting a new test.
     */
    protected void newTestRequested() {
        Assignment asgn = getAssignment();
        // Checks run in this order: not yet current dies first, and an explicit new-test or
        // start-and-grade grant wins over the restriction test below. Only an assignment that does
        // not accept the student, or an ALLOW_NOTHING grant, redirects; any other case starts the
        // test.
        if(!isCurrent(asgn)) {
            die(getWhenCurrentMessage(asgn));
        } else if(student.isAllowed(StudentGateway.AUTHORIZATION_TYPE.ALLOW_NEW_TEST, asgn) || 
                student.isAllowed(StudentGateway.AUTHORIZATION_TYPE.ALLOW_START_AND_GRADE, asgn)) {
            newTest();
        } else if(!asgn.accepts(student) || 
                student.isAllowed(StudentGateway.AUTHORIZATION_TYPE.ALLOW_NOTHING, asgn)) {
            retrictedAssignmentRedirect();
        } else {
            newTest();
        }
    }
    
    /**
     * Handle a student trying to grab a new unserialized assignment.
     */
    protected void newTest() {
        configureNewTest();
        // A lockdown-browser session never gets the printable page, even for a printable
        // assignment.
        if (getAssignment().isPrintable() &&
                !Context.getContext(cgi.getSession()).isUsingLockdownBrowser()) {
            deliverPrintable();
        } else {
            deliverTest();
        }
    }

    void deliverTest() {
        deliverAssignmentFrame(QuestionSheet.class);
    }
    
    protected void configureNewTest() {
        Assignment asgn = getAssignment();
        asgn.getFeedbackPolicy();

        if (asgn.isReworkable() || asgn.isTargeted()) {
            Student.TestRecord last = null;
            Student.TestRecord[] tests = student.getTests(asgn);
            boolean delayedFeedback = false;
            if (asgn.getFeedbackPolicy().isDelayedFeedback()) {
                if (asgn.hasEffectiveRestrictFeedbackDate()) {
                    // Feedback stays delayed only until the restrict date; with a date tomorrow it
                    // is true, with one yesterday it is false.
                    delayedFeedback = new Date().before(asgn.getEffectiveRestrictFeedbackDate());
                } else {
                    delayedFeedback = true;
                }
            }
            if (tests.length > 0) {
                // The first record returned is taken as the attempt to build on.
                last = tests[0];
                // Delayed feedback or a targeted assignment withholds lastVersionID, so the
                // previous version is not passed on.
                if (delayedFeedback || asgn.isTargeted()) {
                    // do nothing
                } else {
                    cgi.put("lastVersionID", String.valueOf(last.getId()));
                }

            }
            if (last == null) { // first time
                cgi.put("newTest", "new");
                String externalData =
                    WsUtils.getAndDropAssignmentLauncherBean(this.getHttpServletRequest(),
                                                             getClassConf().getClassId(),
                                                             asgn.getAssignmentClassId()).getExternalData();      
                // The launcher bean is fetched and dropped from the request, so its external data
                // is read once here.
                active = student.getNewActive(getAssignment(),externalData);
            } else { // retake
                cgi.put("newTest", "retake");
                if (asgn.isTargeted() && !last.isFullyGraded()) {
                    // A targeted assignment rejects a retake until the last attempt is fully
                    // graded.
                    die(MessageUtils.getMessage("msg.Assignment.Targeted.Reject", new Object[]{ asgn.getName() }));
                }
                active = student.new ActiveTestRecord(last, new Date());
                active.setStart(new Date());
                if (asgn.isTimeLimited()) {
                    // The limit is in minutes: a limit of 30 gives an expiry 1,800,000 ms from
                    // now.
                    active.setExpiry(new Date(System.currentTimeMillis() + 60000 * asgn.getTimeLimit()));
                } else {
                    active.setExpiry(null);
                }
                cgi.put("noLoad", "true");
            }
        } else {
            String externalData =
                WsUtils.getAndDropAssignmentLauncherBean(this.getHttpServletRequest(),
                                                         getClassConf().getClassId(),
                                                         asgn.getAssignmentClassId()).getExternalData();          
            active = student.getNewActive(getAssignment(), externalData);
        }
        // A start-and-grade grant becomes a grading grant on this assignment, credited to the
        // authorizing user from the stored permission record; any other case leaves ALLOW_NOTHING
        // on it.
        if (student.isAllowed(StudentGateway.AUTHORIZATION_TYPE.ALLOW_START_AND_GRADE)) {
                UserDTO udto = Context.getContext(cgi.getSession()).getUser();
                StudentAssignmentPermissionsDTO spdto = null;
                try {
                    spdto =  ServiceFactory.assignmentPermissionService().findByStudentAndAssignment(udto.getId(), getAssignment().getContentId());
                } catch (ServiceProviderException e) {
                    e.printStackTrace();
                }
            UserDTO authorizingUser = spdto.getAuthorizingUserDTO();
            student.setAllow(StudentGateway.AUTHORIZATION_TYPE.ALLOW_GRADING, asgn, authorizingUser);
        } else { 
            student.setAllow(StudentGateway.AUTHORIZATION_TYPE.ALLOW_NOTHING, asgn, null);
        }
		active.setRemote(getRemote()); //store the remote
		// Saved only after the active record and permission are set, so both persist together.
		student.save();
		//log the start of the test (which requires the className)
        TestLogger.logStart(getClassName(), testName, student, "unproctored");
		// The test always opens on page 0.
		cgi.put("currPage", "0");
    }
    
    /**
     * Handle a student re-entering a test.
     *
     * @param restart unused.
     */
    protected void reEnter(boolean restart) {
        // An ALLOW_NOTHING grant blocks re-entry before any configuration.
        if (student.isAllowed(StudentGateway.AUTHORIZATION_TYPE.ALLOW_NOTHING)) {
            retrictedAssignmentRedirect();
            return;
        }
        configureForReEntry(false);
        if (getAssignment(student).isPrintable() &&
                !Context.getContext(cgi.getSession()).isUsingLockdownBrowser()) {
            deliverPrintable();
        } else {
            deliverTest();
        }
    }
    
    protected void gradeActiveSheet() {
        if (student.isAllowed(StudentGateway.AUTHORIZATION_TYPE.ALLOW_NOTHING)) {
            retrictedAssignmentRedirect();
            return;
        }
        active.grade();
        // Permission on the graded assignment drops to ALLOW_NOTHING before the record is stored.
        student.setAllow(StudentGateway.AUTHORIZATION_TYPE.ALLOW_NOTHING, active.getAnswerSheet().getAssignment(), null);
        //store the test
        long testID = active.record();
        
        // A record id of 0 is treated as a failed save; otherwise the id is hidden in the page as
        // "test".
        if (testID == 0) die( MessageUtils.getMessage("Login.ErrorSavingActiveTest"));
        hide("test", String.valueOf(testID));
        try {
            // The test is already recorded, so an email failure only shows a popup.
            gradeQuavoNo.Login.sendEmailNotification( student );
        } catch (IOException e) {
            popup(MessageUtils.getMessage("Login.UnableToEmailGradeToInstructor"));
        }
    }

    protected void reEntryRequested() {
        // reEnter ignores its flag, so true here changes nothing.
        reEnter(true);
    }
    
    private void deliverPrintable() {
        // The printable page posts to Print; its cancel button runs the closeWindow() script in
        // the browser.
        Frame fr = new PlainFrame(this);
        fr.setAction(Print.class.getName());
        fr.setModuleTitle(MessageUtils.getMessage("Login.ModuleTitle.PrintAssignment"));
        fr.addButton("cancel", MessageUtils.getMessage("Login.Button.ReturnToClassHomepage.Label"), "closeWindow();", MessageUtils.getMessage("Login.Button.ReturnToClassHomepage.Comment"));
        fr.setContent(PRINTABLE);
        fr.manage();
    }
}
