package configureTest.criterion;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.ArrayList;
import java.util.List;

/**
 * Words of the prerequisite text. Export form: groups "(" entries ")" joined by AND; an entry is
 * [OR] " " HASWORD " " KEYWORD " \"name\"". Keyword 0 passed, 1-5 at least that many attempts,
 * 6 attempted today, 7 unsupported.
 */
public class Criterion {
	public static final String AND = " and ";
	public static final String OR = " or";
	public static final String[] HASWORDS = {"has", "has not"};
	public static final String[] KEYWORDS = {"passed", "attempted at least 1 time", "attempted at least 2 times",
		"attempted at least 3 times", "attempted at least 4 times", "attempted at least 5 times", "attempted today",
		"completed"};

	public static String getAndWord() {
		return MessageUtils.getMessage("Criterion.And");
	}

	public static String getOrWord() {
		return MessageUtils.getMessage("Criterion.Or");
	}

	public static String[] getHasWords() {
		return new String[] {MessageUtils.getMessage("Criterion.Has"), MessageUtils.getMessage("Criterion.HasNot")};
	}

	public static String[] getKeyWords() {
		String[] words = new String[KEYWORDS.length];
		for (int i = 0; i < words.length; i++) {
			words[i] = MessageUtils.getMessage("Criterion.Keyword." + i);
		}
		return words;
	}

	/**
	 * Parses the export text into one AndCriterionBean per parenthesised group. Names resolve to
	 * the position in cc's assignment list (a's own name to a's position), unknown ones to -1.
	 * Parsing stops at the first text that does not fit the form.
	 */
	public static ArrayList<AndCriterionBean> getAndClause(ClassConf cc, Assignment a, String prerequ) {
		ArrayList<AndCriterionBean> list = new ArrayList<AndCriterionBean>();
		Parser p = new Parser(prerequ);
		while (p.word("(")) {
			AndCriterionBean and = new AndCriterionBean();
			do {
				int has = p.longest(HASWORDS);
				int keyword = has < 0 ? -1 : p.longest(KEYWORDS);
				String name = keyword < 0 ? null : p.name();
				if (name == null) {
					return list;
				}
				and.getList().add(new OrCriterionBean(indexOf(cc, a, name), has, keyword));
			} while (p.word(OR.trim()));
			list.add(and);
			if (!p.word(")") || !p.word(AND.trim())) {
				break;
			}
		}
		return list;
	}

	private static int indexOf(ClassConf cc, Assignment a, String name) {
		List<Long> ids = cc.getAssignmentContentIdList();
		for (int i = 0; i < ids.size(); i++) {
			long id = ids.get(i).longValue();
			if (name.equals(a.getName()) ? id == a.getContentId() : name.equals(nameOf(id))) {
				return i;
			}
		}
		return -1;
	}

	private static String nameOf(long contentId) {
		try {
			AssignmentDTO dto = ServiceFactory.assignmentService().findByID(contentId);
			return dto == null ? null : dto.getName();
		} catch (ServiceProviderException e) {
			return null;
		}
	}

	private static class Parser {
		private final String s;
		private int pos;

		Parser(String s) {
			this.s = s;
		}

		private void blanks() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
		}

		private boolean at(int from, String w) {
			if (!s.regionMatches(true, from, w, 0, w.length())) {
				return false;
			}
			int end = from + w.length();
			// a word ends at a blank, a quote or a parenthesis
			return end >= s.length() || !Character.isLetterOrDigit(w.charAt(w.length() - 1))
					|| !Character.isLetterOrDigit(s.charAt(end));
		}

		boolean word(String w) {
			blanks();
			if (at(pos, w)) {
				pos += w.length();
				return true;
			}
			return false;
		}

		int longest(String[] words) {
			blanks();
			int best = -1;
			for (int i = 0; i < words.length; i++) {
				if (at(pos, words[i]) && (best < 0 || words[i].length() > words[best].length())) {
					best = i;
				}
			}
			if (best >= 0) {
				pos += words[best].length();
			}
			return best;
		}

		/**
		 * A quoted name; it ends at the quote that is followed by ")" or by the start of the next
		 * entry.
		 */
		String name() {
			blanks();
			if (pos >= s.length() || s.charAt(pos) != '"') {
				return null;
			}
			int start = pos;
			for (int q = s.indexOf('"', start + 1); q >= 0; q = s.indexOf('"', q + 1)) {
				pos = q + 1;
				blanks();
				if (pos >= s.length() || s.charAt(pos) == ')' || (word(OR.trim()) && longest(HASWORDS) >= 0
						&& longest(KEYWORDS) >= 0 && word("\""))) {
					pos = q + 1;
					return s.substring(start + 1, q);
				}
				pos = start;
			}
			return null;
		}
	}
}
