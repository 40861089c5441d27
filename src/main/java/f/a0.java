package f;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

// Body backed by a file: its length is the file's size and its content is copied from the file
public class a0 extends RequestBody {

    public final MediaType a;
    public final File b;

    public a0(MediaType _mediaType, File _file) {
        a = _mediaType;
        b = _file;
    }

    @Override
    public long contentLength() {
        // File.length() returns 0 for a missing file, so the declared length is 0.
        return b.length();
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return a;
    }

    @Override
    public void writeTo(BufferedSink _sink) throws IOException {
        // source stays null if opening the file fails; the finally block runs either way.
        Source source = null;
        try {
            source = Okio.source(b);
            _sink.writeAll(source);
        } finally {
            Util.closeQuietly(source);
        }
    }
}
