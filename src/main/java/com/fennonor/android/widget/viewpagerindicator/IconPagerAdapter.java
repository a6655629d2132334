package com.fennonor.android.widget.viewpagerindicator;

/**
 * A PagerAdapter that exposes a resource ID for an icon representing each page.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at <code>index</code> in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    /**
     * Return the number of views available.
     */
    int getCount();
}
