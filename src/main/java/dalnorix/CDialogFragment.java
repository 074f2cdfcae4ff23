/*
 * Shows an alert dialog as a fragment whose whole configuration travels in its arguments bundle.
 * The nested Builder collects the title, message, button texts, edit-field options, request code
 * and extra params. Show packs these into the bundle and commits the fragment through the
 * activity's fragment manager. On attach the fragment takes its Callback from a parent fragment,
 * or else from the hosting activity. Button clicks, the Enter key and cancelling report through
 * that callback with the request code and params. With an edit field enabled, the new EditText is
 * stored on spActivity.ms_spActivity.m_editText, where the typed text is read.
 */
package dalnorix;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import hk.com.cyrolia.sk.R;

public class CDialogFragment extends DialogFragment {

	/**
	 * WhichButton holds a DialogInterface button constant; Params is the bundle given to
	 * Builder.Param, or null if none was given.
	 */
	public interface Callback
	{
		void OnDialogSucceeded(int RequestCode, int WhichButton, Bundle Params);
		void OnDialogCancelled(int RequestCode, Bundle Params);
	}

	public static class Builder
	{
		final Activity m_Activity;
		/**
		 * Texts left null reach the bundle as null, and the matching part of the dialog is then
		 * omitted; m_Tag names the fragment in the transaction.
		 */
		String m_Title, m_Message, m_PositiveMessage, m_NegativeMessage, m_Tag = "Default";
		String m_EditTextMess;
		boolean m_bEditText = false;
		int m_MaxLength = 0;
		Bundle m_Params;
		boolean m_bCancel = false;
		/**
		 * Show always writes this to the arguments, so an unset code arrives in the callbacks as
		 * -1.
		 */
		int m_iRequestCode = -1;
		boolean    m_bInputOnlyNum = false;

		public Builder(Activity Activity) {
			m_Activity = Activity;
		}

		public Builder Title(String Title){
			m_Title = Title;
			return this;
		}

		public Builder Message(String Message){
			m_Message = Message;
			return this;
		}

		public Builder PositiveMess(String bodyText){
			m_PositiveMessage = bodyText;
			return this;
		}

		public Builder NegativeMess(String bodyText){
			m_NegativeMessage = bodyText;
			return this;
		}

		// エディットを使う指示
		public Builder EditText(boolean Type){
			m_bEditText = Type;
			return this;
		}

		// エディットの初期メッセージ
		public Builder EditTextMess(String Message){
			m_EditTextMess = Message;
			return this;
		}

		// 入力可能文字数
		public Builder MaxLength(int Type){
			m_MaxLength = Type;
			return this;
		}

		public Builder InputOnlyNum(boolean Type){
			m_bInputOnlyNum = Type;
			return this;
		}

		public Builder Tag(String Tag){
			m_Tag = Tag;
			return this;
		}

		public Builder Cancel(boolean bCancel){
			m_bCancel = bCancel;
			return this;
		}

		public Builder RequestCode(int iRequestCode){
			m_iRequestCode = iRequestCode;
			return this;
		}

		public Builder Param(Bundle Params){
			// Copies the given bundle, so later puts or removes on the caller's bundle do not
			// reach the dialog.
			m_Params = new Bundle(Params);
			return this;
		}


		public void Show(){
			// 引数解析
			Bundle args = new Bundle();
			args.putString("Title", m_Title);
			args.putString("Message", m_Message);
			args.putString("PositiveMess", m_PositiveMessage);
			args.putString("NegativeMess", m_NegativeMessage);
			args.putBoolean("Cancel", m_bCancel);
			if(null != m_Params)
				args.putBundle("Params", m_Params);
			args.putBoolean("EditText", m_bEditText);
			args.putBoolean("InputOnlyNum", m_bInputOnlyNum);
			args.putString("EditTextMess", m_EditTextMess);
			args.putInt("MaxLength", m_MaxLength);
			// フラグメント生成
			CDialogFragment oDialog = new CDialogFragment();
			args.putInt("RequestCode", m_iRequestCode);
			oDialog.setArguments(args);

			// commitAllowingStateLoss lets the dialog be added even after the activity has saved
			// its state, where commit would throw.
			FragmentTransaction transaction = spActivity.ms_spActivity.getFragmentManager().beginTransaction();
			transaction.add(oDialog, m_Tag);
			transaction.commitAllowingStateLoss();
		}
	}

	private Callback m_Callback;

	/**
	 * Show always stores RequestCode, so the target request code is used only for an instance
	 * whose arguments lack it.
	 */
	private int GetRequestCode(){
		// 独自リクエストが存在？
		if(getArguments().containsKey("RequestCode"))
			return getArguments().getInt("RequestCode");
		return getTargetRequestCode();
	}

	/**
	 * A parent fragment is cast to Callback unchecked, so it must implement it. Without a parent,
	 * a missing activity or one that is not a Callback throws IllegalStateException.
	 */
	private void onAttachCB(){
		Object Target = getParentFragment();
		if(null == Target){
			if(null == (Target = getActivity()))
				throw new IllegalStateException();
			if(!(Target instanceof Callback))
				throw new IllegalStateException();
		}

		m_Callback = (Callback)Target;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		onAttachCB();
		
	}

	/**
	 * Where the platform calls both attach overloads, the callback is resolved twice to the same
	 * object.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		onAttachCB();
	}
	
	@Override
	public void onDetach() {
		m_Callback = null;
		super.onDetach();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		DialogInterface.OnClickListener listener;
		listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Dismisses first and then reports; one listener serves both buttons, and which
				// tells positive from negative.
				dismiss();
				m_Callback.OnDialogSucceeded(GetRequestCode(), which, getArguments().getBundle("Params"));
			}
		};

		String strTitle      = getArguments().getString("Title");
		String strMessage    = getArguments().getString("Message");
		String strPositiveMess = getArguments().getString("PositiveMess");
		String strNegativeMess = getArguments().getString("NegativeMess");
		setCancelable(getArguments().getBoolean("Cancel"));
		Boolean bEditText = getArguments().getBoolean("EditText");
		String strEditTextMess = getArguments().getString("EditTextMess");
		int            MaxLength   = getArguments().getInt("MaxLength");
		boolean        bInputOnlyNum = getArguments().getBoolean("InputOnlyNum");

		// タイトルもメッセージも無い場合は入力専用テーマを使う
		int iTheme = 0;
		// The input-only case, a null title with a null message, selects the dedicated theme;
		// otherwise 0 is passed to AlertDialog.Builder.
		if (TextUtils.isEmpty(strTitle) && TextUtils.isEmpty(strMessage))
		{
			iTheme = R.style.TextInputDialogTheme;
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity(), 
				iTheme);
		if(!TextUtils.isEmpty(strTitle))
			dialogBuilder.setTitle(strTitle);
		if(!TextUtils.isEmpty(strMessage))
			dialogBuilder.setMessage(strMessage);
		// A null or empty button text adds no button, so with neither set the dialog closes only
		// by Enter, cancel or touching outside.
		if(!TextUtils.isEmpty(strPositiveMess))
			dialogBuilder.setPositiveButton(strPositiveMess, listener);
		if(!TextUtils.isEmpty(strNegativeMess))
			dialogBuilder.setNegativeButton(strNegativeMess, listener);
		if(bEditText == true) {
			// Each dialog with a field replaces the activity's shared one, so only the text of the
			// last created dialog can be read through it.
			spActivity.ms_spActivity.m_editText = new EditText(spActivity.ms_spActivity);
			// 数字のみ有りの条件変更
			if(bInputOnlyNum == true){
				spActivity.ms_spActivity.m_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			else{
				spActivity.ms_spActivity.m_editText.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			// エンターキー クリックで決定ボタンを押下したことにする
			spActivity.ms_spActivity.m_editText.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enterキーの処理

					if((event.getAction() == KeyEvent.ACTION_DOWN) &&
							(keyCode == KeyEvent.KEYCODE_ENTER)) {

						//Enterキーで実行される処理を記述
						dismiss();
						m_Callback.OnDialogSucceeded(GetRequestCode(), DialogInterface.BUTTON_POSITIVE, getArguments().getBundle("Params"));

						// 押下になったことにする
						return true;
					}

					return false;
				}
			});

			// With MaxLength 0 or less, neither the emoji filter nor the length cap is applied;
			// setFilters replaces the field's existing filters.
			if(MaxLength > 0) {
				InputFilter[] filters = new InputFilter[]{
						new CEmojiFilter(),
						new InputFilter.LengthFilter(MaxLength)
				};
				spActivity.ms_spActivity.m_editText.setFilters(filters);
			}
			if(!TextUtils.isEmpty(strEditTextMess))
				spActivity.ms_spActivity.m_editText.setText(strEditTextMess);

			dialogBuilder.setView(spActivity.ms_spActivity.m_editText);
		}

		return dialogBuilder.create();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		// Anchors the dialog at the bottom across the full width; this is done in onStart, once
		// the dialog and its window exist.
		params.gravity = Gravity.BOTTOM ;
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		getDialog().getWindow().setAttributes(params);
		getDialog().setCanceledOnTouchOutside(true);
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// A cancel reports twice: first OnDialogCancelled, then OnDialogSucceeded with
		// BUTTON_NEGATIVE, so a handler of the second sees a cancel as a negative press.
		m_Callback.OnDialogCancelled(GetRequestCode(), getArguments().getBundle("Params"));
		m_Callback.OnDialogSucceeded(GetRequestCode(), DialogInterface.BUTTON_NEGATIVE, getArguments().getBundle("Params"));
	}
}
