/*
 * Shows one message in a window sized to the display, closing when its root layout is tapped. The
 * text comes from the "translucent_activity_msg" extra, but an int extra "value" equal to 1
 * overrides it with the disable/enable string resource.
 */
package com.galderex.hide.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galderex.hide.R;

public class TranslucentActivity extends Activity {

    private RelativeLayout relLay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.translucent_activity);
        super.onCreate(savedInstanceState);

        // The window is the full display width and 100 pixels shorter than the display height.
        getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight() - 100);
        relLay = findViewById(R.id.translayRel);
        TextView txt;
        txt = findViewById(R.id.text_trans);

        String msg = getIntent().getStringExtra("translucent_activity_msg");
        if (msg != null) {
            txt.setText(msg);
        }
        relLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Checked after the message extra, so this text wins when both are supplied.
        if (getIntent().getIntExtra("value", 0) == 1) {
            txt.setText(getResources().getString(R.string.disable_enable_));
        }

    }
}
