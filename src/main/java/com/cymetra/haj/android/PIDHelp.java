/*
 * The typed national number has its Persian digits turned into ASCII and is encrypted with the
 * app's AES key and IV. It is then looked up in theme.so off the main thread. A match is stored as
 * the signed user and the activity returns RESULT_OK. No match only shows a toast and leaves the
 * screen open.
 */
package com.cymetra.haj.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cymetra.haj.android.crypto.AES;
import com.cymetra.haj.android.database.PersonInfo;
import com.cymetra.haj.android.database.SchemaHelper;
import com.cymetra.haj.android.util.Constants;

/**
 * Login of the older flow by national (personal) number: a person of theme.so becomes the signed
 * user, and the screen answers its caller with status true.
 */
public class PIDHelp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pid_help);
        final EditText national = findViewById(R.id.edittext_nationalNumber);
        findViewById(R.id.button_login).setOnClickListener(v ->
                new SignIn().execute(Utils.persianDigitToEnglishConverter(national.getText().toString().trim())));
    }

    private class SignIn extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            SchemaHelper db = new SchemaHelper(getApplicationContext());
            // The number is matched in encrypted form, so its digits must be converted first;
            // otherwise the ciphertext would differ and no row would match.
            PersonInfo person = db.getPerson(AES.encrypt(Constants.AES_KEY, Constants.AES_IV, params[0]));
            if (person == null) return false;
            db.insertSignedUser(db.personInfoToSignedUser(person, null));
            return true;
        }

        @Override
        protected void onPostExecute(Boolean found) {
            // Only a match closes the screen; the caller receives status true through the result
            // intent.
            if (found) {
                setResult(RESULT_OK, new Intent().putExtra("status", true));
                finish();
            } else {
                Toast.makeText(PIDHelp.this, "زائری پیدا نشد", Toast.LENGTH_LONG).show();
            }
        }
    }
}
