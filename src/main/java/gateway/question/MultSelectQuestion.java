package gateway.question;

import gateway.response.StringListResponse;

/**
 * Multiple selection: "answer" lists choice numbers and $variables; one checkbox per choice,
 * ans.<id>.<k> for the stored index k; right when the ticked set is the answer set.
 */
@SuppressWarnings("serial")
class MultSelectQuestion extends MultChQuestion {

	public String getResponseType() {
		return StringListResponse.getType();
	}

	int fieldCount() {
		return choices().size();
	}
}
