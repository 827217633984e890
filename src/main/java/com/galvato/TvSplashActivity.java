/*
 * Shows the TV splash layout, then starts TvMidiListActivity at once and finishes, so the splash
 * is not kept in the back stack.
 */
package com.galvato;

import android.content.Intent;
import android.os.Bundle;

public class TvSplashActivity extends androidx.appcompat.app.AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_splash);

        startActivity(new Intent(this, TvMidiListActivity.class));
        this.finish();
    }
}
