package app.data.type;

import java.util.List;

/**
 * Subclassed so CacheDao can read the List<String> type from field b.
 */
public final class StringListType extends c.c.d.f0.a_2<List<String>> { }
