package app.data.type;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Subclassed so CacheDao can read the List<String> type from getType().
 */
public final class StringListType extends TypeToken<List<String>> { }
