package com.velnonia.ipcam;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The IP-camera viewer's start: its application with the camera list it keeps, and its player on
 * the camera a setting names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MyApplication.class, qualifiers = "w360dp-h640dp")
public class IPCamStartTest {

    /** Setting: the camera list, a file as the viewer keeps it (ipcam.xml); else the sample beside this class. */
    public static final String LIST = "ipcam.list";
    /** Setting: the name of the camera to open; else the first of the list. */
    public static final String CAMERA = "ipcam.camera";

    @Test
    public void playerOpensOnTheChosenCamera() throws Exception {
        PlayerActivity player = start();
        AppRun.show(player, "ipcam");
        List<String> texts = AppRun.texts(player);
        assertTrue(texts.toString(), texts.contains(player.getIntent().getStringExtra(Util.PLAY_NAME)));
    }

    /** Puts the list where the viewer keeps it, has its application read it, and opens the player on the chosen camera. */
    static PlayerActivity start() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        String list = System.getProperty(LIST);
        try (InputStream in = list != null ? new FileInputStream(list) : IPCamStartTest.class.getResourceAsStream("ipcam.xml")) {
            Files.copy(in, new File(app.getFilesDir(), "ipcam.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        List<IPCam> cams = app.loadIPCam();
        String name = System.getProperty(CAMERA);
        IPCam cam = name == null && !cams.isEmpty() ? cams.get(0) : null;
        List<String> names = new ArrayList<>();
        for (IPCam c : cams) {
            names.add(c.name);
            if (c.name.equals(name))
                cam = c;
        }
        if (cam == null)
            throw new AssertionError("no camera " + (name == null ? "" : "named " + name + " ") + "in the list " + names);
        Intent it = new Intent(app, PlayerActivity.class).putExtra(Util.PLAY_NAME, cam.name).putExtra(Util.PLAY_URL, cam.url);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, it).setup().get();
        AppRun.pump(3000);
        return player;
    }
}
