/*
 * Reads a "phone_number" extra from the launching intent and, when it is present, places a regular
 * phone call for it through CallUtils before normal activity creation continues.
 */
package com.tortanor.ui;

import android.app.Activity;
import android.os.Bundle;

public class GSMCallActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    String dialed_number = null;
    if (getIntent() != null) {
      dialed_number = getIntent().getStringExtra("phone_number");
    }
    if (dialed_number != null) {
      com.teltelin.util.CallUtils.placeGsmCall(dialed_number, this);
    }
    super.onCreate(savedInstanceState);
  }
}
