/*
 * Shows the help layout and ends itself when the view with id back is clicked.
 */
package com.jaldano.sdrone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jaldano.sdrone.R;

/**
 * How to fly: the controls of the flight screens explained.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() removes this screen from the back stack, so the screen below it shows
                // again.
                finish();
            }
        });
    }
}
