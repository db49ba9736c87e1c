/*
 * Tests the push notification client and the GCM intent service against a stub push RPC server,
 * which is started before each test. Calls go through a client built for one user id, and results
 * reach an Answer on the main looper. Answer.await sleeps and idles the looper in 50 ms steps
 * until a callback has run. The tests cover device registration after sign-in, refusal for a
 * missing user, the notification built for each action type, and saving the notification setting,
 * which also stops messages to that user.
 */
package jp.co.cyberagent.notification.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import java.util.List;

import jp.co.cyberagent.notification.gcm.common.external.dto.MessageDto;
import jp.co.cyberagent.notification.gcm.common.external.dto.NotificationSettingDto;
import jp.co.cyberagent.notification.gcm.common.external.dto.PushMessageDto;
import jp.co.cyberagent.notification.gcm.rpc.RPCManager;
import jp.co.cyberagent.notification.gcm.rpc.RequestListener;
import jp.melvoza.kiiteyo.android.GCMIntentService;
import jp.melvoza.kiiteyo.android.Logic.SolvoriaLogic;
import jp.melvoza.kiiteyo.android.R;
import jp.melvoza.kiiteyo.android.constant.KiiteyoConst;
import jp.melvoza.kiiteyo.android.view.LoginActivityTest;

import net.arnx.jsonic.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PushRpcServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		PushRpcServer.start();
	}

	@Test
	public void registersTheDeviceOnTheServer() throws Exception {
		// Signing in through the login screen gives the RPC manager a logged-in user id.
		LoginActivityTest.signIn(R.id.loginSelectMelvozaBtn);
		String userId = SolvoriaLogic.getLoginUserId();
		new MelvozaNotificationClient(new RPCManager(app, userId), app).registDevice();

		// registDevice only starts the GCM service; Robolectric records that intent instead of
		// running it, so the test runs the service by hand.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		// The loop waits up to 100 steps of 50 ms for the server registration to be marked.
		for (int i = 0; i < 100 && !GCMRegistrar.isRegisteredOnServer(app); i++) {
			idleFor(50);
		}
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		// the server keeps the registration id for the user: a message to the user reaches it
		Answer<Void> sent = new Answer<Void>();
		client("user-2").sendMessage(userId, push("hello"), sent);
		sent.await();
		// The registration id is read from the same intent and keys the stub's outbox for that
		// device.
		String registrationId = registration.getStringExtra("registration_id");
		assertEquals("hello", JSON.decode(PushRpcServer.outbox(registrationId).get(0), MessageDto.class).title);
	}

	@Test
	public void refusesALoggedOutUserAndMarksNothing() throws Exception {
		BaseGcmService service = Robolectric.setupService(GCMIntentService.class);
		// The service receives a registration id while the client has no user id.
		service.onRegistered(app, "gcm-logged-out");
		// each refusal frees its connection, so a third refused call is sent too
		MelvozaNotificationClient refused = client(null);
		for (int i = 0; i < 3; i++) {
			refused.getNotificationSetting(new Answer<NotificationSettingDto>() {});
		}

		// calls run in order: once a later call is answered, the first one was
		Answer<NotificationSettingDto> later = new Answer<NotificationSettingDto>() {};
		client("user-3").getNotificationSetting(later);
		later.await();
		// After the refused calls have been answered, the device is still not marked as registered
		// on the server.
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void showsAReceivedMessageForEachActionType() throws Exception {
		BaseGcmService service = Robolectric.setupService(GCMIntentService.class);
		// Each row pairs an action type with its action: type 1 with none, type 2 with an intent
		// action, type 3 with a URL, then type 4 with an existing activity class and with a class
		// name no activity has.
		String[][] messages = {{"1", null}, {"2", "jp.example.OPEN"}, {"3", "http://example.test/news"},
				{"4", "android.app.Activity"}, {"4", "jp.example.NoSuchActivity"}};
		for (String[] message : messages) {
			MessageDto dto = new MessageDto();
			dto.title = "title " + message[0];
			dto.actionType = Integer.valueOf(message[0]);
			dto.action = message[1];
			service.onMessage(app, new Intent().putExtra("dto", JSON.encode(dto)));
		}
		// An intent with no dto extra shows nothing, so six deliveries give five notifications.
		service.onMessage(app, new Intent());

		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(5, shown.size());
		Intent[] opens = new Intent[5];
		for (int i = 0; i < 5; i++) {
			assertEquals(R.drawable.icon, shown.get(i).icon);
			assertEquals(Notification.FLAG_AUTO_CANCEL, shown.get(i).flags);
			// The intent saved inside each notification's PendingIntent shows what tapping the
			// notification would open.
			opens[i] = shadowOf(shown.get(i).contentIntent).getSavedIntent();
		}
		assertNull(opens[0].getAction());
		assertEquals("jp.example.OPEN", opens[1].getAction());
		assertEquals(Uri.parse("http://example.test/news"), opens[2].getData());
		// Type 4 targets the named class and marks the intent as opened from a notification; for
		// an unknown class the component stays null.
		assertEquals("android.app.Activity", opens[3].getComponent().getClassName());
		assertTrue(opens[3].getBooleanExtra(KiiteyoConst.INTENT_KEY_OPEN_APPLICATION_BY_NOTIFICATION, false));
		assertNull(opens[4].getComponent());
	}

	@Test
	public void sendsMessagesAndKeepsTheSetting() throws Exception {
		MelvozaNotificationClient client = client("user-4");
		NotificationSettingDto setting = new NotificationSettingDto();
		// Approval is turned off, with the from and to values 1 and 6 stored as given.
		setting.notificationApproval = false;
		setting.fromTime = 1;
		setting.toTime = 6;
		Answer<Void> set = new Answer<Void>();
		client.setNotificationSetting(setting, set);
		set.await();

		Answer<NotificationSettingDto> got = new Answer<NotificationSettingDto>() {};
		client.getNotificationSetting(got);
		got.await();
		assertEquals(Boolean.FALSE, got.result.notificationApproval);
		assertEquals(Integer.valueOf(1), got.result.fromTime);
		assertEquals(Integer.valueOf(6), got.result.toTime);

		// a user who turned notices off gets no message
		Answer<Void> registered = new Answer<Void>();
		client.registDeviceToken("gcm-user-4", registered);
		registered.await();
		Answer<Void> sent = new Answer<Void>();
		client("user-5").sendMessage("user-4", push("hello"), sent);
		sent.await();
		// The stub queued nothing for this user's registration id, because approval was turned
		// off.
		assertTrue(PushRpcServer.outbox("gcm-user-4").isEmpty());
	}

	private MelvozaNotificationClient client(String userId) {
		return new MelvozaNotificationClient(new RPCManager(app, userId), app);
	}

	/**
	 * Builds a push whose message has only a title and no action.
	 */
	private static PushMessageDto push(String title) {
		PushMessageDto push = new PushMessageDto();
		push.data = new MessageDto();
		push.data.title = title;
		push.data.actionType = NotificationConst.ACTION_TYPE_NON;
		return push;
	}

	/**
	 * The sleep gives background calls time to finish, then idle runs whatever they posted to the
	 * main looper.
	 */
	private static void idleFor(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Records whichever callback runs, and sets done only after storing its value, so a waiting
	 * test sees the result once done is true.
	 */
	static class Answer<T> implements RequestListener<T> {
		T result;
		Throwable failure;
		boolean done;

		@Override
		public void onSuccess(T result) {
			this.result = result;
			done = true;
		}

		@Override
		public void onFailure(Throwable e) {
			failure = e;
			done = true;
		}

		/**
		 * Waits at most 100 steps of 50 ms, then fails the test if no answer came or if the answer
		 * was a failure.
		 */
		void await() throws InterruptedException {
			for (int i = 0; i < 100 && !done; i++) {
				idleFor(50);
			}
			assertTrue("answered", done);
			assertNull(failure);
		}
	}
}
