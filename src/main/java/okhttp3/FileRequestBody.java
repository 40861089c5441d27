/*
 * An OkHttp RequestBody that reads both its length and its bytes from the file when they are asked
 * for, so a file that changes between calls can report one size and send another. Each writeTo
 * opens the file again, so the body can be written more than once.
 */
package okhttp3;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;

import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

// Body backed by a file: its length is the file's size and its content is copied from the file
public class FileRequestBody extends RequestBody {

    public final MediaType contentType;
    public final File file;

    public FileRequestBody(MediaType _mediaType, File _file) {
        contentType = _mediaType;
        file = _file;
    }

    @Override
    public long contentLength() {
        // File.length() returns 0 for a missing file, so the declared length is 0.
        return file.length();
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink _sink) throws IOException {
        // source stays null if opening the file fails; the finally block runs either way.
        Source source = null;
        try {
            // Throws FileNotFoundException here if the file cannot be opened.
            source = Okio.source(file);
            _sink.writeAll(source);
        } finally {
            // closeQuietly skips null and hides close errors, so a failure from writeAll is the
            // one that propagates.
            Util.closeQuietly(source);
        }
    }
}
