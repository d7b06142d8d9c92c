/*
 * Starts the app's launcher activity under Robolectric and renders its window to a PNG file.
 * launcherIntent asks the package manager for the MAIN/LAUNCHER activity of the app's own package.
 * launch builds and sets up that activity directly. start instead hands the same intent to AppHost
 * and screenshots whatever activity comes back.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app on its host, Robolectric, with what a played track needs (AppHost): launches the
 * activity that the manifest gives the launcher, as Android does, and writes a screenshot of its
 * window to target/screenshot.png. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Resolution depends on the manifest declaring a launcher activity in this package; if none
     * resolves, info is null and the dereference throws. The class name is then set so the intent
     * carries an explicit component.
     */
    static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(context, info.activityInfo.name);
    }

    static Activity launch() throws ClassNotFoundException {
        Intent intent = launcherIntent();
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void screenshot(Activity activity, String file) throws Exception {
        View window = activity.getWindow().getDecorView();
        // The decor view gets an exact 480 by 800 measure and layout before drawing, since without
        // that pass it would draw at zero size; the bitmap has the same size so nothing is
        // clipped.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        screenshot(new AppHost().start(launcherIntent()).get(), "target/screenshot.png");
    }
}
