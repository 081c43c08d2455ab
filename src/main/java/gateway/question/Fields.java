package gateway.question;

import java.util.Properties;

/** The fields of a question being edited (session attribute "fields"). */
public class Fields extends Properties {

	private static final long serialVersionUID = 1L;

	public Fields() {
	}
}
