/*
 * Stand-in for the expandable selector library, which no registry here serves: told when the
 * selector starts and ends expanding or collapsing.
 */
package com.karumi.expandableselector;

public interface ExpandableSelectorListener {

    void onCollapse();

    void onExpand();

    void onCollapsed();

    void onExpanded();
}
