/*
 * Each test serves a newest version through VersionServer on its fixed port and starts Nav. It
 * then idles the main looper until the update dialog or the download notification appears. Tests
 * press dialog buttons and collect the texts of notification 4 in order. They also compare the
 * downloaded file with the served bytes and check the install intent. Signatures set on the shadow
 * package manager make the archive either match the installed app or differ from it.
 */
package com.jalrobex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import stub.VersionServer;

/** The version check that NavIndex runs when Nav starts it, against the stand-in version server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The download's destination on external storage; the install intent must point at this exact
	 * file.
	 */
	private final File target = new File(Environment.getExternalStorageDirectory(), "android/data/sample_app.apk");
	/**
	 * Released once for each request the server finishes, so a test can wait until the version
	 * check has been answered.
	 */
	private final Semaphore answered = new Semaphore(0);
	private HttpServer server;
	private File apk;
	private Nav nav;

	/** The installed app is version 1; newestCode 2 offers an update, 1 none. */
	private void serve(int newestCode, String isConstraint, boolean withPackage) throws Exception {
		apk = new File(temp.getRoot(), "new.apk");
		if (withPackage) {
			byte[] bytes = new byte[50000];
			// Seed 7 gives the same 50000 bytes on every run, so the byte-for-byte comparison
			// after download is repeatable.
			new Random(7).nextBytes(bytes);
			Files.write(apk.toPath(), bytes);
		}
		server = VersionServer.create(newestCode, "1.1", "修复若干问题", isConstraint, apk);
		// The executor runs each exchange inline and releases only after run returns, so only
		// fully answered requests are counted.
		server.setExecutor(exchange -> {
			exchange.run();
			answered.release();
		});
		server.start();
		// Starting Nav triggers the version check, so the server must already be listening by this
		// line.
		nav = Robolectric.buildActivity(Nav.class).setup().get();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Polls for up to millis ms, idling the main looper between checks so callbacks posted from
	 * other threads get to run. It returns the condition's final state, so a condition met on the
	 * last idle still counts.
	 */
	private static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return done.getAsBoolean();
	}

	private AlertDialog updateDialog() throws InterruptedException {
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String notificationText() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Null until notification 4 has been posted.
		Notification notification = shadowOf(nm).getNotification(4);
		return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** Confirms the update and returns the texts that notification 4 shows until the download ends. */
	private List<String> confirm() throws InterruptedException {
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		List<String> texts = new ArrayList<String>();
		String last = "";
		long end = System.currentTimeMillis() + 10000;
		// Stops at the first text with the prefix that both final texts checked below share, which
		// no percentage text has, or after 10 seconds.
		while (!last.startsWith("下载") && System.currentTimeMillis() < end) {
			// Running one task at a time, rather than idling the whole looper, lets each
			// percentage be seen before the next post replaces it.
			shadowOf(Looper.getMainLooper()).runOneTask();
			String text = notificationText();
			// Only changes are recorded, so repeated posts of the same progress add a single
			// entry.
			if (text != null && !text.equals(last)) {
				texts.add(last = text);
			}
			Thread.sleep(1);
		}
		return texts;
	}

	private void signatures(String archive, String installed) {
		PackageInfo info = new PackageInfo();
		// The archive's signature is read at the download path and the installed package's from
		// its own info; both come from these hex strings.
		info.signatures = new Signature[] { new Signature(archive) };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(target.getPath(), info);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(installed) };
	}

	@Test
	public void newerVersionOpensAnUpdateDialogThatCannotBeCancelled() throws Exception {
		serve(2, "0", true);
		AlertDialog dialog = updateDialog();
		assertEquals("版本更新1.1", shadowOf(dialog).getTitle().toString());
		assertEquals("修复若干问题", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void upToDateVersionOpensNoDialog() throws Exception {
		serve(1, "0", true);
		// The server has answered first, so the short 500 ms wait with no dialog shows that none
		// is coming.
		assertTrue(idleUntil(() -> answered.availablePermits() > 0, 10000));
		assertFalse(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 500));
	}

	@Test
	public void confirmedDownloadSignedLikeTheAppIsInstalled() throws Exception {
		serve(2, "0", true);
		signatures("0102", "0102");
		List<String> texts = confirm();
		// Progress must start at 0% and pass 100% before the final text.
		assertEquals("0%", texts.get(0));
		assertTrue(texts.toString(), texts.contains("100%"));
		assertEquals("下载完毕", texts.get(texts.size() - 1));
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(target.toPath()));

		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(target), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void downloadSignedOtherwiseFailsAndInstallsNothing() throws Exception {
		serve(2, "0", true);
		signatures("0102", "0304");
		List<String> texts = confirm();
		assertEquals("下载失败", texts.get(texts.size() - 1));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void missingPackageFailsTheDownload() throws Exception {
		serve(2, "0", false);
		List<String> texts = confirm();
		assertEquals("下载失败", texts.get(texts.size() - 1));
		// With no package file the server answers 404, so progress never reaches 100%.
		assertFalse(texts.contains("100%"));
	}

	@Test
	public void decliningACompulsoryUpdateClosesTheApp() throws Exception {
		// is_constraint "1" makes declining finish Nav, where "0" only closes the dialog.
		serve(2, "1", true);
		AlertDialog dialog = updateDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertTrue(nav.isFinishing());
	}

	@Test
	public void decliningAnOptionalUpdateOnlyClosesTheDialog() throws Exception {
		serve(2, "0", true);
		AlertDialog dialog = updateDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertFalse(nav.isFinishing());
	}
}
