/*
 * A single screen test for Audio154602: setting a ringtone is refused when external storage is
 * unmounted.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Audio154602Test extends ScreenTestBase {
    public Audio154602Test() {
        super(Audio154602.class, 2, "El Biar placeholder 1", "El Biar placeholder 2");
    }

    @Test
    public void withoutExternalStorageNoRingtoneIsSet() throws Exception {
        ScreenDriver d = open();
        // MEDIA_UNMOUNTED is another state without storage besides MEDIA_REMOVED; group 1 on row 1
        // asks for the ringtone that the refusal names.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        d.context(1, 1);
        assertEquals(d.string(R.string.unable_to_set_no_external_storage, d.string(R.string.ringtone)), d.toast());
    }
}
