/*
 * Tiles controller that prepares one assignment's summary for display. execute takes the search
 * form from the session and the assignment DTO from the request attribute "asgn", then resolves
 * the full Assignment through the class configuration. The inner bean turns that assignment's
 * settings into message keys and formatted dates. Afterwards execute adds attempt statistics
 * computed under the form's filters: the number of attempts, the unique users, the class average,
 * the average attempts per user and the active count. The bean goes into the tile context as
 * "infoBean", and the raw value list goes into the request for the graph.
 */
package com.tallezo.mapleta.gradebook.tiles;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gbk.clause.ClauseBean;
import com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.gradebook.logic.GradebookUtil;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.testrecord.ITestRecordServiceProvider;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.session.Context;

import gateway.Assignment;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;

public class AssignmentInfo extends ControllerSupport {

	/**
	 * Most String fields hold message keys, not display text; the constructor fills the settings
	 * through private setters, and execute adds the statistics afterwards through the public
	 * setters.
	 */
	public class AssignmentInfoBean {

		private String name;
		private String type;
		private String passFail;
		private String start;
		private String end;
		/**
		 * Stays empty when the assignment has neither a start nor an end date.
		 */
		private String timezone = "";
		private String ansFeedback;
		private String cmtFeedback;
		private String grdReport;
		private String dlydFeedback;
		private String showHints;
		private String display;
		private String timeLimit;
		private String restrictions;
		private String restrictString;
		private Date lastModified;
		private int time;
		private int quPerPage;
		private int passingScore;
		private Double originalTotal;

		private Double total;
		private Double classAvg;
		private int numAttempts;
		private double avgNumAttempts;
		private int activeCount;

		public int getActiveCount() {
			return activeCount;
		}

		public void setActiveCount(int activeCount) {
			this.activeCount = activeCount;
		}

		/**
		 * Every field keeps its default value, including null for the boxed totals and the class
		 * average.
		 */
		public AssignmentInfoBean() {
		}

		/**
		 * The setters run in order on a single assignment; restrictions and restrictString both
		 * come from the same buffer filled by getRestrictionString.
		 */
		public AssignmentInfoBean(Assignment asgn) {
			// DateFormat.getInstance gives a short date-and-time format; its zone is set to the
			// system zone so start and end appear in that zone.
			DateFormat df = DateFormat.getInstance();
			df.setTimeZone(SystemConf.getTimeZone());
			this.setName(asgn.getName());
			this.setType(asgn);
			this.setPassFail(asgn);
			this.setStart(asgn.getStart(), df);
			this.setEnd(asgn.getEnd(), df);
			this.setTimeZone(asgn.getStart(), asgn.getEnd());
			this.setAnsFeedback(asgn.getFeedbackPolicy());
			this.setCmtFeedback(asgn.getFeedbackPolicy());
			this.setGrdReport(asgn.getFeedbackPolicy());
			this.setDlydFeedback(asgn.getFeedbackPolicy());
			this.setShowHints(asgn);
			this.setDisplay(asgn.getQuPerPage());
			this.setQuPerPage(asgn.getQuPerPage());
			this.setTime(asgn.getTimeLimit());
			this.setTimeLimit(asgn.isTimeLimited());
			this.setPassingScore(asgn.getPassingScore());
			this.setTotal(asgn.getTotal());
			this.setOriginalTotal(asgn.getRawTotal());
			this.setLastModified(asgn.getLastModified());
			StringBuffer buffer = new StringBuffer();
			asgn.getRestrictionString(buffer);
			this.setRestrictString(buffer.toString());
			this.setRestrictions(buffer.toString());
		}

		public int getPassingScore() {
			return passingScore;
		}

		private void setPassingScore(int ps) {
			this.passingScore = ps;
		}

		public Double getTotal() {
			return total;
		}

		private void setTotal(Double total) {
			this.total = total;
		}

		public Double getOriginalTotal() {
			return originalTotal;
		}

		private void setOriginalTotal(Double total) {
			this.originalTotal = total;
		}

		public Date getLastModified() {
			return this.lastModified;
		}

		public void setLastModified(Date date) {
			this.lastModified = date;
		}

		public String getType() {
			return type;
		}

		private void setType(Assignment asgn) {
			// Every mode maps to a message key except unproctored, which takes the assignment's
			// already translated description; a null or unknown mode falls through to the unset
			// key.
			Assignment.Mode mode = asgn.getMode();
			if (mode == Assignment.Mode.PRACTICE) {
				this.type = "AssignmentInfoBean.type.practice.msg";
			} else if (mode == Assignment.Mode.UNPROCTORED) {
				this.type = asgn.getModeDescriptionTranslated();
			} else if (mode == Assignment.Mode.PROCTORED) {
				if (asgn.isStartAuthorizationRequired()) {
					this.type = "AssignmentInfoBean.type.proctored_pre_auth.msg";
				} else {
					this.type = "AssignmentInfoBean.type.proctored_no_auth.msg";
				}
			} else if (mode == Assignment.Mode.MASTERY) {
				this.type = "AssignmentInfoBean.type.mastery.msg";
			} else if (mode == Assignment.Mode.TUTORIAL) {
				this.type = "AssignmentInfoBean.type.tutorial.msg";
			} else {
				this.type = "AssignmentInfoBean.type.unset.msg";
			}
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPassFail() {
			return passFail;
		}

		private void setPassFail(Assignment assignment) {

			if (assignment.isPassFail()) {
				Double total = assignment.getTotal();
				// The total is unboxed for the comparison; for example, a passing score of 80 with
				// a total of 50 yields the error key.
				if (assignment.getPassingScore() > total) {
					this.passFail = "AssignmentInfoBean.passfail.error.msg";
				} else {
					this.passFail = "AssignmentInfoBean.passfail.level.msg";
				}
			} else {
				this.passFail = "AssignmentInfoBean.passfail.not.msg";
			}
		}

		public String getStart() {
			return start;
		}

		public String getEnd() {
			return end;
		}

		private void setStart(Date start, DateFormat df) {

			// A missing date leaves the field null, not an empty string.
			this.start = start == null ? null : df.format(start);
		}

		private void setEnd(Date end, DateFormat df) {
			this.end = end == null ? null : df.format(end);
		}

		public String getTimeZone() {
			return this.timezone;
		}

		private void setTimeZone(Date start, Date end) {
			// Set when at least one of the two dates exists, which matches the zone used by the
			// formatter.
			if (start != null || end != null) {
				this.timezone = SystemConf.getTimeZone().getDisplayName();
			}
		}

		public String getAnsFeedback() {
			return ansFeedback;
		}

		private void setAnsFeedback(Assignment.FeedbackPolicy fbPolicy) {
			// Policy codes 0 to 3 map to keys; any other code gives an empty string.
			switch (fbPolicy.getAnswerPolicy()) {
			case 0: {
				this.ansFeedback = "AssignmentInfoBean.ansFeedback.always.msg";
				break;
			}
			case 1: {
				this.ansFeedback = "AssignmentInfoBean.ansFeedback.correct_response.msg";
				break;
			}
			case 2: {
				this.ansFeedback = "AssignmentInfoBean.ansFeedback.incorrect_response.msg";
				break;
			}
			case 3: {
				this.ansFeedback = "AssignmentInfoBean.ansFeedback.never.msg";
				break;
			}
			default:
				this.ansFeedback = "";
				break;
			}
		}

		public String getCmtFeedback() {
			return cmtFeedback;
		}

		private void setCmtFeedback(Assignment.FeedbackPolicy fbPolicy) {
			// Uses the same 0 to 3 code mapping as the answer policy, with an empty string for
			// other codes.
			switch (fbPolicy.getCommentPolicy()) {
			case 0: {
				this.cmtFeedback = "AssignmentInfoBean.cmtFeedback.always.msg";
				break;
			}
			case 1: {
				this.cmtFeedback = "AssignmentInfoBean.cmtFeedback.correct_response.msg";
				break;
			}
			case 2: {
				this.cmtFeedback = "AssignmentInfoBean.cmtFeedback.incorrect_response.msg";
				break;
			}
			case 3: {
				this.cmtFeedback = "AssignmentInfoBean.cmtFeedback.never.msg";
				break;
			}
			default:
				this.cmtFeedback = "";
				break;
			}
		}

		public String getDlydFeedback() {
			return dlydFeedback;
		}

		private void setDlydFeedback(Assignment.FeedbackPolicy fbPolicy) {
			if (fbPolicy.isDelayedFeedback()) {
				this.dlydFeedback = "AssignmentInfoBean.dlydFeedback.show.msg";
			} else {
				this.dlydFeedback = "";
			}
		}

		public String getGrdReport() {
			return grdReport;
		}

		private void setGrdReport(Assignment.FeedbackPolicy fbPolicy) {
			if (!fbPolicy.isGradeReported()) {
				this.grdReport = "AssignmentInfoBean.grdReport.no_show.msg";
			} else {
				this.grdReport = "AssignmentInfoBean.grdReport.show.msg";
			}
		}

		public String getShowHints() {
			return this.showHints;
		}

		private void setShowHints(Assignment assignment) {
			if (assignment.isHintsShown()) {
				this.showHints = "AssignmentInfoBean.showHints.show.msg";
			} else {
				this.showHints = "";
			}
		}

		public String getDisplay() {
			return this.display;
		}

		private void setDisplay(int quPerPage) {
			// -1 selects the error key; any other count, including 0, selects the show key.
			if (quPerPage == -1) {
				this.display = "AssignmentInfoBean.display.error.msg";
			} else {
				this.display = "AssignmentInfoBean.display.show.msg";
			}
		}

		public int getQuPerPage() {
			return quPerPage;
		}

		private void setQuPerPage(int qpp) {
			this.quPerPage = qpp;
		}

		public int getTime() {
			return time;
		}

		private void setTime(int time) {
			this.time = time;
		}

		public String getTimeLimit() {
			return timeLimit;
		}

		private void setTimeLimit(boolean timed) {
			if (timed) {
				this.timeLimit = "AssignmentInfoBean.timeLimit.limit.msg";
			} else {
				this.timeLimit = "AssignmentInfoBean.timeLimit.no_limit.msg";
			}
		}

		public String getRestrictions() {

			return this.restrictions;
		}

		public void setRestrictions(String restrictions) {

			// Null or blank text leaves the field null; otherwise it holds a key, while the text
			// itself is kept in restrictString.
			if (restrictions != null && restrictions.trim().length() != 0) {
				this.restrictions = "AssignmentInfoBean.restrictions.show.msg";
			}

		}

		public String getRestrictString() {
			return this.restrictString;
		}

		public void setRestrictString(String restrictString) {
			this.restrictString = restrictString;
		}

		public double getAvgNumAttempts() {
			return avgNumAttempts;
		}

		public void setAvgNumAttempts(double avgNumAttempts) {
			this.avgNumAttempts = avgNumAttempts;
		}

		/**
		 * The Double field is unboxed here, so calling this before a class average is set throws
		 * NullPointerException; execute always sets one.
		 */
		public double getClassAvg() {
			return classAvg;
		}

		public void setClassAvg(Double classAvg) {
			this.classAvg = classAvg;
		}

		public int getNumAttempts() {
			return numAttempts;
		}

		public void setNumAttempts(int numAttempts) {
			this.numAttempts = numAttempts;
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void execute(ComponentContext tileContext,
			HttpServletRequest request, HttpServletResponse response,
			ServletContext servletContext) throws Exception {

		// The form is read from the session attribute; this code does not handle a missing form.
		ViewSearchForm vsf = (ViewSearchForm) request.getSession()
				.getAttribute("viewSearchForm");

		// getSession(false) returns an existing session only; the session is expected to be there
		// because the form was just read from it.
		Context ctx = Context.getContext(request.getSession(false));

		AssignmentDTO asgnDTO = (AssignmentDTO) request.getAttribute("asgn");

		ClassDTO classDTO = ctx.getClassDTO();
		tileContext.putAttribute("classDTO", classDTO);
		Assignment asgn = SystemConf.getClassConf(classDTO).getAssignment(
				asgnDTO);

		AssignmentInfoBean infoBean = new AssignmentInfoBean(asgn);

		ITestRecordServiceProvider trService = ServiceFactory
				.testRecordService();

		ClauseBean clauseBean = ClauseBean.buildClauseBean(vsf);
		// The filters from the search form limit which values are returned; each entry of the list
		// counts as one attempt below.
		List<Double> data = GradebookUtil.getAssignmentAverages(classDTO,
				asgnDTO, vsf.getResultType(), clauseBean);

		

		int numAttempts = data.size();

		// Held as a double so the division below keeps its fraction; for example, 7 attempts by 2
		// users gives 3.5.
		double numUsersAttempted = GradebookUtil.countUniqueUsers(classDTO, asgnDTO,
				vsf.getResultType(), clauseBean);

		// When no user attempted, the class average and the attempts per user are both 0, and
		// calcClassAvg is not called.
		double classAvg = numUsersAttempted == 0 ? 0 : GradebookUtil.calcClassAvg(classDTO,
				asgnDTO, data).doubleValue();

		double avgNumAttempts = numUsersAttempted == 0 ? 0 : numAttempts / numUsersAttempted;

		// The active count comes from the test record service for this assignment and class,
		// separately from the filtered data.
		infoBean.setActiveCount(trService.getActiveCountByAssignment(
				Long.valueOf(asgnDTO.getId()), Long.valueOf(classDTO.getCid())));
		infoBean.setAvgNumAttempts(avgNumAttempts);
		infoBean.setNumAttempts(numAttempts);
		infoBean.setClassAvg(classAvg);

		tileContext.putAttribute("infoBean", infoBean);
		// The same list that produced the statistics is exposed under this request key for the
		// graph.
		request.setAttribute("assignment_graph_data", data);

	}

}
