/*
 * Robolectric tests of the rootbooter screen. Starting the activity copies the toolbox asset into
 * the files dir and marks it executable. It also opens a root shell on another thread, stored in
 * the static Command. Each button sends its reboot mode through that shell. If root is refused, a
 * "Restart App" dialog appears instead. Tests poll until the background work is done.
 */
package com.jalnetec.quickmanager.rebootrecovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RootBooterTest {

	// The app runs its toolbox by the phone's path of its files dir: that path leads to Robolectric's
	@Before
	public void linkFilesDir() throws IOException {
		Path link = Paths.get("/data/data/com.jalnetec.quickmanager.rebootrecovery/files");
		Files.createDirectories(link.getParent());
		// createSymbolicLink fails if the path exists, so a link left by an earlier test is
		// removed first.
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, RuntimeEnvironment.getApplication().getFilesDir().toPath());
		// Command is static and outlives a test; clearing it makes the wait below see only this
		// test's shell.
		rootbooter.Command = null;
	}

	// The shell starts on its own thread: wait until it has run pwd and the chmod
	private static void awaitShellStarted() throws InterruptedException {
		// Gives up silently after 200 waits of 50 ms, about 10 seconds, leaving later assertions
		// to fail.
		for (int i = 0; i < 200 && (rootbooter.Command == null || rootbooter.Command.getOutputLog().size() < 2); i++)
			Thread.sleep(50);
	}

	@Test
	public void startCopiesToolboxAndOpensRootShell() throws Exception {
		rootbooter activity = Robolectric.buildActivity(rootbooter.class).setup().get();
		awaitShellStarted();

		assertNotNull(activity.findViewById(R.id.buttonNormalReboot));
		assertNotNull(activity.findViewById(R.id.buttonRecoveryReboot));
		assertNotNull(activity.findViewById(R.id.buttonBootloaderReboot));
		Path toolbox = activity.getFilesDir().toPath().resolve("toolbox");
		// The copy must match the asset byte for byte.
		assertArrayEquals(activity.getAssets().open("toolbox").readAllBytes(), Files.readAllBytes(toolbox));
		assertTrue(rootbooter.Command.getIsInitialised());
		assertTrue(rootbooter.Command.IsRootMode());
		// rwxr-xr-x is what the shell's chmod is expected to leave on the copied toolbox.
		assertEquals(PosixFilePermissions.fromString("rwxr-xr-x"), Files.getPosixFilePermissions(toolbox));
	}

	@Test
	public void eachButtonRebootsIntoItsMode() throws Exception {
		rootbooter activity = Robolectric.buildActivity(rootbooter.class).setup().get();
		awaitShellStarted();

		assertReboots(activity, R.id.buttonNormalReboot, "normal");
		assertReboots(activity, R.id.buttonRecoveryReboot, "recovery");
		assertReboots(activity, R.id.buttonBootloaderReboot, "bootloader");
	}

	private static void assertReboots(rootbooter activity, int buttonId, String mode) {
		activity.findViewById(buttonId).performClick();
		// Running queued main-looper work lets the click's command reach the shell before the log
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<String> outputs = rootbooter.Command.getOutputLog();
		// The toolbox here only prints the mode it would reboot into, and that message must be the
		// newest log entry.
		assertTrue(outputs.get(outputs.size() - 1).contains("toolbox: would reboot into " + mode + " mode"));
	}

	@Test
	public void refusedRootShowsRestartDialog() throws Exception {
		// This marker file is what the test relies on to make root be refused.
		Path refuse = Paths.get("/system/su-refuse");
		Files.createFile(refuse);
		try {
			Robolectric.buildActivity(rootbooter.class).setup();
			assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the screen is not held up while root is awaited
			// The dialog comes from the background thread, so each wait also runs the main looper;
			// the cap is about 10 seconds.
			for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			// Deleting in finally keeps root available to the other tests even if this one fails.
			Files.delete(refuse);
		}

		assertFalse(rootbooter.Command.getIsInitialised());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Restart App", shadowOf(dialog).getTitle());
	}
}
