package f;

import java.io.Closeable;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSource;

/**
 * Body with a media type that may be null, a length and a source.
 */
public abstract class e0 implements Closeable {

    @Nullable
    public abstract MediaType i();
    public abstract long a();
    public abstract BufferedSource v();

    // Closing releases the underlying source
    @Override
    public void close() {
        Util.closeQuietly(v());
    }
}
