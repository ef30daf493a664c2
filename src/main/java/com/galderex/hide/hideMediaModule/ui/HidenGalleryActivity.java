/*
 * Declares an activity whose creation does only what BaseActivity's onCreate does, with no layout
 * of its own.
 */
package com.galderex.hide.hideMediaModule.ui;

import android.os.Bundle;

import com.galderex.hide.activities.BaseActivity;

public class HidenGalleryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
