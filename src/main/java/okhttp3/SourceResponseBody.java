/*
 * An OkHttp ResponseBody that only hands back what its constructor received. Every source() call
 * returns the same BufferedSource, so whatever one caller reads is gone for the next.
 */
package okhttp3;

import javax.annotation.Nullable;

import okio.BufferedSource;

/**
 * Response body whose media type, length and source are all fixed at construction.
 */
public class SourceResponseBody extends ResponseBody {

    public final MediaType contentType;
    public final long contentLength;
    public final BufferedSource source;

    public SourceResponseBody(MediaType _mediaType, long _length, BufferedSource _source) {
        contentType = _mediaType;
        // OkHttp reads -1 as an unknown length, and this value is stored without a check.
        contentLength = _length;
        source = _source;
    }

    @Override
    public long contentLength() {
        // Returns the length given to the constructor, not one measured from the source.
        return contentLength;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public BufferedSource source() {
        return source;
    }
}
