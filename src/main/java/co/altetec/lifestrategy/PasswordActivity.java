package co.altetec.lifestrategy;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import co.altetec.lifestrategy.helpers.ThemeHelper;

import java.util.Calendar;

/**
 * Lock screen shown by the other screens while password protection is on. The right password
 * renews last_access and closes it; nothing else gets past it, not even Back.
 */
public class PasswordActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //This is where you set the Theme Property
        ThemeHelper.applyTheme(this);

        // The theme is applied before super.onCreate and setContentView, because only views
        // inflated after it take it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);

        passwordText = (EditText) findViewById(R.id.password_text);
        Button okButton = (Button) findViewById(R.id.password_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPassword();
            }
        });
    }

    /**
     * Compares the typed password with the one stored from the settings ("password").
     */
    public void checkPassword() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty entry is refused even when the stored value is empty too, so a blank field
        // never unlocks the screen.
        String password = settings.getString("password", "");
        String typedPassword = passwordText.getText().toString();

        if (!typedPassword.isEmpty() && typedPassword.equals(password)) {
            // The callers ignore the result and check last_access on resume, so it is renewed
            // here, or they would show this screen again at once.
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("last_access", Calendar.getInstance().getTimeInMillis());
            editor.commit();

            // Closing the screen returns to the screen that opened it, which now finds a fresh
            // last_access.
            finish();
        } else {
            Toast.makeText(this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
        }
    }

    // Back leaves the app in the background with this screen still on top.
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
