/*
 * TextView built on the app's activity that keeps a reference to it and draws exactly as TextView
 * does.
 */
package dalnorix;

import android.graphics.Canvas;
import android.widget.TextView;

public class CTextView extends TextView  {
	private spActivity m_spActivity;

	public CTextView(spActivity _spActivity){
		super(_spActivity);
		m_spActivity=_spActivity;
	};

	protected void onDraw( Canvas canvas ){
		super.onDraw(canvas);
	}
}
