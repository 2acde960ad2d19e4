package com.zentatia.oneconnect;

import android.app.Activity;
import android.widget.EditText;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    @Test
    public void linkedDeviceWithANodeOpensTheMainScreen() throws Exception {
        signIn("9876543210", "2", "Kothrud");
        Robolectric.setupActivity(LoginActivity.class);
        waitFor("main screen", new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
            }
        });
    }
}
