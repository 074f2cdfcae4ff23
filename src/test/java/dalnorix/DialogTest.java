package dalnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import hk.com.cyrolia.sk.Game;
import hk.com.cyrolia.sk.GameTestRunner;
import hk.com.cyrolia.sk.ShinoMas;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The engine's dialogs: shown through CCallJavaFunc, answered by the player, polled by the engine. */
@RunWith(GameTestRunner.class)
public class DialogTest {

	private final CCallJavaFunc f = new CCallJavaFunc();

	/** The dialog just shown, after checking its "title|message|positive|negative|" (a part not shown reads empty). */
	private static AlertDialog shown(String expected) {
		ShadowLooper.idleMainLooper();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		StringBuilder texts = new StringBuilder();
		for (int id : new int[] {androidx.appcompat.R.id.alertTitle, android.R.id.message, android.R.id.button1, android.R.id.button2}) {
			TextView v = d.findViewById(id);
			texts.append(v == null || !v.isShown() ? "" : v.getText()).append('|');
		}
		assertEquals(expected, texts.toString());
		return d;
	}

	/** What the engine's polls report. */
	private String pressed() {
		ShadowLooper.idleMainLooper();
		return (f.IsTouchPositive() ? "positive" : "") + (f.IsTouchNegative() ? "negative" : "") + (f.IsTouchButton() ? "" : "none");
	}

	@Test
	public void warningAndYesNoDialogsReportTheirButtonsAndCancel() throws Exception {
		ActivityController<ShinoMas> c = Game.start();
		f.setWaringDialog("msg", "title", "fine");
		AlertDialog d = shown("title|msg|fine||");
		assertEquals("none", pressed());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("positive", pressed());

		f.setWaringDialog(null, null, null);
		shown(CCallJavaFunc.sc_StrTile + "|setWaringDialogデフォルトメッセージ|OK||");
		assertEquals("none", pressed());

		f.setYesNoDialog(null, null, null, null);
		d = shown(CCallJavaFunc.sc_StrTile + "|デフォルトメッセージ|YES|NO|");
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("negative", pressed());

		f.setYesNoDialog("q", "t", "y", "n");
		d = shown("t|q|y|n|");
		ShadowLog.clear();
		d.onBackPressed();
		assertEquals("negative", pressed());
		assertEquals(List.of("OnDialogCancelled", "OnDialogSucceeded"), ShadowLog.getLogs().stream()
				.map(l -> l.tag).filter(t -> t.startsWith("OnDialog")).collect(Collectors.toList()));
		assertFalse(d.isShowing());
		Game.end(c);
	}

	@Test
	public void inputDialogsLimitFilterAndReturnTheText() throws Exception {
		ActivityController<ShinoMas> c = Game.start();
		f.setInputDialog("msg", "title", "", "ok", "no", 5, false);
		AlertDialog d = shown("title|msg|ok|no|");
		spActivity.ms_spActivity.m_editText.setText("a\uD83D\uDE00b\u2764\uFE0F\u2B50cdefg");
		assertEquals("abcde", f.GetInputText());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("positive", pressed());

		f.setInputDialog("msg", "title", "42", null, null, 3, true);
		shown("title|msg|OK||");
		assertEquals(InputType.TYPE_CLASS_NUMBER, spActivity.ms_spActivity.m_editText.getInputType());
		assertEquals(42, f.GetInputText_long());
		spActivity.ms_spActivity.m_editText.setText("");
		assertEquals(0, f.GetInputText_long());

		f.setInputDialog(null, null, null, "ok", "no", 0, false);
		d = shown("||||");
		assertEquals("デフォルト文字列", f.GetInputText());
		spActivity.ms_spActivity.m_editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("positive", pressed());
		assertFalse(d.isShowing());
		Game.end(c);
	}
}
