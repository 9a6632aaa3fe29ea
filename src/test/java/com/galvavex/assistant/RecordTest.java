package com.galvavex.assistant;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galvavex.assistant.activity.cases.ViewCaseActivity;
import com.galvavex.assistant.activity.cases.ViewCaseActivityNew;
import com.galvavex.assistant.utils.ScreenUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecordTest extends StandInTest {

    /** Opens a case as the case lists do: extra patient_id, the screen chosen by ScreenUtils. */
    private Activity openCase(String pid) throws Exception {
        Class<?> screen = ScreenUtils.useNewCaseView() ? ViewCaseActivityNew.class : ViewCaseActivity.class;
        return AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("patient_id", pid));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void viewCaseShowsHeaderAndForms() throws Exception {
        login();
        Activity view = openCase("1");

        assertEquals(ViewCaseActivity.class, view.getClass());
        assertEquals("王建国", text(view, R.id.tv_name));
        assertEquals("63岁", text(view, R.id.age));
        assertEquals("腺癌", text(view, R.id.tv_case));
        assertEquals("IIIA", text(view, R.id.tv_num));
        assertEquals("林医生", text(view, R.id.name_doctor));
        assertTrue(view.findViewById(R.id.tv_collect).isSelected());
    }
}
