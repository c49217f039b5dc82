/*
 * Checks the launch screen's two routes under Robolectric. With no stored session, it stays open
 * and its two buttons start the login and registration screens. With a session saved through
 * SessionStore, it starts the main screen and finishes itself during setup.
 */
package com.eltedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class HelloActivityTest {

    @Test
    public void withoutSessionShowsLoginAndRegistration() {
        HelloActivity activity = Robolectric.buildActivity(HelloActivity.class).setup().get();

        assertFalse(activity.isFinishing());
        // Nothing is started on creation, so each started intent read afterwards comes from a
        // button click.
        assertNull(shadowOf(activity).getNextStartedActivity());
        button(activity, "Войти").performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        button(activity, "Зарегистрироваться").performClick();
        assertEquals(RegActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Finds views by their visible text across the whole window. Matching is by contained text and
     * ignores case. The test fails unless exactly one view matches and that view is shown, so a
     * label that also appears inside another label breaks the test instead of clicking the wrong
     * view.
     */
    static View button(android.app.Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(found.get(0).isShown());
        return found.get(0);
    }

    @Test
    public void storedSessionOpensMainScreenAndFinishes() {
        // The session is saved before the activity is built because the redirect is expected to
        // have happened by the end of setup().
        SessionStore.saveSession(RuntimeEnvironment.getApplication(), "anna", "secret", "OWNER");

        HelloActivity activity = Robolectric.buildActivity(HelloActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
