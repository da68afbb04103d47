package com.brivatia.sunlogin.widget.swipemenulistview;

/**
 * Fills the swipe menu of a row. SwipeMenuListView calls it once for each row view it makes;
 * menu.getViewType() tells the adapter view type of the row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
