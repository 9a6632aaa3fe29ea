package com.galvavex.assistant;

import android.app.Activity;

import com.galvavex.assistant.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LoginTest extends StandInTest {

    @Test
    public void loginOpensMainWithTheUserAndFirstDatabase() throws Exception {
        Activity main = login();

        assertEquals(MainActivity.class, main.getClass());
        assertEquals("db_lung", GalvaVexApp.getInstance().getDbName());
        assertNotNull(GalvaVexApp.getInstance().getToken());
    }
}
