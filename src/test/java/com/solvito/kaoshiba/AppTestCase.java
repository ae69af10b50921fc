package com.solvito.kaoshiba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.tiku.util.MySharedPreferences;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import appserver.AppServer;

/** Each test: a fresh server stand-in on the app's port, the user signed in, no payment made. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		server = AppServer.start(AppServer.PORT);
		prefs().setValue("UserId", AppServer.USER_ID);
		PayTask.setResultStatusForTest(PayTask.UNPAID);
		WXAPIFactory.installForTest(0);
		HomeActivity.SActivity = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static MySharedPreferences prefs() {
		return MySharedPreferences.getMySharedPreferences(ExamApplication.getInstance());
	}

	/** Starts the screen that caller started last, as the system would. */
	protected static <T extends Activity> ActivityController<T> startNext(Activity caller, Class<T> screen) {
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/**
	 * Starts the picker that caller started for a result, taps its entry at position and hands
	 * the result back to caller; returns the request code.
	 */
	protected static int pick(Activity caller, Class<? extends Activity> picker, int position) {
		IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		Activity screen = Robolectric.buildActivity(picker, started.intent).setup().get();
		((ListView) screen.findViewById(R.id.list)).performItemClick(null, position, position);
		shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return started.requestCode;
	}

	/** Runs the main looper until done holds, giving background work the time it needs. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
