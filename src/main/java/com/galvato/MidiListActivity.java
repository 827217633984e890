/*
 * Logs its start, shows the splash layout, launches HomeActivity and finishes at once, so it does
 * not stay on the back stack.
 */
package com.galvato;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class MidiListActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.e("MidiListActivity", "MidiListActivity");
        setContentView(R.layout.tv_splash);

        startActivity(new Intent(this, HomeActivity.class));

        finish();
    }
}
