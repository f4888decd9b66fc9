/*
 * Stand-in for the expandable selector library, which no registry here serves: the item that
 * ExpandableSelector shows as a button with this drawable.
 */
package com.karumi.expandableselector;

public class ExpandableItem {

    final int resourceId;

    public ExpandableItem(int resourceId) {
        this.resourceId = resourceId;
    }
}
