/*
 * Shows an error passed in by intent: the four string extras are copied unchanged into four text
 * views. A missing extra gives null, which leaves its view without text, so the report views stay
 * empty when no report was sent.
 */
package com.BraleMex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.CRFree.R;

/**
 * Opened from the error notification: shows the message, the comment and, when the notification
 * carried one, the report text and where the report is.
 */
public class ErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_activity);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.er_tvMessage)).setText(intent.getStringExtra("EXT_MESSAGE"));
        ((TextView) findViewById(R.id.er_tvComment)).setText(intent.getStringExtra("EXT_COMMENT"));
        ((TextView) findViewById(R.id.er_tvReport)).setText(intent.getStringExtra("EXT_TEXT_REPORT"));
        ((TextView) findViewById(R.id.er_tvPathReport)).setText(intent.getStringExtra("EXT_PATH_REPORT"));
    }
}
