package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test suite): launches MainApp of the flavour given by
 * -Dflavour as the launcher does, makes the clicks a user makes up to the main menu (English, login
 * as admin, Simplified start data, OK on messages), prints the texts on the screen and saves a PNG.
 * A sync flavour logs in to an Account device started in a second JVM (DevicesTest's server).
 */
@RunWith(FlavourRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

	@Test
	public void show() throws Exception {
		// a sync flavour starts with an Account device serving for it on 127.0.0.1
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		boolean sync = pkg.matches(".*\\.(branch|waiter|menu|orders)");
		if (sync)
			DevicesTest.startServer();
		MainApp app = sync ? DevicesTest.connected(pkg.endsWith("branch") ? "cashier" : pkg.endsWith("orders") ? "Kitchen" : "Waiter") : AppointmentsTest.start();
		View screen = app.getWindow().getDecorView();
		System.out.println("Screen of " + app.getPackageName() + ": " + AppRun.texts(screen));
		if (AppRun.hasDialog())
			System.out.println("Dialog: " + AppRun.texts(AppRun.dialog().getWindow().getDecorView()));

		Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bmp));
		File file = new File("target/screen-" + app.getPackageName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + file.getAbsolutePath());
		if (sync)
			DevicesTest.stopServer();
	}
}
