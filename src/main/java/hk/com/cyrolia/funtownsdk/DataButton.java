package hk.com.cyrolia.funtownsdk;

import android.content.Context;
import android.widget.Button;

/**
 * A button that carries the platform type id of its row.
 */
class DataButton extends Button {

	public String data;

	DataButton(Context context) {
		super(context);
	}
}
