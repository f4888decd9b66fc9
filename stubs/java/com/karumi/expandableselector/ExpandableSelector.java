/*
 * Stand-in for the expandable selector library, which no registry here serves: a column with a
 * button for each item; collapsed, the buttons lie stacked on the first one, expanded, one under
 * another.
 */
package com.karumi.expandableselector;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.List;

public class ExpandableSelector extends LinearLayout {

    private final boolean hideBackgroundIfCollapsed;
    private final boolean hideFirstItemOnCollapse;
    private final long animationDuration;
    private final Drawable expandedBackground;
    private OnExpandableItemClickListener clickListener;
    private ExpandableSelectorListener selectorListener;

    public ExpandableSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.expandable_selector);
        hideBackgroundIfCollapsed = attributes.getBoolean(R.styleable.expandable_selector_hide_background_if_collapsed, false);
        animationDuration = attributes.getInt(R.styleable.expandable_selector_animation_duration, 300);
        hideFirstItemOnCollapse = attributes.getBoolean(R.styleable.expandable_selector_hide_first_item_on_collapse, false);
        attributes.recycle();
        expandedBackground = getBackground();
        setChildrenDrawingOrderEnabled(true);
    }

    public void showExpandableItems(List<ExpandableItem> items) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < items.size(); i++) {
            ImageButton button = (ImageButton) inflater.inflate(R.layout.expandable_item_image_button, this, false);
            button.setImageResource(items.get(i).resourceId);
            button.setTranslationY(stackedY(i, button));
            final int position = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) clickListener.onExpandableItemClickListener(position, v);
                }
            });
            addView(button);
        }
        setCollapsedLook(true);
    }

    public void expand() {
        if (selectorListener != null) selectorListener.onExpand();
        move(true);
    }

    public void collapse() {
        if (selectorListener != null) selectorListener.onCollapse();
        move(false);
    }

    public void setOnExpandableItemClickListener(OnExpandableItemClickListener listener) {
        clickListener = listener;
    }

    public void setExpandableSelectorListener(ExpandableSelectorListener listener) {
        selectorListener = listener;
    }

    /**
     * Slides each item to its own row, or up onto the first item's row, then tells the listener.
     */
    private void move(final boolean expanded) {
        if (expanded) setCollapsedLook(false);
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            item.animate().translationY(expanded ? 0 : stackedY(i, item)).setDuration(animationDuration);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!expanded) setCollapsedLook(true);
                if (selectorListener == null) return;
                if (expanded) selectorListener.onExpanded();
                else selectorListener.onCollapsed();
            }
        }, animationDuration);
    }

    /**
     * How far item i moves up from its own row to lie on the first item's row.
     */
    private static float stackedY(int i, View item) {
        return -i * item.getLayoutParams().height;
    }

    private void setCollapsedLook(boolean collapsed) {
        if (hideBackgroundIfCollapsed) setBackground(collapsed ? null : expandedBackground);
        if (hideFirstItemOnCollapse) getChildAt(0).setVisibility(collapsed ? INVISIBLE : VISIBLE);
    }

    /**
     * Draws the items last to first, so that the first lies on top of the collapsed stack.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return childCount - 1 - i;
    }
}
