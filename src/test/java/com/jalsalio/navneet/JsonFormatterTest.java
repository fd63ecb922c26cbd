/*
 * Checks how JsonFormatter.parse turns a reply string into Java collections. An object becomes a
 * HashMap whose scalar values come back as strings, and a top-level array becomes an ArrayList.
 * Text that is not JSON raises an exception with a fixed message.
 */
package com.jalsalio.navneet;

import com.jalsalio.navneet.network.JsonFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ApacheHttpRobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(ApacheHttpRobolectricTestRunner.class)
public class JsonFormatterTest {

	@Test
	public void objectReplyBecomesMapsAndListsOfStrings() throws Exception {
		HashMap<?, ?> reply = (HashMap<?, ?>) JsonFormatter.parse(
				"{\"resp\":1,\"msg\":null,\"ids\":[7,8],\"listroute\":[{\"rtid\":\"R1\",\"rt\":\"North\"}],\"user\":{\"un\":\"se01\"}}");
		assertEquals("1", reply.get("resp"));
		// A JSON null is read back as the empty string, not as null.
		assertEquals("", reply.get("msg"));
		// Numbers inside a named array each become a single-entry map keyed by the array's name,
		// so [7,8] under ids reads as [{ids=7}, {ids=8}].
		assertEquals("[{ids=7}, {ids=8}]", reply.get("ids").toString());
		assertEquals("North", ((HashMap<?, ?>) ((List<?>) reply.get("listroute")).get(0)).get("rt"));
		assertEquals("se01", ((HashMap<?, ?>) reply.get("user")).get("un"));
	}

	@Test
	public void arrayReplyBecomesListAndNonJsonIsRefused() throws Exception {
		ArrayList<?> reply = (ArrayList<?>) JsonFormatter.parse("[{\"rtid\":\"R1\"},5]");
		// Inside a top-level array a bare number stays an Integer: the expected list holds 5, not
		// "5", and List equality compares the elements with equals.
		assertEquals(Arrays.asList("R1", 5), Arrays.asList(((HashMap<?, ?>) reply.get(0)).get("rtid"), reply.get(1)));
		try {
			JsonFormatter.parse("<html>error</html>");
			fail();
		} catch (Exception e) {
			// The refusal is checked by its message, so any exception with different text fails
			// the test.
			assertEquals("String is not JSON formate.", e.getMessage());
		}
	}
}
