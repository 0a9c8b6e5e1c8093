/*
 * Collects a username and password, checks that neither is empty, and stores them with the Keep
 * Login choice through the shared ConfigUtil instance before returning to Main. On start, saved
 * values are put back into the fields only when Keep Login was left on.
 */
package renz.javacodez.vpn;

import adrt.ADRTLogCatReader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import nxt.lvl.vpn.R;

import renz.javacodez.vpn.util.ConfigUtil;

public class LoginActivity extends MainBase implements View.OnClickListener {

    private EditText mUsername,mPassword;

    private Button mLoginBt;

    private CheckBox mKeepLogin;

    private ConfigUtil config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

	ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        mUsername = findViewById(R.id.username);

        mPassword = findViewById(R.id.password);

        mLoginBt = findViewById(R.id.login);

	mKeepLogin = findViewById(R.id.keep_login);

        config = ConfigUtil.getInstance(this);
	
	mKeepLogin.setChecked(config.getKeepLogin());
	
	if(config.getKeepLogin()){
	    mUsername.setText(config.getUsername());
	    mPassword.setText(config.getPassword());
	}

        mLoginBt.setOnClickListener(this);

    }

    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.login:
                doLogin(); 
        }
    }

    private void doLogin() {
        String username = mUsername.getText().toString();
        String password = mPassword.getText().toString();

        // The username is checked before the password, so when both are empty only the username
        // field shows an error.
        if(username.isEmpty()){
            mUsername.setError("Username is empty");
        } else if(password.isEmpty()) {
            mPassword.setError("Password is empty");
        } else {
            // Credentials are stored even when Keep Login is off, because Main.startVPN reads them
            // from config. The flag only decides whether onCreate prefills the fields.
            config.setKeepLogin(mKeepLogin.isChecked());
            config.setUsername(username);
            config.setPassword(password);
            
            Intent intentmain = new Intent(LoginActivity.this, Main.class);
	        intentmain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        startActivity(intentmain);
	        finish();
        }
    }
}
