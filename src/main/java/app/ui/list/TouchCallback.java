package app.ui.list;

import app.pages.decor.DecoratableAdapter;

import b.s.e.n;

/**
 * RecyclerFragment fills in the adapter and sets dragEnabled from its Drag mode.
 */
public class TouchCallback extends n.g_2 {

    public DecoratableAdapter adapter;
    public boolean dragEnabled = false;

    public TouchCallback() {
        // drag: up | down, swipe: start | end
        super(3, 48);
    }
}
