package com.torbeno.android.tstock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torbeno.core.LikSysAdvActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in Robolectric, as the README says: the launcher, a sign-in with the account
 * number of -Daccount (default u1), then the main menu. It prints what each screen shows. Not
 * part of the test run (its name doesn't end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Activity login = Robolectric.buildActivity(LikSysAdvActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_editText1)).setText(System.getProperty("account", "u1"));
		print("Sign-in screen", login);
		login.findViewById(R.id.login_button1).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();

		Activity main = Robolectric.buildActivity(TstockMainMenuActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		print("Main menu, showing " + main.getFragmentManager().findFragmentById(R.id.main_frameLayout1)
				.getClass().getSimpleName(), main);
	}

	private static void print(String title, Activity activity) {
		System.out.println("=== " + title + " ===");
		printTexts(activity.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null) {
				System.out.println((tv instanceof EditText ? "[field] " : tv.isClickable() ? "[button] " : "") + text);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
