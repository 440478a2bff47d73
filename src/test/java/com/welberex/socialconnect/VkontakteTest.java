/*
 * Tests the VK connector from a started Host against the Api helper built with "vkontakteApiUrl",
 * the property VKRequest reads as its base URL. The tests cover sign-in, a session kept across
 * starts, API calls with their recorded parameters, and refusals that send nothing. Canned answers
 * in m_answers are keyed by method, or by the path an uploaded or downloaded photo uses.
 */
package com.welberex.socialconnect;

import static com.welberex.socialconnect.Api.Ask;
import static org.junit.Assert.*;

import android.os.Bundle;

import com.evvitra.elki1914.Host;
import com.welberex.socialconnect.Api.Result;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VkontakteTest
{
	private Api m_api;
	private VkontakteSC m_vk;

	@Before
	public void setUp() throws Exception
	{
		m_api = new Api("vkontakteApiUrl");
		m_vk = Host.Start().get().GetVkontakteSC();
	}

	@After
	public void tearDown()
	{
		m_api.Stop();
	}

	@Test
	public void loginLogoutAndWakeUp() throws Exception
	{
		Result first = new Result(), second = new Result(), third = new Result();
		m_vk.Login(true, first);
		// A second Login while the first is pending fails at once, so its bundle is read without
		// waiting.
		m_vk.Login(true, second);
		assertFalse(second.m_bundle.getBoolean("PARAM_0"));
		assertTrue(first.Await().getBoolean("PARAM_0"));
		Api.Idle();
		assertEquals(1, first.m_count);
		// Once authorised, a Login(false) answers true at once.
		m_vk.Login(false, third);
		assertTrue(third.m_bundle.getBoolean("PARAM_0"));

		VkontakteSC next = Host.Start().get().GetVkontakteSC();
		// The new start finds the session kept from the sign-in above. The connector then asks
		// users.get with fields=id, polled for at most 500 × 10 ms = 5 s.
		assertTrue(next.IsAuthorized());
		for (int i = 0; i < 500 && !m_api.m_asked.containsKey("users.get"); i++)
			Thread.sleep(10);
		assertEquals("id", m_api.Param("users.get", "fields"));
		next.Logout();
		// Logout also removes the kept session, so a further start is not authorised.
		assertFalse(Host.Start().get().GetVkontakteSC().IsAuthorized());
	}

	@Test
	public void apiCallsGiveTheAnswers() throws Exception
	{
		Ask(r -> m_vk.Login(true, r));
		String base = Host.BaseUrl(m_api.m_server);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		// ISO-8859-1 maps each byte 0–255 to one char, so the PNG bytes come through the string
		// intact.
		m_api.m_answers.put("p.png", png.toString("ISO-8859-1"));
		m_api.m_answers.put("users.get", "{\"response\":[{\"id\":7,\"first_name\":\"Anna\",\"last_name\":\"\",\"photo_200_orig\":\"http://x/p.png\"}]}");
		m_api.m_answers.put("friends.get", "{\"response\":{\"items\":[{\"id\":1,\"first_name\":\"A\",\"last_name\":\"B\",\"photo_200_orig\":\"\"},{\"id\":2,\"first_name\":\"C\",\"last_name\":\"D\",\"photo_200_orig\":\"\"}]}}");
		// The upload URL points back at the helper. The upload answer's server, photo and hash are
		// added to the photos.saveWallPhoto parameters, and that call's id 9 and owner_id 3 give
		// "photo3_9" below.
		m_api.m_answers.put("photos.getWallUploadServer", "{\"response\":{\"upload_url\":\"" + base + "upload\"}}");
		m_api.m_answers.put("upload", "{\"server\":1,\"photo\":\"x\",\"hash\":\"h\"}");
		m_api.m_answers.put("photos.saveWallPhoto", "{\"response\":[{\"id\":9,\"owner_id\":3}]}");
		for (String method : new String[] {"apps.sendRequest", "groups.join", "wall.post"})
			m_api.m_answers.put(method, "{\"response\":1}");

		Bundle user = Ask(r -> m_vk.RequestUserInfo("7", r)), info = user.getBundle("PARAM_1");
		assertEquals("true 7 Anna http://x/p.png", user.getBoolean("PARAM_0") + " " + info.getString("id") + " " + info.getString("name") + " " + info.getString("imageUrl"));
		assertEquals("7", m_api.Param("users.get", "user_ids"));
		// An empty user id sends users.get without user_ids, which still succeeds.
		assertTrue(Ask(r -> m_vk.RequestUserInfo("", r)).getBoolean("PARAM_0"));
		assertFalse(m_api.m_asked.get("users.get").contains("user_ids"));
		Bundle friends = Ask(r -> m_vk.RequestFriendsList(r)).getBundle("PARAM_1");
		// The name joins first and last name with a space ("A B"), and the second friend's id is
		// "2".
		assertEquals("A B 2", friends.getBundle("PARAM_0").getString("name") + " " + friends.getBundle("PARAM_1").getString("id"));
		Bundle ids = new Bundle();
		ids.putString("0", "1");
		ids.putString("1", "2");
		assertTrue(Ask(r -> m_vk.SendAppRequests(ids, "friendrequest", "Hi", r)).getBoolean("PARAM_0"));
		assertEquals("2", m_api.Param("apps.sendRequest", "user_id"));
		assertTrue(Ask(r -> m_vk.JoinGroup("5", r)).getBoolean("PARAM_0"));
		assertTrue(Ask(r -> m_vk.PostOnTheWall("", "Hi", "photo1_2", "http://l", r)).getBoolean("PARAM_0"));
		// Attachments list the link first, then the photo, separated by a comma.
		assertEquals("http://l,photo1_2", m_api.Param("wall.post", "attachments"));
		// An image URL, unlike the "photo1_2" form above, is fetched, uploaded and saved before
		// wall.post, and owner_id "3" is passed on.
		assertTrue(Ask(r -> m_vk.PostOnTheWall("3", "", base + "p.png", "", r)).getBoolean("PARAM_0"));
		assertEquals("3 photo3_9", m_api.Param("wall.post", "owner_id") + " " + m_api.Param("wall.post", "attachments"));
	}

	@Test
	public void refusalsAndApiErrors() throws Exception
	{
		Result out = new Result();
		m_vk.JoinGroup("5", out);
		Ask(r -> m_vk.Login(true, r));
		Bundle ids = new Bundle();
		ids.putString("0", "1");
		// Each of these calls must fail at once; the empty m_asked afterwards shows that none
		// reached the helper.
		Result[] results = {out, new Result(), new Result(), new Result(), new Result(), new Result()};
		m_vk.SendAppRequests(new Bundle(), "invite", "", results[1]);
		m_vk.SendAppRequests(ids, "gift", "", results[2]);
		m_vk.PostOnTheWall("", "", "", "", results[3]);
		m_vk.PostOnTheWall("x1", "Hi", "", "", results[4]);
		m_vk.JoinGroup("", results[5]);
		for (Result result : results)
			assertFalse(result.m_bundle.getBoolean("PARAM_0"));
		assertTrue(m_api.m_asked.isEmpty());

		for (int code : new int[] {5, 7})
		{
			// The API error reaches the connector as a VK_API_ERROR carrying the code. After code
			// 5 the connector is still authorised, but after 7 it is not.
			m_api.m_answers.put("groups.join", "{\"error\":{\"error_code\":" + code + "}}");
			assertFalse(Ask(r -> m_vk.JoinGroup("5", r)).getBoolean("PARAM_0"));
			assertEquals(code == 5, m_vk.IsAuthorized());
		}
	}
}
