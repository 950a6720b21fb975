package com.melmerel.clockinfo;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Starts the app as the launcher would, with Robolectric as the device: not a test, run it with
 * mvn test -Dtest=Launch. Pictures of the screen and of a placed widget go to target/launch/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		final File dir = new File("target/launch");
		// Its result is ignored, so an existing folder is fine.
		dir.mkdirs();

		final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		final ActivityController<MainActivity> controller =
				Robolectric.buildActivity(MainActivity.class, launcher).setup();
		final MainActivity activity = controller.get();
		// Let the tick thread run while the main looper handles its messages.
		for (int i = 0; i < 60; i++) {
			// Sixty passes of 50 ms give the tick thread about three seconds.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		final View screen = activity.getWindow().getDecorView();
		// After setup the decor view has its laid-out size, so the picture matches the screen.
		final Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		save(picture, new File(dir, "main.png"));
		System.out.println("Time shown: " + ((TextView) activity.findViewById(R.id.view_time)).getText());
		// Runs the activity through stop and destroy before the widget part.
		controller.pause().stop().destroy();

		// Place one widget with its default settings, and run the update the alarm starts.
		final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
		// Placed without saved settings, so loadSettings gives the defaults: standard time on a
		// white band.
		final int widgetId = widgets.createWidget(ClockInfoWidgetProvider.class, R.layout.widget);
		// Started directly rather than through the alarm.
		Robolectric.buildService(ClockInfoWidgetProvider.UpdateService.class).create().startCommand(0, 1);
		final ImageView widgetImage = widgets.getViewFor(widgetId).findViewById(R.id.WidgetImageView);
		save(((BitmapDrawable) widgetImage.getDrawable()).getBitmap(), new File(dir, "widget.png"));
		System.out.println("Pictures saved in " + dir.getAbsolutePath());
	}

	private static void save(Bitmap bitmap, File file) throws IOException {
		// The file is closed even when compress throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
