// Stand-in for com.symetor.keyboard.Keyboard, the bank's secure keyboard (vendor AAR, not served). The real
// one draws its own key pad over a bound input and hands out only the typed text enciphered by the bank's
// security library. Here the bound EditText takes the input as usual (its text masked), and getCiphertext
// enciphers it with the same eSafeLib instance.
package com.symetor.keyboard;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import CCB.NETBANK.SAFE.eSafeLib;

public class Keyboard {
	private final Context context;
	private final eSafeLib eSafe;
	private EditText input;

	public Keyboard(Context context, eSafeLib eSafe) {
		this.context = context;
		this.eSafe = eSafe;
	}

	/** Takes the input of this EditText, shown masked. */
	public void bind(EditText editText) {
		input = editText;
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	}

	/** Shuffled (false) or ordered (true) keys: the system keyboard here has one order. */
	public void setNormalArrange(boolean normal) {
	}

	public void setInputLength(int length) {
		if (input != null) input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
	}

	/** Key pad type (1 = digits). */
	public void setKbType(int type) {
		if (input != null && type != 1) input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	/** Hides the key pad. */
	public void close(boolean clearFocus) {
		if (input == null) return;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		if (clearFocus) input.clearFocus();
	}

	/** The typed text enciphered by the security library; "" when nothing was typed. */
	public String getCiphertext() {
		if (input == null || input.getText().length() == 0) return "";
		return eSafe.tranEncrypt(input.getText().toString());
	}
}
