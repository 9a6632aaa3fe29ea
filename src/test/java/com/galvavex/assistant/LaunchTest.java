/*
 * Starts the app cold under Robolectric, without StandInTest's login. It checks that the launcher
 * lands on LoginActivity with its click handlers bound, by seeing the clear icon empty the name
 * field.
 */
package com.galvavex.assistant;

import android.app.Activity;
import android.widget.EditText;

import com.galvavex.assistant.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherWithoutSavedLoginShowsLoginScreenWithItsViewsBound() throws Exception {
        Activity shown = AppLauncher.launch();

        assertEquals(LoginActivity.class, shown.getClass());
        EditText name = shown.findViewById(R.id.et_name);
        name.setText("13800000001");
        // The field is only emptied if the view binding ran; an unbound click would leave the
        // number in place.
        shown.findViewById(R.id.iv_delete_name).performClick();
        assertEquals("", name.getText().toString());
    }
}
