package com.zentatia.oneconnect;

/**
 * The intro pages of WelcomeScreenActivity, opened from the Settings row "Introduction". Their end
 * only returns to Settings; the first-launch flag stays as it is.
 */
public class IntroductionActivity extends WelcomeScreenActivity {

    @Override
    protected void finishIntro() {
        finish();
    }
}
