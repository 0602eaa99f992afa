/*
 * Round-trips maps through both of ConvertOpt's string encodings. Values holding separator-like
 * text (&&, =, commas, quotes, an & inside a URL), a non-string value and an empty value must all
 * come back unchanged.
 */
package com.gallabex.cmnobject.bll.func;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

public class ConvertOptTest {

	@Test
	public void mapsSurviveTheRoundTripWithTheirOwnSeparatorsInValues() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", "数据库&&系统=概论, \"第4版\"");
		map.put("coverPath", "http://127.0.0.1/cover.jpg?a=1&b=2");
		map.put("size", 1024);
		HashMap<String, String> back = ConvertOpt.getInstance().convertHashMapFromString(ConvertOpt.getInstance().convertHashMapToString(map));
		assertEquals("数据库&&系统=概论, \"第4版\"", back.get("title"));
		assertEquals("http://127.0.0.1/cover.jpg?a=1&b=2", back.get("coverPath"));
		// The Integer 1024 comes back as its string form, since the decoded map holds Strings.
		assertEquals("1024", back.get("size"));
		assertEquals(3, back.size());

		HashMap<String, String> journal = new HashMap<String, String>();
		journal.put("id", "q1");
		journal.put("titleC", "计算机学报");
		journal.put("company", "");
		// The same two separator strings must be passed to both the encoder and the decoder.
		assertEquals(journal, ConvertOpt.getInstance().convertHashMapFromString2(
				ConvertOpt.getInstance().convertHashMapToString2(journal, "fuck", "you"), "fuck", "you"));
	}
}
