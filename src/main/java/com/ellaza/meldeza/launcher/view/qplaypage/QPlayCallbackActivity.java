/*
 * Handles an incoming link: if its query parameter qmlogin equals "1" (ignoring case), it sets
 * Configs.LOADSUCESS to 1. It then opens MainActivity and finishes itself. The same steps run in
 * both onCreate and onResume, and the flag is set here but never cleared.
 */
package com.ellaza.meldeza.launcher.view.qplaypage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;

public class QPlayCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSchemeInfos();
        Intent intent= new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSchemeInfos();
        Intent intent= new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void getSchemeInfos() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            String schemeUris=uri.getQueryParameter("qmlogin");
            // The constant is on the left so that a missing parameter, which gives null, simply
            // fails the check.
            if ("1".equalsIgnoreCase(schemeUris)) {
                Configs.LOADSUCESS= 1;
            }
        }
    }
}
