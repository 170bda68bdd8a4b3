/*
 * Reacts to an input field gaining or losing focus by recolouring an optional underline view and
 * showing or hiding a clear control. On gain, the line takes one colour and the clear control
 * appears only if the field has text. On loss, the clear control hides, and the line colour
 * depends on whether the trimmed text is empty.
 */
package learn.com.gaosi.listener;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import learn.com.gaosi.R;

public class MyOnFocusChangeListener implements View.OnFocusChangeListener {

    private Context context;
    private EditText editText;
    private View line;
    private View clear_password;

    public MyOnFocusChangeListener(EditText editText, View line, View clear_password) {
        // Context comes from the EditText, so editText must be non-null; line may be null, but
        // clear_password is used in every branch and must be non-null.
        context = editText.getContext();
        this.editText = editText;
        this.line = line;
        this.clear_password = clear_password;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (line != null) {
                line.setBackgroundColor(context.getResources().getColor(R.color.line7));
            }
            // Uses the untrimmed length, so a field holding only spaces still shows the clear
            // control.
            boolean isVisible = editText.getText().toString().length() > 0;
            if (isVisible) {
                clear_password.setVisibility(View.VISIBLE);
            } else {
                clear_password.setVisibility(View.INVISIBLE);
            }
        } else {
            clear_password.setVisibility(View.INVISIBLE);
            // Trims before testing, so on focus loss a field of only spaces counts as empty and
            // gets the line3 colour.
            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                if (line != null) {
                    line.setBackgroundColor(context.getResources().getColor(R.color.line3));
                }
            } else {
                if (line != null) {
                    line.setBackgroundColor(context.getResources().getColor(R.color.line7));
                }
            }
        }
    }

}
