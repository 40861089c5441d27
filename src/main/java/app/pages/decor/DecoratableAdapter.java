package app.pages.decor;

/**
 * Tag interface for adapters such as
 * {@link app.pages.adapter.PageAdapter}.
 *
 */
public interface DecoratableAdapter {
}
