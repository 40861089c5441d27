package f;

import java.io.Closeable;

import javax.annotation.Nullable;

import f.h0.c_2;
import g.g_2;

/**
 * Body with a media type that may be null, a length and a source.
 */
public abstract class e0 implements Closeable {

    @Nullable
    public abstract t i();
    public abstract long a();
    public abstract g_2 v();

    // Closing releases the underlying source
    @Override
    public void close() {
        c_2.f(v());
    }
}
