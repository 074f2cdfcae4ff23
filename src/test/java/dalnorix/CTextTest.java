package dalnorix;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import hk.com.cyrolia.sk.FontMetricsShadow;
import hk.com.cyrolia.sk.GameTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class CTextTest {

    @Test
    public void textBitmapIsTheMeasuredTextByTheFontHeightInGray() {
        Bitmap bmp = CText.createStrImage("hello");
        // Robolectric measures one pixel a character; the font runs 32 above the baseline, 8 below
        assertEquals(5, bmp.getWidth());
        assertEquals(40, bmp.getHeight());
        assertEquals(Color.GRAY, FontMetricsShadow.lastMeasured.getColor());
        assertEquals(32f, FontMetricsShadow.lastMeasured.getTextSize(), 0f);
    }
}
