/*
 * Tests PublicUtils against a plain Robolectric activity: checking server answers and toasting
 * them, building the request URL, detecting an offline network, and the source string.
 */
package com.jalrobex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.jalrobex.yiyao.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublicUtilsTest {
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final PublicUtils utils = new PublicUtils(activity);

	@Test
	public void checkDataAcceptsOnlyErrcodeZeroAndToastsTheRest() {
		// Only errcode "0" passes. Another code toasts the server's errmsg, and a body that is not
		// JSON toasts the network-exception text.
		assertTrue(utils.checkData("{\"errcode\":\"0\",\"errmsg\":\"ok\"}"));
		assertFalse(utils.checkData("{\"errcode\":\"40001\",\"errmsg\":\"签名错误\"}"));
		assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
		assertFalse(utils.checkData("<html>"));
		assertEquals(activity.getString(R.string.network_exception), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void createUrlJoinsServiceParametersAndRandom() {
		String url = utils.createUrl("version_upgrade", "");
		assertTrue(url, url.startsWith("http://localhost:18261/clientService?imei="));
		assertTrue(url, url.contains("&market=official&sys=android&sysver=" + Build.VERSION.RELEASE + "&time="));
		// Version code 1 comes from the installed app; uid and projectid go out as 0 here.
		assertTrue(url, url.contains("&ver=1&uid=0&method=version_upgrade&projectid=0&random="));
		// The random part is checked as an exact value, so any change in how it is derived breaks
		// this line.
		assertTrue(url, url.endsWith("&random=a347fa0d62b5cd08671a21f6effe1f35"));
	}

	@Test
	public void offlineNetworkIsToasted() {
		assertTrue(utils.isNetworkAvailable());
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes isNetworkAvailable false, and the util then toasts the nonet
		// text.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(utils.isNetworkAvailable());
		assertEquals(activity.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sourceNamesSystemVersionAndMarket() {
		// System, version code 1 and market, joined with underscores.
		assertEquals("android_1_official", utils.getSource());
	}
}
