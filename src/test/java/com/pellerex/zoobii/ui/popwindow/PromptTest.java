/*
 * Checks that a Prompt popup reports true to its DeletePromptResult when OK is clicked and false
 * when cancel is clicked, and closes in both cases. The Config line swaps in the platform
 * Application in place of the manifest's application class.
 */
package com.pellerex.zoobii.ui.popwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.pellerex.zoobii.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PromptTest {

	@Test
	public void eachButtonAnswersAndDismisses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = activity.getWindow().getDecorView();
		// Collects answers in call order, so the final string shows both which value each button
		// gave and that each reported once.
		final List<Boolean> answers = new ArrayList<Boolean>();
		DeletePromptResult result = new DeletePromptResult() {
			@Override
			public void result(boolean isDetermine) {
				answers.add(isDetermine);
			}
		};
		Prompt yes = new Prompt(activity, "确认删除此设备!", result);
		// The popup needs a window to show in; the activity's decor view serves as its anchor.
		yes.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		yes.getContentView().findViewById(R.id.prompt_btnOk).performClick();
		assertFalse(yes.isShowing());

		Prompt no = new Prompt(activity, "确认删除此设备!", result);
		no.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		no.getContentView().findViewById(R.id.prompt_btnCancel).performClick();
		assertFalse(no.isShowing());
		assertEquals("[true, false]", answers.toString());
	}
}
