/*
 * Loads and saves the camera list as a small XML file using the platform's pull parser and
 * serializer. Loading picks up every ipcam start tag anywhere in the file and ignores everything
 * else. Saving rewrites the whole file from the list, so a load after a save returns the same
 * cameras in the same order.
 */
package com.velnonia.ipcam.data;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera list in ipcam.xml in the application's files directory:
 * &lt;ipcams&gt;&lt;ipcam name="..." url="..."/&gt;...&lt;/ipcams&gt;.
 */
public class IPCamXML {
	private static final String FILE_NAME = "ipcam.xml";
	private static final String TAG_LIST = "ipcams";
	private static final String TAG_CAM = "ipcam";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_URL = "url";

	private final File mFile;

	public IPCamXML(Context context) {
		mFile = new File(context.getFilesDir(), FILE_NAME);
	}

	/**
	 * Returns the saved cameras in file order; an empty list when nothing was saved yet or the file
	 * cannot be read.
	 */
	public List<IPCam> loadIPCam() {
		List<IPCam> list = new ArrayList<IPCam>();
		if (!mFile.exists()) {
			// A missing file is the normal first-run case and gives an empty list without logging
			// anything.
			return list;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(mFile);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				// Tag nesting is not checked. An absent attribute gives a null field, which
				// matches the attributes saveIPCam leaves out.
				if (type == XmlPullParser.START_TAG && TAG_CAM.equals(parser.getName())) {
					list.add(new IPCam(parser.getAttributeValue(null, ATTR_NAME),
							parser.getAttributeValue(null, ATTR_URL)));
				}
			}
		} catch (Exception e) {
			// On a read or parse error, the cameras read before it stay in the returned list.
			e.printStackTrace();
		} finally {
			close(in);
		}
		return list;
	}

	/**
	 * Writes the whole list, replacing what was saved before.
	 */
	public void saveIPCam(List<IPCam> ipcams) {
		OutputStream out = null;
		try {
			// FileOutputStream empties the file on opening, so the old content is gone as soon as
			// the write starts.
			out = new FileOutputStream(mFile);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, TAG_LIST);
			// A null list still writes an empty ipcams element instead of leaving the file as it
			// was.
			if (ipcams != null) {
				for (IPCam cam : ipcams) {
					serializer.startTag(null, TAG_CAM);
					if (cam.name != null) {
						serializer.attribute(null, ATTR_NAME, cam.name);
					}
					if (cam.url != null) {
						serializer.attribute(null, ATTR_URL, cam.url);
					}
					serializer.endTag(null, TAG_CAM);
				}
			}
			serializer.endTag(null, TAG_LIST);
			serializer.endDocument();
			// Flushing pushes the serializer's buffered output into the stream before close runs
			// in finally.
			serializer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * Closes quietly: a failure to close is only logged and never changes the outcome of the load
	 * or save.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
