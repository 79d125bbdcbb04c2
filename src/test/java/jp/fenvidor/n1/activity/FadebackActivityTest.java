/*
 * Drives the feedback screen the way a user reaches it, from the launcher through help, and checks
 * both outcomes of submit. An empty suggestion only raises a toast; a filled one goes out as a
 * mail through the system chooser and closes the screen.
 */
package jp.fenvidor.n1.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.fenvidor.n1.R;
import jp.fenvidor.n1.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FadebackActivityTest {

	@Before
	public void setUp() throws Exception {
		// Starting the app opens the database, so the singleton has to be dropped before each
		// test.
		TestSupport.resetDao();
	}

	@Test
	public void submitSendsTheTextByMailOrAsksForIt() {
		UnitActivity main = TestSupport.startApp();
		main.findViewById(R.id.btnHelp).performClick();
		HelpActivity help = TestSupport.next(main, HelpActivity.class).get();
		help.findViewById(R.id.btnFadeback).performClick();
		FadebackActivity fadeback = TestSupport.next(help, FadebackActivity.class).get();

		// While the suggestion is still empty, submit must neither start anything nor finish the
		// screen.
		fadeback.findViewById(R.id.btnSubmit).performClick();
		assertEquals(fadeback.getString(R.string.msg_input_fadeback),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(fadeback).getNextStartedActivity());
		assertFalse(fadeback.isFinishing());

		((EditText) fadeback.findViewById(R.id.evSuggestion)).setText("More examples, please.");
		fadeback.findViewById(R.id.btnSubmit).performClick();

		// The send intent arrives wrapped in a chooser, so it is unwrapped from EXTRA_INTENT
		// before its type, recipient, subject and body are checked.
		Intent chooser = shadowOf(fadeback).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("message/rfc822", send.getType());
		assertArrayEquals(new String[] { "feedback@mail.example" },
				send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject is the feedback label, a colon, then the app name and its version.
		assertEquals(fadeback.getString(R.string.fadeback) + ":"
				+ fadeback.getString(R.string.app_name) + " v1.0",
				send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("More examples, please.", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(fadeback.isFinishing());
	}
}
