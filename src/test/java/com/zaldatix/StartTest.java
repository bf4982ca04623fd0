/*
 * Checks the two ways the app can open: with nothing stored MainActivity shows the sign-up form,
 * and with is_logged_in stored as true a second MainActivity starts Dashboard and finishes itself.
 */
package com.zaldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zaldatix.activties.Dashboard;
import com.zaldatix.activties.MainActivity;
import com.zaldatix.utilities.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

public class StartTest extends AppTest {

    @Test
    public void startShowsSignUpAndStoredLoginOpensDashboardWithFourTabs() {
        MainActivity main = start();
        assertNotNull(main.findViewById(R.id.register));

        Utilities.saveValueToSharedPreference("is_logged_in", true, main);
        MainActivity again = start();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
        // Dashboard is built from the intent MainActivity sent, and must offer tabs tagged home,
        // earning, indicate and withdraw; getSpecByTag gives null for a missing tag, failing the
        // check with that tag's name.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, next).setup().get();
        ShadowTabHost tabs = Shadow.extract(dashboard.findViewById(R.id.tabhost));
        for (String tab : new String[] {"home", "earning", "indicate", "withdraw"}) {
            assertNotNull(tab, tabs.getSpecByTag(tab));
        }
    }
}
