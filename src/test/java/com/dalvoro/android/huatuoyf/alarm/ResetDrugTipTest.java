/*
 * Checks that the page's ResetDrugTip call replaces the stored reminders with the member's list
 * from the HTTPS server. It also checks that the stored reminders are kept when the server answers
 * with something else or cannot be reached, and that the alarm is planned again in all three
 * cases. Each test starts with one reminder, "old", at 09:00, which at noon has already passed.
 */
package com.dalvoro.android.huatuoyf.alarm;

import static com.dalvoro.android.huatuoyf.AppDriver.alarmedId;
import static com.dalvoro.android.huatuoyf.AppDriver.callPage;
import static com.dalvoro.android.huatuoyf.AppDriver.onlyAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dalvoro.android.huatuoyf.AppDriver;
import com.dalvoro.android.huatuoyf.MainActivity;
import com.dalvoro.android.huatuoyf.db.AlarmSetDao;
import com.dalvoro.android.huatuoyf.entity.AlramSetEntity;
import com.sun.net.httpserver.HttpsServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pharmacy.DrugTipServer;

@RunWith(RobolectricTestRunner.class)
public class ResetDrugTipTest {

	private MainActivity app;

	@Before
	public void startWithOneReminderAtNoon() {
		AppDriver.setLocalTimeToNoon();
		app = AppDriver.startApp();
		callPage(app, page -> page.SetAlramTime("id=old&name=a&time=09:00&interval=1&content=b"));
	}

	@After
	public void restoreTimeZone() {
		AppDriver.restoreTimeZone();
	}

	@Test
	public void resetReplacesTheRemindersWithTheServersAndPlansTheAlarm() throws Exception {
		HttpsServer server = startServer();
		try {
			// The server is stopped in finally so that its port is free for the next test even if
			// the call fails.
			callPage(app, page -> page.ResetDrugTip("1001"));
		} finally {
			server.stop(0);
		}

		List<AlramSetEntity> stored = new AlarmSetDao(app).getAll();
		assertEquals(2, stored.size());
		AlramSetEntity morning = stored.get(0);
		assertEquals("百乐眠", morning.getName());
		assertEquals("08:00", morning.getTime());
		assertEquals(1, morning.getInterval());
		// The content is built from the time, the drug name and the dose. New reminders get fresh
		// ids rather than keeping "old".
		assertEquals("根据您设定的用药提醒，08:00应该服用药物百乐眠，用量为30ml/0.5粒", morning.getContent());
		assertNotEquals("old", morning.getId());
		AlramSetEntity evening = stored.get(1);
		assertEquals("阿莫西林胶囊", evening.getName());
		assertEquals(2, evening.getInterval());
		// At noon the alarm is expected on the second stored reminder.
		assertEquals(evening.getId(), alarmedId(onlyAlarm()));
	}

	@Test
	public void answerThatIsNotAListOfRemindersKeepsTheStoredOnes() throws Exception {
		HttpsServer server = startServer();
		try {
			for (String body : new String[] {"<html>error</html>",
					"[{\"drugname\":\"a\",\"usetime\":\"08:00\",\"intervalday\":1},{\"usetime\":\"09:00\",\"intervalday\":\"daily\"}]"}) {
				// Swapping the handler on the running server makes the same address answer each
				// body in turn.
				server.removeContext("/drugtip.aspx");
				server.createContext("/drugtip.aspx", exchange -> {
					byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
					exchange.sendResponseHeaders(200, bytes.length);
					exchange.getResponseBody().write(bytes);
					exchange.close();
				});

				callPage(app, page -> page.ResetDrugTip("1001"));

				List<AlramSetEntity> stored = new AlarmSetDao(app).getAll();
				assertEquals(body, 1, stored.size());
				assertEquals(body, "old", stored.get(0).getId());
				assertEquals(body, "old", alarmedId(onlyAlarm()));
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void failedResetKeepsTheStoredRemindersAndStillPlans() {
		// No server is started here, so the request fails, and the old reminder stays and keeps
		// the alarm.
		callPage(app, page -> page.ResetDrugTip("1001"));

		List<AlramSetEntity> stored = new AlarmSetDao(app).getAll();
		assertEquals(1, stored.size());
		assertEquals("old", stored.get(0).getId());
		assertEquals("old", alarmedId(onlyAlarm()));
	}

	private static HttpsServer startServer() throws Exception {
		// Passes the JVM's trust store as the server's key store, so the certificate the server
		// presents is one that the client's HTTPS connection trusts.
		return DrugTipServer.start(Path.of("stubs/server/drugtips.tsv"),
				System.getProperty("javax.net.ssl.trustStore"), System.getProperty("javax.net.ssl.trustStorePassword"));
	}
}
