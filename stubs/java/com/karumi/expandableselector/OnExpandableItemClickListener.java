/*
 * Stand-in for the expandable selector library, which no registry here serves: told which item
 * of the selector was tapped.
 */
package com.karumi.expandableselector;

import android.view.View;

public interface OnExpandableItemClickListener {

    void onExpandableItemClickListener(int position, View item);
}
