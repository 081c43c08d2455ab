package gateway.question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The information list of a question: entries "name=value;" separated by blanks or line ends,
 * as Question.writeFieldsTo writes them. Null text gives an empty list.
 */
public class Information implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<InformationField> fields = new ArrayList<InformationField>();

	public Information() {
	}

	public Information(String text) {
		if (text == null)
			return;
		for (String entry : text.split(";")) {
			int k = entry.indexOf('=');
			if (k > 0 && entry.substring(0, k).trim().length() > 0)
				fields.add(new InformationField(entry.substring(0, k).trim(), entry.substring(k + 1).trim()));
		}
	}

	public int size() {
		return fields.size();
	}

	public InformationField getInformationField(int i) {
		return fields.get(i);
	}

	public String getInformationField(String name) {
		for (InformationField f : fields)
			if (f.getName().equals(name))
				return f.getValue();
		return null;
	}
}
