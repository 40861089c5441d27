/*
 * Static int constants that mirror string resource ids, a title and a rationale for each of two
 * permissions, storage and usage stats, under names that differ only by the "desc_" part.
 */
package app;

import com.melnovia.bitcleaner.R;

/**
 * String ids looked up by field name: "perm_" plus a permission's kind gives its title and
 * "perm_desc_" plus the kind its rationale.
 */
public class PermissionDescriptions {
    public static final int perm_storage = R.string.perm_storage;
    public static final int perm_desc_storage = R.string.perm_desc_storage;
    public static final int perm_usage_stats = R.string.perm_usage_stats;
    public static final int perm_desc_usage_stats = R.string.perm_desc_usage_stats;
}
