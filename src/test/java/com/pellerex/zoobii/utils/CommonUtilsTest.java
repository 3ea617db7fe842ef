/*
 * Checks the defaults CommonUtils.getPreference returns for unset keys and that isAdmin follows
 * the boolean manager preference.
 */
package com.pellerex.zoobii.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void unsetPreferencesReadAsFalseAndEmpty() {
        // With nothing stored, the Boolean key reads as FALSE and the String key as an empty
        // string.
        assertEquals(Boolean.FALSE, CommonUtils.getPreference("autologin", Boolean.class));
        assertEquals("", CommonUtils.getPreference("last_user", String.class));
        assertFalse(CommonUtils.isAdmin());
    }

    @Test
    public void managerPreferenceMakesAdmin() {
        CommonUtils.setPreferences("manager", true);
        assertTrue(CommonUtils.isAdmin());
        // A string preference round-trips unchanged; turning manager off afterwards shows admin
        // follows that key alone.
        CommonUtils.setPreferences("family_id", 7 + "");
        assertEquals("7", CommonUtils.getPreference("family_id", String.class));
        CommonUtils.setPreferences("manager", false);
        assertFalse(CommonUtils.isAdmin());
    }
}
