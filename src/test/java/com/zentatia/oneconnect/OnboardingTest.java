package com.zentatia.oneconnect;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

public class OnboardingTest extends AppTestBase {

    @Test
    public void unknownDeviceGetsTheMobileStep() {
        final Activity activity = Robolectric.setupActivity(LoginActivity.class);
        waitFor("mobile step", new Callable<Boolean>() {
            public Boolean call() {
                return shown(activity.findViewById(R.id.edtMobile));
            }
        });
        assertTrue(activity.findViewById(R.id.edtMobile) instanceof EditText);
    }
}
