package com.torbeno.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A text field that can keep the soft keyboard away, for input that comes from the scanner or
 * the on-screen keys. The keyboard is kept away until told otherwise.
 */
public class LikEditText extends EditText {

	private boolean hideSoftKeyBoard;

	public LikEditText(Context context) {
		super(context);
		setHideSoftKeyBoard(true);
	}

	public LikEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHideSoftKeyBoard(true);
	}

	public LikEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHideSoftKeyBoard(true);
	}

	public boolean isHideSoftKeyBoard() {
		return hideSoftKeyBoard;
	}

	public void setHideSoftKeyBoard(boolean hide) {
		hideSoftKeyBoard = hide;
		setShowSoftInputOnFocus(!hide);
		if (hide) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}
}
