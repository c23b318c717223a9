/*
 * Screen that lets the user ask for the validation code by phone call. On creation it loads the
 * user and device fields from the launching intent. Its single button then sends a resend request
 * with the CALL method through the inherited sendRegistrationRequest, so the CheatMode, network
 * and wait-dialog steps there apply.
 */
package com.tortanor.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;
import com.teltelin.comm.registration.ValidationCodeMethod;

public class CallMeRegistrationActivity extends
        BaseUserRegistrationDialogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.callMeRegistration);

        handleIntent(getIntent());

        Button btn = (Button) findViewById(ViewIds.callMeButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallMeClick();
            }
        });

    }

    /**
     * Copies the extras only when the phone-number extra is present; otherwise the inherited
     * fields keep their current values. A missing CREATE_DATE reads as 0.
     */
    private void handleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().getString("USER_PHONE_NMBER") != null) {
            mUserId = intent.getExtras().getString("USER_ID");
            mUserPhoneNumber = intent.getExtras().getString("USER_PHONE_NMBER");
            mCountryPrefixCode = intent.getExtras().getString("COUNTRY_CODE");
            mCountryTwoLetersCode = intent.getExtras().getString(
                    "COUNTRY_TWO_LETTER_CODE");
            mDeviceId = intent.getExtras().getString("DEVICE_ID");
            mDeviceName = intent.getExtras().getString("DEVICE_NAME");
            mCreateDate = intent.getExtras().getLong("CREATE_DATE");
        }
    }

    protected void onCallMeClick() {
        sendRegistrationRequest(ValidationCodeMethod.CALL, false);
    }
}
