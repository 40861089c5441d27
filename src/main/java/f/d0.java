package f;

import javax.annotation.Nullable;

import g.g_2;

/**
 * Response body whose media type, length and source are all fixed at construction.
 */
public class d0 extends e0 {

    public final t b;
    public final long c;
    public final g_2 d;

    public d0(t _mediaType, long _length, g_2 _source) {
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
    public t i() {
        return b;
    }

    @Override
    public g_2 v() {
        return d;
    }
}
