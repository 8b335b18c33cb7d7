/*
 * Robolectric tests drive the sign-in screen by clicking its button. With an account typed, the
 * intent it starts is handed to the main menu, which must hold that account and show the
 * company-setting fragment. With no account, no activity starts and a toast appears. The static
 * database adapter is cleared before each test.
 */
package com.torbeno.android.tstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torbeno.core.LikSysAdvActivity;
import com.torbeno.core.MainMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// DBAdapter is static, so a value set by an earlier test in the same JVM would otherwise
		// carry over.
		MainMenuActivity.DBAdapter = null;
	}

	@Test
	public void signInOpensCompanyScreenThenHome() {
		LikSysAdvActivity login = Robolectric.buildActivity(LikSysAdvActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_editText1)).setText("u1");
		login.findViewById(R.id.login_button1).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertTrue(login.isFinishing());

		// Built from the intent that sign-in started, so the menu receives whatever sign-in put
		// there.
		TstockMainMenuActivity main = Robolectric.buildActivity(TstockMainMenuActivity.class, next).setup().get();
		// Runs tasks posted to the main looper during setup before the assertions read the result.
		ShadowLooper.idleMainLooper();
		assertEquals("u1", main.omCurrentAccount.getAccountNo());
		// no company downloaded yet
		assertTrue(main.getFragmentManager().findFragmentById(R.id.main_frameLayout1) instanceof SetCompanyFragment);
	}

	@Test
	public void emptyAccountIsRefused() {
		Activity login = Robolectric.buildActivity(LikSysAdvActivity.class).setup().get();
		login.findViewById(R.id.login_button1).performClick();
		// An empty account field must start nothing.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(login.getString(R.string.Message1), ShadowToast.getTextOfLatestToast());
	}
}
