/*
 * Checks the debug text lines the engine writes over the GL view: the TextViews' placement and
 * text size, and the two-step update. In that update, updateText stages a line, id -1 copies the
 * staged lines for display, and updateTextView redraws only the lines flagged since the last
 * redraw.
 */
package dalnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.com.cyrolia.sk.Game;
import hk.com.cyrolia.sk.ShinoMas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

@RunWith(hk.com.cyrolia.sk.GameTestRunner.class)
public class TextLinesTest {

    static String line(int i) {
        return spActivity.ms_aTextView[i].getText().toString();
    }

    @Test
    public void theEngineWritesDebugLinesIntoTextViewsOverTheGlView() throws Exception {
        ActivityController<ShinoMas> controller = Game.start();
        spActivity activity = controller.get();
        ViewGroup layout = (ViewGroup) activity.m_OpenGLView.getParent();
        // 16sp converted with the display's metrics is the size every line must have; it is
        // compared within 0.01 because it is a float.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, activity.getResources().getDisplayMetrics());
        for (TextView view : spActivity.ms_aTextView) {
            assertTrue(view instanceof CTextView);
            assertSame(layout, view.getParent());
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.getLayoutParams().width);
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.getLayoutParams().height);
            assertEquals(size, view.getTextSize(), 0.01f);
        }
        activity.updateText("fps 30", 1);
        // Without this copy, the redraw would not show "fps 30", since a line written after the
        // copy stays off screen.
        activity.updateText(null, -1);
        activity.updateTextView();
        assertEquals("\nfps 30", line(1));
        Game.end(controller);
    }

    @Test
    public void linesAreStagedCopiedByANegativeIdAndOnlyFlaggedOnesRedraw() throws Exception {
        ActivityController<ShinoMas> controller = Game.start();
        spActivity activity = controller.get();
        activity.updateText("a", 0);
        activity.updateText("c", 2);
        activity.updateText("ignored", 3);
        activity.updateText(null, -1);
        activity.updateText("b", 0);
        activity.updateTextView();
        assertEquals("a", line(0));
        assertEquals("", line(1));
        assertEquals("\n\nc", line(2));

        // The copy raises no flag, so "b" stays off screen until line 0 is written again.
        activity.updateText(null, -1);
        activity.updateTextView();
        assertEquals("a", line(0));
        activity.updateText("d", 0);
        activity.updateTextView();
        assertEquals("b", line(0));
        Game.end(controller);
    }
}
