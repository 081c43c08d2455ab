package skin;

import java.util.LinkedHashMap;

import server.cgi.CGI;

/**
 * <p>This object allows a person to answer a question, or group of questions.</p>
 */
public class QuestionFrame extends Frame {
	public static final String MENU_SPACER = "MenuItem.spacer";

	public static final String BACK = "MenuItem.actions.assignment.back"; //go back to view a previous question
	public static final String NEXT = "MenuItem.actions.assignment.next"; //go forward to view a question yet to be answered
	public static final String GOTO = "MenuItem.actions.assignment.goto"; //go to question X, which may be ahead or back, depending on what's visited
	public static final String HINT = "MenuItem.actions.assignment.hint"; //ask for a hint
	public static final String TRY_AGAIN = "MenuItem.actions.assignment.try_again"; //try the current question again
	public static final String TRY_ANOTHER = "MenuItem.actions.assignment.try_another"; //create a 'similar' question for the concept being explored
	public static final String SOLUTION = "MenuItem.actions.assignment.solution"; //see the solution for the problem
	public static final String GRADE = "MenuItem.actions.assignment.grade"; //grade the questions on this page
	public static final String CONFIRM_GRADE = "MenuItem.actions.assignment.really-grade"; //confirm the grading of a sheet
	public static final String HELP = "MenuItem.actions.assignment.help"; //get help on this particular question
	public static final String QUIT_AND_SAVE = "MenuItem.actions.assignment.quit_save"; //Exit and save
	public static final String FINISH_SESSION = "MenuItem.actions.assignment.finishsession"; //finish assignment session after quit and save
	public static final String QUIT_AND_SAVE_MASTERY = "MenuItem.actions.assignment.quit_save_mastery"; //Exit and save
	public static final String QUIT_AND_SAVE_PRACTICE = "MenuItem.actions.practice.quit_save"; //Exit and save a practice session
	public static final String VIEW_DETAILS = "MenuItem.actions.assignment.viewdetails"; //view the breakdown of the grade
	public static final String VIEW_GRADE = "MenuItem.actions.assignment.viewgrade"; //view the grade

	/**
	 * Keyed by the full button ID and kept in insertion order, so buttons keep the order in which
	 * they were first set. Setting the same ID again replaces its state but not its position.
	 */
	private LinkedHashMap<String, String[]> menuActions = new LinkedHashMap<String, String[]>();

    /**
     * Build a new <code>QuestionFrame</code> frame, tied to the owner.
     *
	 * @param owner the CGI module that owns this frame
	 */
	public QuestionFrame(CGI owner) {
		super(owner);
		addScript("modules/scripts/questionframe.js");
		addScript("modules/scripts/assignmentcontrolbar.js");
		addStyle("modules/skin/css/questionframe.css");
		frame_layout = getSkin().getFrame();
		includeFromKey("_frame_content", getSkin().getQuestionFrame());
		skin_tile = "SkinsAssignmentFrame.do"; //internal use tile
	}
	
    
    /**
     * Enable or disable a button in the frame.
     * <p>
     * The action ID passed to the page is the part of the button ID after its last dot.
     *
     * @param id the ID of the button.
     * @param state true to enable the button, false to disable it.
     */

	public void setActiveButton(String id, boolean state) {
		// "MenuItem.actions.assignment.try_again" gives "try_again". An ID without a dot is used whole.
		String actionID = id.substring(id.lastIndexOf('.')+1);
		String[] actionTarget = { actionID, String.valueOf(state) };
		menuActions.put(id, actionTarget);
	}

	@Override //need to override it so that the buttons are created.
    public void manage() {
		// The map must be published before super.manage() so that the page it renders can build
		// the buttons from it.
		owner.cgi.getRequest().setAttribute("button_commands", menuActions);				
		super.manage();
	}
}
