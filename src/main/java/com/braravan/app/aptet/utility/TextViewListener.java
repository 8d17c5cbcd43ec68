package com.braravan.app.aptet.utility;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that hands over texts instead of offsets: the whole text before the change, the
 * part that came in, the whole text after it, and the part that it replaced.
 */
public abstract class TextViewListener implements TextWatcher {
    private String previous;
    private String existing;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previous = s.toString();
        existing = previous.substring(start, start + count);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onTextChanged(previous, s.subSequence(start, start + count).toString(), s.toString(), existing);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    protected abstract void onTextChanged(String previous, String changed, String current, String existing);
}
