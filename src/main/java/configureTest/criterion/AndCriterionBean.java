package configureTest.criterion;

import java.util.ArrayList;
import java.util.List;

/**
 * One parenthesised group of the prerequisite text: its entries, any of which suffices.
 */
public class AndCriterionBean {
	private final List<OrCriterionBean> list = new ArrayList<OrCriterionBean>();

	public List<OrCriterionBean> getList() {
		return list;
	}
}
