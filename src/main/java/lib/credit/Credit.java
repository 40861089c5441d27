/*
 * Immutable holder of three strings set once by the constructor, which checks none of them, so any
 * of them may be null.
 */
package lib.credit;

/**
 * One entry of the attribution page: what is credited, a line about it and the page it links to.
 */
public class Credit {
    public final String title;
    public final String description;
    public final String url;

    public Credit(String title, String description, String url) {
        this.title = title;
        this.description = description;
        this.url = url;
    }
}
