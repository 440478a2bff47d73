/*
 * Tests the Odnoklassniki connector from a started Host against the Api helper built with the name
 * "odnoklassnikiApiUrl". Each test puts canned answers, keyed by API method, into m_answers and
 * drives the connector through Ask or a Result. It then checks the answer bundle and the
 * parameters the helper recorded, read back through Param and m_asked. In these checks PARAM_0
 * holds success and PARAM_1 the data. Every test gets a fresh helper in setUp, and tearDown stops
 * it.
 */
package com.welberex.socialconnect;

import static com.welberex.socialconnect.Api.Ask;
import static org.junit.Assert.*;

import android.os.Bundle;

import com.evvitra.elki1914.Host;
import com.welberex.socialconnect.Api.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OdnoklassnikiTest
{
	private Api m_api;
	private OdnoklassnikiSC m_ok;

	@Before
	public void setUp() throws Exception
	{
		m_api = new Api("odnoklassnikiApiUrl");
		m_ok = Host.Start().get().GetOdnoklassnikiSC();
	}

	@After
	public void tearDown()
	{
		m_api.Stop();
	}

	@Test
	public void loginLogoutAndRefreshOnStart() throws Exception
	{
		Result result = new Result();
		m_ok.Login(false, result);
		Api.Idle();
		assertFalse(m_ok.IsAuthorised());
		// The same result was passed to both Login calls, yet m_count is 1 after Idle, so only one
		// answer reached it.
		m_ok.Login(true, result);
		assertTrue(result.Await().getBoolean("PARAM_0"));
		Api.Idle();
		assertEquals(1, result.m_count);
		assertTrue(m_ok.IsAuthorised());

		m_api.m_answers.put("friends.get", "[\"1\"]");
		Ask(r -> m_ok.RequestFriendIds(r));
		String token = m_api.Param("friends.get", "access_token");
		// A second Host start gives a new connector whose friends.get carries a different
		// access_token from the first one's, which is the refresh on start being checked.
		OdnoklassnikiSC next = Host.Start().get().GetOdnoklassnikiSC();
		Ask(r -> next.RequestFriendIds(r));
		assertNotEquals(token, m_api.Param("friends.get", "access_token"));

		m_ok.Logout();
		assertFalse(m_ok.IsAuthorised());
	}

	@Test
	public void requestsGiveTheAnswers() throws Exception
	{
		m_api.m_answers.put("users.getCurrentUser", "{\"uid\":\"5\",\"name\":\"Ivan\"}");
		m_api.m_answers.put("friends.get", "[\"11\",\"22\"]");
		m_api.m_answers.put("friends.getByDevices", "[\"33\"]");
		// The answer's third entry becomes PARAM_2 in the bundle checked below, whatever the empty
		// object and the 0 before it give.
		m_api.m_answers.put("users.getInfo", "[{},0,{\"name\":\"B\"}]");
		m_api.m_answers.put("photos.get", "[{\"pic128x128\":\"u\"}]");
		m_api.m_answers.put("friends.appInvite", "{\"count\":2}");
		m_api.m_answers.put("group.getUserGroupsByIds", "[{\"status\":\"ACTIVE\"}]");

		assertEquals("Ivan", Ask(r -> m_ok.RequestUserInfo("users.getCurrentUser", "name", r)).getBundle("PARAM_1").getString("name"));
		// Ids from friends.getByDevices come back as "to[0]", "to[1]" and so on, and that request
		// carries devices=ANDROID.
		assertEquals("33", Ask(r -> m_ok.RequestFriendIdsForInvite(r)).getBundle("PARAM_1").getString("to[0]"));
		assertEquals("ANDROID", m_api.Param("friends.getByDevices", "devices"));
		Bundle friends = Ask(r -> m_ok.RequestFriendIds(r)).getBundle("PARAM_1");
		assertEquals("11 22", friends.getString("to[0]") + " " + friends.getString("to[1]"));
		// Plain friend ids come from friends.get, which is sent without a devices parameter.
		assertFalse(m_api.m_asked.get("friends.get").contains("devices"));
		assertEquals("B", Ask(r -> m_ok.RequestUsersInfo("1,2", "name", r)).getBundle("PARAM_1").getBundle("PARAM_2").getString("name"));
		assertEquals("u", Ask(r -> m_ok.RequestUserPic("photos.get", "1", "pic128x128", r)).getBundle("PARAM_1").getString("url"));
		// An appInvite answer with count 2 counts as success, while count 0 fails, as checked
		// further down.
		assertTrue(Ask(r -> m_ok.InviteFriends("1", "Play!", r)).getBoolean("PARAM_0"));
		assertTrue(Ask(r -> m_ok.RequestUserLikesGroup("1", "9", r)).getBoolean("PARAM_1"));
	}

	@Test
	public void errorsAndOddAnswersFail() throws Exception
	{
		Ask(r -> m_ok.Login(true, r));
		// Empty, non-JSON and error answers must each give PARAM_0 false, and the answer itself
		// serves as the assertion message.
		for (String answer : new String[] {"", "not json", "{\"error_msg\":\"x\"}"})
		{
			m_api.m_answers.put("users.getCurrentUser", answer);
			assertFalse(answer, Ask(r -> m_ok.RequestUserInfo("users.getCurrentUser", "name", r)).getBoolean("PARAM_0"));
		}
		// This is the token sent with the error_msg answer; the next call must carry a different
		// one.
		String token = m_api.Param("users.getCurrentUser", "access_token");
		Ask(r -> m_ok.RequestUserInfo("users.getCurrentUser", "name", r));
		assertNotEquals(token, m_api.Param("users.getCurrentUser", "access_token"));

		m_api.m_answers.put("friends.appInvite", "{\"count\":0}");
		assertFalse(Ask(r -> m_ok.InviteFriends("1", "Play!", r)).getBoolean("PARAM_0"));
		// CLOSED still answers successfully (PARAM_0 true) with PARAM_1 false, while an empty
		// status fails outright, so !status.isEmpty() is the expected PARAM_0.
		for (String status : new String[] {"CLOSED", ""})
		{
			m_api.m_answers.put("group.getUserGroupsByIds", "[{\"status\":\"" + status + "\"}]");
			Bundle like = Ask(r -> m_ok.RequestUserLikesGroup("1", "9", r));
			assertEquals(!status.isEmpty(), like.getBoolean("PARAM_0"));
			assertFalse(like.getBoolean("PARAM_1"));
		}
	}
}
