package f;

import java.io.File;

import javax.annotation.Nullable;

import f.h0.c_2;
import g.f_2;
import g.o;
import g.w;

// Body backed by a file: its length is the file's size and its content is copied from the file
public class a0 extends b0 {

    public final t a;
    public final File b;

    public a0(t _mediaType, File _file) {
        a = _mediaType;
        b = _file;
    }

    @Override
    public long a() {
        // File.length() returns 0 for a missing file, so the declared length is 0.
        return b.length();
    }

    @Nullable
    @Override
    public t b() {
        return a;
    }

    @Override
    public void c(f_2 _sink) {
        // source stays null if opening the file fails; the finally block runs either way.
        w source = null;
        try {
            source = o.e(b);
            _sink.l(source);
        } finally {
            c_2.f(source);
        }
    }
}
