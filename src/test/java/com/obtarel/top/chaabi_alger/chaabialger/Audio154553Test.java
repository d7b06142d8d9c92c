/*
 * Screen tests for Audio154553: with no telephony the ringtone action is not offered, and the
 * shared cache-state check runs for this screen.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Audio154553Test extends ScreenTestBase {
    public Audio154553Test() {
        super(Audio154553.class, 2, "Bab El Oued placeholder 1", "Bab El Oued placeholder 2");
    }

    @Test
    public void withoutAPhoneNoRingtoneIsOffered() throws Exception {
        ScreenDriver d = open();
        // The phone type is set to none after the screen opens, so the check happens when the
        // context menu is built; context(0, 1) must then report the ringtone group as not offered.
        shadowOf((TelephonyManager) d.screen.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(d.context(0, 1));
    }

    @Test
    public void theCacheStateFollowsThePlayerWhenTheScreenComesBack() throws Exception {
        assertTheCacheStateFollowsThePlayerWhenTheScreenComesBack();
    }
}
