package com.karumi.expandableselector;

public final class R {
    public static final class attr {
        public static final int expandableItemStyle = 0x7f010001;
        public static final int animation_duration = 0x7f010116;
        public static final int hide_background_if_collapsed = 0x7f010115;
        public static final int hide_first_item_on_collapse = 0x7f010117;
    }

    public static final class layout {
        public static final int expandable_item_button = 0x7f040027;
        public static final int expandable_item_image_button = 0x7f040028;
    }

    public static final class styleable {
        public static final int expandable_selector_hide_background_if_collapsed = 0x00000000;
        public static final int expandable_selector_animation_duration = 0x00000001;
        public static final int expandable_selector_hide_first_item_on_collapse = 0x00000002;

        public static final int[] expandable_selector = {
                0x7f010115, 0x7f010116, 0x7f010117
        };
    }
}
