/*
 * Opens the Q&A screen from the Top menu and reads its ListView rows. One test checks two
 * questions with their answers shown inline, a click that opens no panel, and Back returning to
 * Top. The other clears the server's questions first and expects an empty list.
 */
package com.Renvano.SimulationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbevia.flower.R;

@RunWith(RobolectricTestRunner.class)
public class QATest {

	@After
	public void restoreServer() {
		// server() is static and shared across tests, so reset undoes clearQuestions before the
		// next test reads the list.
		AppHost.server().reset();
	}

	@Test
	public void qaListsEachQuestionWithItsAnswerAndBackLeaves() throws Exception {
		AppHost host = new AppHost();
		host.register("Hanako");

		host.tap("btn_menu_qa");

		ListView list = (ListView) host.view("lsv_qa");
		assertEquals(2, list.getAdapter().getCount());
		// Index 1 is the second question, whose answer text is checked just below.
		View row = list.getChildAt(1);
		assertEquals("How do I move my data to a new phone?", ((TextView) row.findViewById(R.id.txt_qa_question)).getText().toString());
		TextView answer = row.findViewById(R.id.txt_qa_answer);
		assertTrue(answer.getText().toString().startsWith("Back up with an e-mail address"));

		// A tap on a row keeps its answer shown where it is; no answer panel opens.
		row.performClick();
		// The pump runs the work queued by the click before the visibilities are read.
		host.pump();
		assertEquals(View.VISIBLE, answer.getVisibility());
		assertEquals(View.GONE, host.foreground().findViewById(R.id.rlt_qa_answer).getVisibility());

		host.back();
		assertTrue(host.foreground() instanceof TopActivity);
	}

	@Test
	public void noQuestionsShowsAnEmptyList() throws Exception {
		// The questions are cleared before the host registers, so the Q&A screen loads an empty
		// list.
		AppHost.server().clearQuestions();
		AppHost host = new AppHost();
		host.register("Hanako");

		host.tap("btn_menu_qa");

		assertTrue(host.foreground() instanceof QAActivity);
		assertEquals(0, ((ListView) host.view("lsv_qa")).getAdapter().getCount());
	}
}
