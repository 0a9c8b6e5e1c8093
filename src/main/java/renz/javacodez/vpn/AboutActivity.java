/*
 * Shows the About screen: a toolbar with an up arrow, the app version from VPNUtil, and a status
 * bar tinted with the primary dark colour on API 21 and later. The up arrow brings the running
 * Main activity to the front and closes this screen.
 */
package renz.javacodez.vpn;

import adrt.ADRTLogCatReader;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import nxt.lvl.vpn.R;

import renz.javacodez.vpn.util.VPNUtil;

public class AboutActivity extends MainBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

	ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_app);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("About");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setSystemBarColor();
        
        TextView app_version = findViewById(R.id.app_version);
        app_version.setText(VPNUtil.getAppVersion(this));
    }
    
    /**
     * Only runs on Lollipop and later, because setStatusBarColor does not exist before API 21. The
     * translucent flag is cleared first because a translucent status bar would not show the
     * colour.
     */
    public void setSystemBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
       switch(item.getItemId()) {
           case android.R.id.home:
               {
                       // REORDER_TO_FRONT reuses a running Main instead of stacking a new one, and
                       // finish removes this screen. The call then still falls through to the
                       // superclass handler.
                       Intent intentmain = new Intent(AboutActivity.this, Main.class);
	                    intentmain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	                    startActivity(intentmain);
		                finish();
                }
       }
       return super.onOptionsItemSelected(item);
    }
}
