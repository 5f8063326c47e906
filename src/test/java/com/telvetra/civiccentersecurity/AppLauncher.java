package com.telvetra.civiccentersecurity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher would, against the stand-in server, prints what Home shows and
 * writes a screenshot of it to target/home.png. Not a test: run it with -Dtest=AppLauncher.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppHarness {

    @Test
    public void launch() throws Exception {
        startApp();
        System.out.println("Server: " + server.getAddress());
        System.out.println("Emergency: " + text(R.id.emergency_alert));
        System.out.println("Status: " + text(R.id.operating_status));
        System.out.println("Message of the day: " + text(R.id.message_of_the_day));
        System.out.println("Last message: " + text(R.id.message_title) + " - " + text(R.id.message_text)
                + " (" + text(R.id.message_time_stamp) + ")");

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
