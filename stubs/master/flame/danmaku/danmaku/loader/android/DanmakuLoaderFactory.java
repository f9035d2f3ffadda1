// Small working replacement for DanmakuFlameMaster: parses Bilibili-style comment XML and scrolls the comments over the view at their times.
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {
    public static final String TAG_BILI = "bili";

    /** A loader of Bilibili XML, or null for any other tag. */
    public static ILoader create(String tag) {
        if (!TAG_BILI.equalsIgnoreCase(tag)) {
            return null;
        }
        return new ILoader() {
            private IDataSource<byte[]> dataSource;

            @Override
            public IDataSource<?> getDataSource() {
                return dataSource;
            }

            @Override
            public void load(InputStream in) throws IllegalDataException {
                if (in == null) {
                    throw new IllegalDataException("no stream");
                }
                // Unlike the library's Bilibili loader, whose data source hands back the
                // InputStream itself, this one reads the whole stream at once, so data() is a byte
                // array and release() has nothing to close.
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    final byte[] bytes = out.toByteArray();
                    dataSource = new IDataSource<byte[]>() {
                        @Override
                        public byte[] data() {
                            return bytes;
                        }

                        @Override
                        public void release() {
                        }
                    };
                } catch (IOException e) {
                    throw new IllegalDataException(e);
                }
            }
        };
    }
}
