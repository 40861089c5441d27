/*
 * Robolectric start-up check. The dashboard's RecyclerView adapter must hold exactly three
 * sections, header, storage card and footer, in that order, and at least two rows must be laid
 * out.
 */
package com.melnovia.bitcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import app.card.DashboardHeaderAdapter;
import app.card.FooterAdapter;
import app.card.StorageSection;
import app.pages.adapter.PageAdapter;

import com.melnovia.bitcleaner.dashboard.DashboardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        // Runs after the test even when it fails.
        TestSupport.reset();
    }

    @Test
    public void dashboardShowsHeaderStorageAndFooterCards() {
        // setup drives the activity through create, start, resume and visible.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        PageAdapter adapter = (PageAdapter) list.getAdapter();
        // Three is also the count DashboardTest sees when no quick scan card is added.
        assertEquals(3, adapter.getItemCount());
        assertTrue(adapter.items.get(0) instanceof DashboardHeaderAdapter);
        assertTrue(adapter.items.get(1) instanceof StorageSection);
        assertTrue(adapter.items.get(2) instanceof FooterAdapter);
        // the header and the storage card are laid out on screen
        assertTrue(list.getChildCount() >= 2);
    }
}
