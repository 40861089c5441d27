/*
 * Describes one card on a page and binds it into a shared card layout: a title rendered from HTML,
 * a plain caption, an optional action button and an optional content view supplied by the caller.
 * CardItem supplies the layout and creates a CardViewHolder. The holder's bind copies the item's
 * fields into the views and links holder and item both ways. unbind must run before the holder is
 * bound again, because it removes the added content view and restores the container's top padding.
 */
package app.card;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.pages.item.PageItem;
import app.storage.ResourceUtils;

import app.util.Utils;

import com.melnovia.bitcleaner.R;

public class CardItem extends PageItem {

    public String title;
    public String caption;
    /**
     * View placed inside the card's content container on bind; when it is left null, the container
     * is hidden.
     */
    public View content;

    /**
     * Label for the action button; when it is null or empty, the button is hidden.
     */
    public String buttonText;

    @Override
    public int getLayoutRes() {
        return R.layout.item_card;
    }

    /**
     * Reuses the layout id as the view type, so every CardItem reports the same view type.
     */
    @Override
    public int getViewType() {
        return R.layout.item_card;
    }

    @Override
    public PageHolder createHolder(View view) {
        return new CardViewHolder(view);
    }

    /**
     * Whether the card offers an action on its button.
     */
    public boolean hasAction() {
        return false;
    }

    /**
     * Override to respond to a selection of the button
     */
    public void onAction() { }



    public static class CardViewHolder extends PageHolder {
        public TextView titleView;
        public TextView captionView;
        public Button button;
        public FrameLayout contentContainer;

        public CardViewHolder(View view) {
            super(view);

            captionView = itemView.findViewById(R.id.caption);
            titleView = itemView.findViewById(R.id.title);
            contentContainer = itemView.findViewById(R.id.card_content);

            button = itemView.findViewById(R.id.btn);
            // The listener calls whichever item is bound when the click happens, so one listener
            // serves every item the recycled holder shows. It calls onAction whatever hasAction
            // returns.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item != null) {
                        ((CardItem) item).onAction();
                    }
                }
            });

            ResourceUtils.getDimensionSize(R.dimen.card_corner_radius);
            // Elevation is set once per holder, since it does not depend on the item.
            itemView.setElevation(ResourceUtils.getDimensionSize(R.dimen.card_elevation));
        }

        @Override
        public void bind(PageItem item) {
            CardItem ci = (CardItem) item;
            // Linking both ways lets the item reach its holder and lets the click listener reach
            // the item.
            ci.holder = this;
            this.item = ci;

            // only a missing title lets the content fill the card
            boolean noCardData = false;

            if (Utils.isEmpty(ci.title)) {
                titleView.setVisibility(View.GONE);
                noCardData = true;
            } else {
                titleView.setVisibility(View.VISIBLE);
                // The title is parsed as HTML so its markup renders as styled text; the caption
                // below is set as plain text.
                titleView.setText(Html.fromHtml(ci.title), TextView.BufferType.SPANNABLE);
            }

            if (Utils.isEmpty(ci.caption)) {
                captionView.setVisibility(View.GONE);
                noCardData &= true;
            } else {
                captionView.setVisibility(View.VISIBLE);
                captionView.setText(ci.caption);
            }

            if (Utils.isEmpty(ci.buttonText)) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
                button.setText(ci.buttonText);
            }

            if (ci.content == null) {
                contentContainer.setVisibility(View.GONE);
            } else {

                // When the title is empty, the padding drops to zero so the content runs to the
                // card's edges; unbind puts the top padding back.
                if (noCardData) {
                    contentContainer.setPadding(0, 0,0,0);
                }

                // The content view is added on every bind, so the earlier one must have been
                // removed by unbind first.
                contentContainer.addView(ci.content);
            }
        }

        @Override
        public void unbind() {
            super.unbind();
            contentContainer.removeAllViews();
            // Restores the top padding that bind may have zeroed, so the next item starts from the
            // default inset.
            contentContainer.setPadding(0, ResourceUtils.getDimensionSize(R.dimen.card_content_top_margin), 0, 0);
        }
    }
}
