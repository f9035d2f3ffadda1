// Stand-in for the MP3 recorder (com.kubility.demo, a native LAME encoder): the "microphone" hears the audio file the run names in -Dstubs.microphone.file.
package com.kubility.demo;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MP3Recorder {

    public static final String FILEPATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/MP3Recorder/record.mp3";

    private boolean recording;

    /** The sample rate only matters to the encoder, which is not here. */
    public MP3Recorder(int sampleRate) {
    }

    /** Starts a new recording; the last one is dropped. */
    public void start() {
        new File(FILEPATH).delete();
        recording = true;
    }

    /** Ends the recording and leaves what was heard at FILEPATH; with nothing heard no file is left. */
    public void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        String heard = System.getProperty("stubs.microphone.file");
        if (heard == null || !new File(heard).isFile()) {
            return;
        }
        File out = new File(FILEPATH);
        out.getParentFile().mkdirs();
        try {
            InputStream in = new FileInputStream(heard);
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                }
            } finally {
                in.close();
                os.close();
            }
        } catch (IOException e) {
            out.delete();
        }
    }

    /** The input level while recording: 0 here, where no sound reaches a microphone. */
    public int getVolumn() {
        return 0;
    }
}
