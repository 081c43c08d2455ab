/*
 * An immutable name/value pair holding one entry of a question's information list.
 */
package gateway.question;

import java.io.Serializable;

/** One entry name=value of a question's information list. */
public class InformationField implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;

	public InformationField(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
