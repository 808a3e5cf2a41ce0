package androidx.recyclerview;

public final class R {
    private R() {}

    public static final class attr {
        @SuppressWarnings("unused")
        public static int fastScrollEnabled = 2130903507;
        @SuppressWarnings("unused")
        public static int fastScrollHorizontalThumbDrawable = 2130903508;
        @SuppressWarnings("unused")
        public static int fastScrollHorizontalTrackDrawable = 2130903509;
        @SuppressWarnings("unused")
        public static int fastScrollVerticalThumbDrawable = 2130903510;
        @SuppressWarnings("unused")
        public static int fastScrollVerticalTrackDrawable = 2130903511;
        @SuppressWarnings("unused")
        public static int layoutManager = 2130903673;
        @SuppressWarnings("unused")
        public static int recyclerViewStyle = 2130903970;
        @SuppressWarnings("unused")
        public static int reverseLayout = 2130903976;
        @SuppressWarnings("unused")
        public static int spanCount = 2130904033;
        @SuppressWarnings("unused")
        public static int stackFromEnd = 2130904044;

        private attr() {}
    }

    public static final class dimen {
        @SuppressWarnings("unused")
        public static int fastscroll_default_thickness = 2131099792;
        @SuppressWarnings("unused")
        public static int fastscroll_margin = 2131099793;
        @SuppressWarnings("unused")
        public static int fastscroll_minimum_range = 2131099794;
        @SuppressWarnings("unused")
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131099802;
        @SuppressWarnings("unused")
        public static int item_touch_helper_swipe_escape_max_velocity = 2131099803;
        @SuppressWarnings("unused")
        public static int item_touch_helper_swipe_escape_velocity = 2131099804;

        private dimen() {}
    }

    public static final class id {
        @SuppressWarnings("unused")
        public static int item_touch_helper_previous_elevation = 2131230977;

        private id() {}
    }

    public static final class styleable {
        @SuppressWarnings("unused")
        public static int RecyclerView_android_clipToPadding = 1;
        @SuppressWarnings("unused")
        public static int RecyclerView_android_descendantFocusability = 2;
        @SuppressWarnings("unused")
        public static int RecyclerView_android_orientation = 0;
        @SuppressWarnings("unused")
        public static int RecyclerView_fastScrollEnabled = 3;
        @SuppressWarnings("unused")
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        @SuppressWarnings("unused")
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        @SuppressWarnings("unused")
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        @SuppressWarnings("unused")
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        @SuppressWarnings("unused")
        public static int RecyclerView_layoutManager = 8;
        @SuppressWarnings("unused")
        public static int RecyclerView_reverseLayout = 9;
        @SuppressWarnings("unused")
        public static int RecyclerView_spanCount = 10;
        @SuppressWarnings("unused")
        public static int RecyclerView_stackFromEnd = 11;
        @SuppressWarnings("unused")
        public static int[] RecyclerView = {
                16842948, 16842987, 16842993, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511, 2130903673, 2130903976, 2130904033, 2130904044
        };

        private styleable() {}
    }
}
