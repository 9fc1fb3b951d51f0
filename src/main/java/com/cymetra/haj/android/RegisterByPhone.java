/*
 * Both buttons post to the same ab1/register endpoint with the phone number. The send button
 * leaves the code empty to ask for an SMS, and the submit button sends the typed code. A response
 * status of 0 is success; any other value, including a missing one, shows the server's message.
 * After a verified code, the phone, token and lastCodeReceived are saved to the "user"
 * preferences, the next screen opens and this activity finishes.
 */
package com.cymetra.haj.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cymetra.haj.android.activities.Activity_signup;
import com.cymetra.haj.android.activities.MainActivity;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registration of the older flow: the phone number gets a code by SMS; the code gives the user's
 * token. A new user goes on to sign-up (lastCodeReceived 2), a known one to the main screen (3).
 */
public class RegisterByPhone extends AppCompatActivity implements View.OnClickListener {
    EditText vPhone, vCode;
    /**
     * The "user" preferences, the same file the other screens read login data from.
     */
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_by_phone);
        sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        vPhone = findViewById(R.id.edittext_phoneNumber);
        vCode = findViewById(R.id.edittext_code);
        findViewById(R.id.button_send).setOnClickListener(this);
        findViewById(R.id.button_submit).setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so the Calligraphy default font applies to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        String phone = Utils.persianDigitToEnglishConverter(vPhone.getText().toString().trim());
        // An empty phone stops both actions; an empty code stops only the submit action.
        if (phone.isEmpty()) return;
        String code = vCode.getText().toString().trim();
        // Decided before the request, so the response listener knows which step it is answering.
        boolean sendCode = v.getId() == R.id.button_send;
        if (!sendCode && code.isEmpty()) return;
        AndroidNetworking.post(Constants.getRootUrl(this, "ab1/register"))
                .addBodyParameter("phone", phone)
                .addBodyParameter("code", sendCode ? "" : Utils.persianDigitToEnglishConverter(code))
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optInt("status", -1) != 0) {
                            Toast.makeText(RegisterByPhone.this, response.optString("message"), Toast.LENGTH_LONG).show();
                        } else if (sendCode) {
                            Toast.makeText(RegisterByPhone.this, response.optString("message"), Toast.LENGTH_LONG).show();
                            vCode.requestFocus();
                        } else {
                            // E.g. registered true gives 3 and opens MainActivity; false or a
                            // missing field gives 2 and opens Activity_signup.
                            int received = response.optBoolean("registered") ? 3 : 2;
                            sp.edit().putString("phone", phone).putString("token", response.optString("token"))
                                    .putInt("lastCodeReceived", received).apply();
                            startActivity(new Intent(RegisterByPhone.this, received == 2 ? Activity_signup.class : MainActivity.class));
                            finish();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Any network or parsing failure shows the not-connected message, whatever
                        // its real cause.
                        Toast.makeText(RegisterByPhone.this, R.string.notConnectedToInternet, Toast.LENGTH_LONG).show();
                    }
                });
    }
}
