/*
 * Opens help from the launcher's toolbar and checks its title, the app name with the version on a
 * second line, and the help text. It also checks that its two buttons start feedback and close
 * help.
 */
package jp.fenvidor.n1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.fenvidor.n1.R;
import jp.fenvidor.n1.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetDao();
	}

	private static String text(HelpActivity help, int id) {
		return ((TextView) help.findViewById(id)).getText().toString();
	}

	@Test
	public void helpShowsAppAndVersionAndOpensFeedback() {
		UnitActivity main = TestSupport.startApp();
		main.findViewById(R.id.btnHelp).performClick();
		HelpActivity help = TestSupport.next(main, HelpActivity.class).get();

		assertEquals(help.getString(R.string.help), text(help, R.id.txTitle));
		// Name and version share one view, split by a newline, with a capital V before the
		// version.
		assertEquals(help.getString(R.string.app_name) + "\nV1.0", text(help, R.id.appInfo));
		assertTrue(text(help, R.id.helpInfo).contains("N1"));

		// Feedback is checked only as the next started intent; its screen is not built here.
		help.findViewById(R.id.btnFadeback).performClick();
		assertEquals(FadebackActivity.class.getName(),
				shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		help.findViewById(R.id.btnBack).performClick();
		assertTrue(help.isFinishing());
	}
}
