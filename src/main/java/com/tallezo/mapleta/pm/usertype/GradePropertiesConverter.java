/*
 * Converts grade properties between their stored text and a Properties object, using
 * Properties.load to read and Properties.store to write.
 */
package com.tallezo.mapleta.pm.usertype;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

/**
 * Converts between GradeProperties and java.util.Properties.
 */
public class GradePropertiesConverter {

	public static Properties getProperties(GradeProperties gp) throws IOException {
		Properties p = new Properties();
		// A null holder or null text yields an empty Properties instead of failing.
		if (gp != null && gp.getText() != null) {
			p.load(new StringReader(gp.getText()));
		}
		return p;
	}

	public static GradeProperties getGradeProperties(Properties p) throws IOException {
		StringWriter w = new StringWriter();
		p.store(w, null);
		return new GradeProperties(w.toString());
	}
}
