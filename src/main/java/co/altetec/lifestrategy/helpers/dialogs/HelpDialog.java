/*
 * Shows full-screen help text that the user pages through with a spinner. onCreate reads the
 * starting page from the "page" argument, onCreateView loads the help string array and wires the
 * spinner so each selection swaps the text and scrolls back to the top, and onResume stretches the
 * dialog window over the whole screen.
 */
package co.altetec.lifestrategy.helpers.b;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import co.altetec.lifestrategy.R;

public class HelpDialog extends DialogFragment {
    TextView helpTextView;
    Spinner spinner;
    ScrollView scrollView;
    String[] helpTexts;
    public int selectedPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
        // Falls back to page 0 when there are no arguments or no "page" key.
        selectedPage = getArguments()!=null?getArguments().getInt("page",0):0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_dialog, container, false);
        helpTextView = (TextView) view.findViewById(R.id.help_text);
        // The spinner position indexes this array directly, so the spinner's entries and this
        // array must line up one-to-one, with at least as many help texts as spinner entries.
        helpTexts = getResources().getStringArray(R.array.help_text_array);
        spinner = (Spinner) view.findViewById(R.id.help_spinner);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                helpTextView.setText(helpTexts[position]);
                // The same ScrollView serves every page, so without this reset a newly chosen page
                // would open at the previous page's scroll offset.
                scrollView.scrollTo(0,0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // No setText call is made here; the selection listener fills the text for the starting
        // page.
        spinner.setSelection(selectedPage);
        return view;
    }

    @Override
    public void onResume() {
        // Store access variables for the window
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Set the width and height
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Set the new window attributes
        window.setAttributes(params);
        super.onResume();
    }

}
