package f;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okio.BufferedSource;

/**
 * Response body whose media type, length and source are all fixed at construction.
 */
public class d0 extends e0 {

    public final MediaType b;
    public final long c;
    public final BufferedSource d;

    public d0(MediaType _mediaType, long _length, BufferedSource _source) {
        b = _mediaType;
        c = _length;
        d = _source;
    }

    @Override
    public long a() {
        // Returns the length given to the constructor, not one measured from the source.
        return c;
    }

    @Nullable
    @Override
    public MediaType i() {
        return b;
    }

    @Override
    public BufferedSource v() {
        return d;
    }
}
