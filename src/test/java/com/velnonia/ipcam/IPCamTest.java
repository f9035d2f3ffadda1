/*
 * Exercises the IP-camera viewer under Robolectric with native graphics. The first test saves two
 * cameras through the application, reads them back, and opens the player on the first. It then
 * checks the snapshot file and the activities started by the folder and settings buttons. The
 * second test opens the player through IPCamStartTest.start, presses the record button to begin
 * and end a recording, and checks the timer text and the V- file on external storage. Between each
 * action and the check that depends on it sits an AppRun pump or until call.
 */
package com.velnonia.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.ralnoto.wisdomtree.AppRun;
import com.velnonia.ipcam.data.IPCam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The IP-camera viewer, a program of its own (its application, its player). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MyApplication.class)
public class IPCamTest {

    @Test
    public void cameraListPlaySnapshotAndFiles() throws Exception {
        // the camera list is kept as XML and read back
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        List<IPCam> cams = new ArrayList<>();
        cams.add(new IPCam("宿舍门口", "rtsp://192.168.1.10/live"));
        cams.add(new IPCam("实验室", "rtsp://192.168.1.11/live"));
        app.saveIPCam(cams);
        // A save-then-load round trip, so the checks rely on order being kept: index 1 must be the
        // second camera added.
        List<IPCam> loaded = app.loadIPCam();
        assertEquals(2, loaded.size());
        assertEquals("实验室", loaded.get(1).name);
        assertEquals("rtsp://192.168.1.11/live", loaded.get(1).url);

        // play the first camera
        Intent it = new Intent().putExtra(Util.PLAY_NAME, loaded.get(0).name).putExtra(Util.PLAY_URL, loaded.get(0).url);
        // setup() drives the activity through its lifecycle to a shown state before the pump and
        // the text checks.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, it).setup().get();
        AppRun.pump(2000);
        assertTrue(AppRun.texts(player).toString(), AppRun.texts(player).contains("宿舍门口"));

        // a snapshot goes to /Velnonia/<day>/P-....png
        player.findViewById(R.id.snapshot).performClick();
        AppRun.pump(500);
        List<File> shots = new ArrayList<>();
        File dir = new File(Environment.getExternalStorageDirectory(), Util.saveDir);
        // listFiles returns null when the folder does not exist, so if no snapshot was written the
        // list stays empty and the count check fails with zero.
        File[] days = dir.listFiles();
        if (days != null)
            for (File d : days)
                if (d.isDirectory() && d.listFiles() != null)
                    for (File f : d.listFiles())
                        if (f.getName().startsWith("P-"))
                            shots.add(f);
        // Exactly one P- file must exist across all day folders; a second snapshot would also fail
        // this count.
        assertEquals(shots.toString(), 1, shots.size());

        // the file browser opens on that folder; settings opens the version page
        player.findViewById(R.id.folder).performClick();
        // getNextStartedActivity removes the intent it returns, so the browse intent has to be
        // read before settings is clicked and queues its own.
        Intent browse = shadowOf(player).getNextStartedActivity();
        assertEquals(com.android.FileBrowser.Main.class.getName(), browse.getComponent().getClassName());
        // The expected path is plain string concatenation of the storage root and saveDir, not new
        // File(root, saveDir) as in the listing above.
        assertEquals(Environment.getExternalStorageDirectory() + Util.saveDir, browse.getStringExtra(Util.BROWSE_PATH));
        player.findViewById(R.id.settings).performClick();
        assertEquals(VersionActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    /** From the viewer's start: the record button starts a recording (its file is made, the time runs) and stops it. */
    @Test
    public void recordStartsAndStops() throws Exception {
        PlayerActivity player = IPCamStartTest.start();
        assertTrue(AppRun.texts(player).toString(), !AppRun.texts(player).contains("00:00:00"));   // no counter until it records
        player.findViewById(R.id.film).performClick();
        android.widget.TextView time = (android.widget.TextView) player.findViewById(R.id.recordTime);
        // the player's timer counts recorded seconds in real time
        assertTrue(AppRun.until(() -> !time.getText().toString().equals("00:00:00")));
        AppRun.show(player, "ipcam-recording");
        assertTrue(AppRun.texts(player).toString(), AppRun.texts(player).contains("00:00:01"));
        List<File> films = new ArrayList<>();
        // Runs while the recording is still going, so the V- file must already exist before stop.
        for (File d : new File(Environment.getExternalStorageDirectory(), Util.saveDir).listFiles())
            if (d.isDirectory())
                for (File f : d.listFiles())
                    if (f.getName().startsWith("V-"))
                        films.add(f);
        assertEquals(films.toString(), 1, films.size());

        // A second click on the same button stops the recording.
        player.findViewById(R.id.film).performClick();
        AppRun.pump(1500);
        // After stopping, the timer reads zero, and the next check shows that text is no longer
        // among the visible texts.
        assertEquals("00:00:00", time.getText().toString());
        assertTrue(!AppRun.texts(player).contains("00:00:00"));
        // The file found during recording must still be on disk once recording has stopped.
        assertTrue(films.get(0).exists());
    }
}
