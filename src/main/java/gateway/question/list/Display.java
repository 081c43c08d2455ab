package gateway.question.list;

import gateway.question.Version;
import gateway.question.random.RandomizationException;
import gateway.response.Response;

import java.io.Serializable;

/** How a list question asks for its answer; only the text box (TextDisplay) exists. */
public abstract class Display implements Serializable {

	private static final long serialVersionUID = 1L;

	protected ListEntry[] list;

	/** The display (a text box) for the entries. */
	public static Display create(ListEntry[] list) {
		Display d = new TextDisplay();
		d.list = list;
		return d;
	}

	String getResponseTypeTag(String id, String type) {
		return "<input type=hidden name=\"ans." + id + ".type\" value=\"" + type + "\">\n\n";
	}

	public abstract String getResponseType();

	public abstract String getDisplay(String id, Response r, Version v, boolean disable) throws RandomizationException;
}
