/*
 * Runs PullParser, CodeParser and DomXml directly on StubServer replies to Apis addresses, as the
 * screens do. Each parser delivers its result later through a callback. The tests therefore
 * capture the callback arguments in an AtomicReference and poll with waitFor until they are set,
 * clearing the reference between calls that reuse it.
 */
package com.unicom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unicom.xml.BeanBase;
import com.unicom.xml.CodeParser;
import com.unicom.xml.DomXml;
import com.unicom.xml.PullParser;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The parsers as the screens use them, on the web service's real replies. */
public class ParsersTest extends JobTestBase {

	/**
	 * Packs the callback's arguments into a two-element array: the list at index 0 and the success
	 * flag at index 1.
	 */
	private AtomicReference<Object[]> pull(String url, String wrapper, String... tags) throws Exception {
		AtomicReference<Object[]> got = new AtomicReference<>();
		new PullParser(RuntimeEnvironment.getApplication(), url, wrapper, tags, (list, ok) -> got.set(new Object[] { list, ok }));
		waitFor(() -> got.get() != null);
		return got;
	}

	@Test
	public void pullParserReadsRecordsAndTurnsAFailureIntoAnErrBean() throws Exception {
		server.addUser("alice", "pw");
		server.addUser("bob", "pw");
		// Both users come back in creation order, so bob is second. UserImgS was not among the
		// requested tags, so it reads as null.
		Object[] ok = pull(Apis.SearchUser("", "1", "5", "0"), "User", "UserId", "UserName").get();
		assertEquals(true, ok[1]);
		List<BeanBase> users = (List<BeanBase>) ok[0];
		assertEquals(2, users.size());
		assertEquals("bob", users.get(1).getAttribute("UserName"));
		assertEquals(null, users.get(1).getAttribute("UserImgS"));

		// A wrong password fails. The list then holds a single bean carrying a code attribute of 1
		// and none of the requested record tags.
		Object[] fail = pull(Apis.Login("alice", "bad"), "UserInfo", "UserId").get();
		assertEquals(false, fail[1]);
		BeanBase err = ((List<BeanBase>) fail[0]).get(0);
		assertEquals("1", err.getAttribute("code"));
		assertEquals(null, err.getAttribute("UserId"));
	}

	@Test
	public void pullParserTellsItsListenerOfAMalformedAddress() throws Exception {
		// An unusable address still reaches the listener, with false and an empty list, so callers
		// waiting on the callback are not left hanging.
		Object[] got = pull("no address", "User", "UserId").get();
		assertEquals(false, got[1]);
		assertTrue(((List<?>) got[0]).isEmpty());
	}

	@Test
	public void codeParserReadsTheValueOfItsTag() throws Exception {
		AtomicReference<String> code = new AtomicReference<>();
		// CodeParser delivers the text of the int tag. The first sign-up of a name gets 1, and
		// repeating the same name gets -1.
		new CodeParser(RuntimeEnvironment.getApplication(), Apis.AddUser("carol", "pw", "", "简介"), "int", code::set);
		waitFor(() -> code.get() != null);
		assertEquals("1", code.get());
		// Cleared so the next poll waits for the new call's result instead of passing on the old
		// one.
		code.set(null);
		new CodeParser(RuntimeEnvironment.getApplication(), Apis.AddUser("carol", "pw", "", ""), "int", code::set);
		waitFor(() -> code.get() != null);
		assertEquals("-1", code.get());
		code.set(null);
		new CodeParser(RuntimeEnvironment.getApplication(), Apis.ChangePassword("1", "pw", "x"), "int", code::set);
		waitFor(() -> code.get() != null);
		// An empty string is delivered rather than null, so the poll ends and the test can tell
		// that answer apart.
		assertEquals("", code.get());
	}

	@Test
	public void domXmlReadsEveryPicWithEmptyTextForEmptyTags() throws Exception {
		String me = login("alice");
		pic(me, 1, "a");
		pic(me, 1, "b");
		AtomicReference<List<BeanBase>> got = new AtomicReference<>();
		// Missing is asked for although the reply has no such tag. The callback's second argument
		// is ignored here.
		new DomXml(Apis.GetItemByUserId(me, "1", "5", me), "Pic", new String[] { "Id", "FileTitle", "UserImgS", "Missing" },
				(list, comments) -> got.set(list));
		waitFor(() -> got.get() != null);
		assertEquals(2, got.get().size());
		// Pictures come newest first, so b is at index 0.
		assertEquals("b", got.get().get(0).getAttribute("FileTitle"));
		assertEquals("", got.get().get(0).getAttribute("UserImgS"));
		// DomXml stores an empty string both for an empty tag and for an absent one, unlike
		// PullParser's null.
		assertEquals("", got.get().get(0).getAttribute("Missing"));
		assertTrue(got.get().get(1).getAttribute("Id").equals("1"));
		// Tags that were not requested are not stored at all.
		assertFalse(got.get().get(1).attributeTable.containsKey("ImageUrl"));
	}
}
