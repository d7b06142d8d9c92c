/*
 * Screen tests for Audio154551: setting an alarm sound is refused once external storage is
 * removed, and the shared cache-state check runs for this screen.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Audio154551Test extends ScreenTestBase {
    public Audio154551Test() {
        super(Audio154551.class, 2, "Casbah placeholder 1", "Casbah placeholder 2");
    }

    @Test
    public void withoutExternalStorageNoSoundIsSet() throws Exception {
        ScreenDriver d = open();
        // Storage is removed only after open(), so the screen loads normally and the check happens
        // when the context action runs; group 3 is the alarm choice named in the toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        d.context(0, 3);
        assertEquals(d.string(R.string.unable_to_set_no_external_storage, d.string(R.string.alarm_sound)), d.toast());
    }

    @Test
    public void theCacheStateFollowsThePlayerWhenTheScreenComesBack() throws Exception {
        assertTheCacheStateFollowsThePlayerWhenTheScreenComesBack();
    }
}
