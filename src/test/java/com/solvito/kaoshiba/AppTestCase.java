package com.solvito.kaoshiba;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.tiku.util.MySharedPreferences;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

/** Each test: a fresh server stand-in on the app's port, the user signed in, no payment made. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		server = AppServer.start(AppServer.PORT);
		MySharedPreferences.getMySharedPreferences(ExamApplication.getInstance()).setValue("UserId", AppServer.USER_ID);
		PayTask.setResultStatusForTest(PayTask.UNPAID);
		WXAPIFactory.installForTest(0);
		HomeActivity.SActivity = null;
	}

	@After
	public void stopServer() {
		server.stop();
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
