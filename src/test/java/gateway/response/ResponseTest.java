/*
 * Checks how a response is read from the posted fields by its declared type, how its stored text
 * reads back into an equal response, and how math image placeholders are swapped for MathML. It
 * also checks the weight list conversions in Util. Responses are built from fake form fields
 * through an Environment that answers "" for any missing key.
 */
package gateway.response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gateway.util.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ResponseTest {

	/** The posted fields (key relative to ans.&lt;id&gt;., value, ...) as Gateway's environment gives them. */
	private static Response posted(String... kv) {
		// Keys are relative to the field prefix; any key not given reads as "", as a missing form
		// field would.
		final Map<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) form.put(kv[i], kv[i + 1]);
		return Response.getResponse(new Environment() {
			public String get(String key) {
				return form.containsKey(key) ? form.get(key) : "";
			}
		});
	}

	@Test
	public void postedFieldsAreReadByTheirType() {
		// Without a known type no response is built, and the result is null.
		assertNull(posted("value", "5"));
		assertNull(posted("type", "unknown", "value", "5"));
		Response s = posted("type", StringResponse.getType(), "value", "x=1; y\\2");
		assertEquals("x=1; y\\2", s.getValue(0));
		// A string list takes its length from "length". Index 1 was not posted, so it reads as "".
		Response l = posted("type", StringListResponse.getType(), "length", "3", "0", "9.81", "2", "m/s^2");
		assertEquals(3, l.getLength());
		assertEquals("", l.getValue(1));
		assertEquals("m/s^2", l.getValue(2));
		// A composite's parts are posted under prefixes numbered from 1 but read with getValue
		// from 0.
		Response c = posted("type", CompositeResponse.getType(), "length", "2", "1.type", StringResponse.getType(),
				"1.value", "a", "2.type", StringListResponse.getType(), "2.length", "1", "2.0", "b");
		assertEquals("a", ((Response) c.getValue(0)).getValue(0));
		assertEquals("b", ((Response) c.getValue(1)).getValue(0));
	}

	@Test
	public void theStoredTextReadsBackTheSameResponse() {
		Response c = posted("type", CompositeResponse.getType(), "length", "2", "1.type", StringResponse.getType(),
				"1.value", "x=1; y\\2", "2.type", StringListResponse.getType(), "2.length", "2", "2.0", "5", "2.1", "");
		// The stored text must parse back into a response whose own text is identical, escapes
		// included.
		String text = c.toString();
		Response back = Response.getResponse(text);
		assertEquals(text, back.toString());
		assertEquals("x=1; y\\2", ((Response) back.getValue(0)).getValue(0));
		assertEquals("", ((Response) back.getValue(1)).getValue(1));
		// Empty or null stored text gives no response.
		assertNull(Response.getResponse(""));
		assertNull(Response.getResponse((String) null));
	}

	@Test
	public void mathPlaceholdersAreReplacedByTheirMathML() {
		// Only the image whose id is in the map is replaced, whatever the tag's case; MML_9 stays
		// as written.
		Response r = posted("type", StringListResponse.getType(), "length", "1", "0",
				"x = <IMG class=\"mathml\" id=\"MML_3\" alt=\"(math)\"> and <img id='MML_9'>");
		r.imgTag2MathML(Collections.singletonMap("MML_3", "<math><mi>y</mi></math>"));
		assertEquals("x = <math><mi>y</mi></math> and <img id='MML_9'>", r.getValue(0));
	}

	@Test
	public void weightListsSkipEmptyEntries() {
		// Null gives an empty array, and empty entries such as the ones in "2,,1," are skipped.
		assertArrayEquals(new int[0], Util.stringListTointArray(null, ","));
		assertArrayEquals(new int[] { 2, 1 }, Util.stringListTointArray("2,,1,", ","));
		assertEquals("2,1", Util.intArrayToStringList(new int[] { 2, 1 }));
	}
}
