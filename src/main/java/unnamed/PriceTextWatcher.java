/*
 * Watches a number field of the alert form: getValue reads the typed number in the device's number
 * format (0 while the field is empty or holds no number), and the change listener hears of each
 * edit once it is made.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class PriceTextWatcher implements TextWatcher {

    private final EditText editText;
    private Runnable listener;

    public PriceTextWatcher(EditText editText) {
        this.editText = editText;
    }

    public void setOnChangeListener(Runnable listener) {
        this.listener = listener;
    }

    public double getValue() {
        String text = editText.getText().toString().trim();
        if (text.isEmpty()) {
            return 0;
        }
        try {
            return NumberFormat.getInstance(Locale.getDefault()).parse(text).doubleValue();
        } catch (ParseException e) {
            return 0;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null) {
            listener.run();
        }
    }
}
