package androidx.recyclerview;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int recyclerViewStyle =  0x7f0403aa;
        public static final int fastScrollEnabled =  0x7f0401d9;
        public static final int fastScrollHorizontalThumbDrawable =  0x7f0401da;
        public static final int fastScrollHorizontalTrackDrawable =  0x7f0401db;
        public static final int fastScrollVerticalThumbDrawable =  0x7f0401dc;
        public static final int fastScrollVerticalTrackDrawable =  0x7f0401dd;
        public static final int layoutManager =  0x7f040281;
        public static final int reverseLayout =  0x7f0403b0;
        public static final int spanCount =  0x7f0403ea;
        public static final int stackFromEnd =  0x7f0403f5;
    }
    public static final class dimen {
        private dimen() {
        }

        /**
         * Default thickness used for fastscroll drawables. For the thickness of a fastscroller's bar
         * portion, see @dimen/fastscroll_minimum_range.
         *
         */
        public static final int fastscroll_default_thickness =  0x7f070095;
        /**
         * Size of the fastscroll margin. Applied on the left, top or right,
         * bottom of the track drawables depending on its orientation.
         *
         */
        public static final int fastscroll_margin =  0x7f070096;
        /**
         * Minimum length for the thumb or track drawables of fastscroller. Thumb/track
         * length is defined as the dimension of fastscroller's bar on the scrolling axis.
         *
         */
        public static final int fastscroll_minimum_range =  0x7f070097;
        public static final int item_touch_helper_max_drag_scroll_per_frame =  0x7f07009f;
        public static final int item_touch_helper_swipe_escape_max_velocity =  0x7f0700a0;
        /**
         * Values for {@link androidx.recyclerview.widget.ItemTouchHelper.Callback}'s default
         * implementation for fast fling velocity. If an item view is moved twice faster than
         * given threshold, it can escape from its parent. In dp/sec.
         *
         */
        public static final int item_touch_helper_swipe_escape_velocity =  0x7f0700a1;
    }
    public static final class id {
        private id() {
        }

        public static final int item_touch_helper_previous_elevation =  0x7f09013d;
    }
    public static final class styleable {
        private styleable() {
        }

        /**
         * Attributes that can be used with a RecyclerView.
         *
         * <p>Includes the following attributes:</p>
         *
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td>{@link #RecyclerView_android_clipToPadding androidx.recyclerview:clipToPadding}</td><td>{@code android:clipToPadding}</td></tr>
         * <tr><td>{@link #RecyclerView_android_descendantFocusability androidx.recyclerview:descendantFocusability}</td><td>{@code android:descendantFocusability}</td></tr>
         * <tr><td>{@link #RecyclerView_android_orientation androidx.recyclerview:orientation}</td><td>{@code android:orientation}</td></tr>
         * <tr><td>{@link #RecyclerView_fastScrollEnabled androidx.recyclerview:fastScrollEnabled}</td><td>If true, fast scrolling is enabled and the fast scroller is always
         * shown.</td></tr>
         * <tr><td>{@link #RecyclerView_fastScrollHorizontalThumbDrawable androidx.recyclerview:fastScrollHorizontalThumbDrawable}</td><td>The drawable to use as the horizontal fast scroller thumb.</td></tr>
         * <tr><td>{@link #RecyclerView_fastScrollHorizontalTrackDrawable androidx.recyclerview:fastScrollHorizontalTrackDrawable}</td><td>The drawable to use as the horizontal fast scroller track.</td></tr>
         * <tr><td>{@link #RecyclerView_fastScrollVerticalThumbDrawable androidx.recyclerview:fastScrollVerticalThumbDrawable}</td><td>The drawable to use as the vertical fast scroller thumb.</td></tr>
         * <tr><td>{@link #RecyclerView_fastScrollVerticalTrackDrawable androidx.recyclerview:fastScrollVerticalTrackDrawable}</td><td>The drawable to use as the vertical fast scroller track.</td></tr>
         * <tr><td>{@link #RecyclerView_layoutManager androidx.recyclerview:layoutManager}</td><td>Name of the {@link androidx.recyclerview.widget.RecyclerView.LayoutManager} class to
         * instantiate when setting up this RecyclerView.</td></tr>
         * <tr><td>{@link #RecyclerView_reverseLayout androidx.recyclerview:reverseLayout}</td><td>Set to true if layout elements should be laid out in reverse order.</td></tr>
         * <tr><td>{@link #RecyclerView_spanCount androidx.recyclerview:spanCount}</td><td>Controls the number of columns/rows in a grid layout or
         * {@link androidx.recyclerview.widget.StaggeredGridLayoutManager}.</td></tr>
         * <tr><td>{@link #RecyclerView_stackFromEnd androidx.recyclerview:stackFromEnd}</td><td>Set to true if the LayoutManager should treat
         * the end of the content as the start (index 0).</td></tr>
         * </table>
         * @see #RecyclerView_android_clipToPadding
         * @see #RecyclerView_android_descendantFocusability
         * @see #RecyclerView_android_orientation
         * @see #RecyclerView_fastScrollEnabled
         * @see #RecyclerView_fastScrollHorizontalThumbDrawable
         * @see #RecyclerView_fastScrollHorizontalTrackDrawable
         * @see #RecyclerView_fastScrollVerticalThumbDrawable
         * @see #RecyclerView_fastScrollVerticalTrackDrawable
         * @see #RecyclerView_layoutManager
         * @see #RecyclerView_reverseLayout
         * @see #RecyclerView_spanCount
         * @see #RecyclerView_stackFromEnd
         */
        public static final int[] RecyclerView = {
            0x10100c4, 0x10100eb, 0x10100f1, 0x7f0401d9,
            0x7f0401da, 0x7f0401db, 0x7f0401dc, 0x7f0401dd,
            0x7f040281, 0x7f0403b0, 0x7f0403ea, 0x7f0403f5
        };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#clipToPadding}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name android:clipToPadding
         */
        public static final int RecyclerView_android_clipToPadding = 1;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#descendantFocusability}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name android:descendantFocusability
         */
        public static final int RecyclerView_android_descendantFocusability = 2;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#orientation}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name android:orientation
         */
        public static final int RecyclerView_android_orientation = 0;
        /**
         * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollEnabled}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[package:]type:name</code>") or
         * theme attribute (in the form
         * "<code>?[package:][type:]name</code>")
         * containing a value of this type.
         *
         * <p>If true, fast scrolling is enabled and the fast scroller is always
         * shown.
         *
         * @attr name androidx.recyclerview:fastScrollEnabled
         */
        public static final int RecyclerView_fastScrollEnabled = 3;
        /**
         * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollHorizontalThumbDrawable}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * <p>This may be a reference to a resource (in the form
         * "<code>@[package:]type:name</code>") or
         * theme attribute (in the form
         * "<code>?[package:][type:]name</code>")
         * containing a value of this type.
         *
         * <p>The drawable to use as the horizontal fast scroller thumb.
         *
         * @attr name androidx.recyclerview:fastScrollHorizontalThumbDrawable
         */
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        /**
         * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollHorizontalTrackDrawable}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * <p>This may be a reference to a resource (in the form
         * "<code>@[package:]type:name</code>") or
         * theme attribute (in the form
         * "<code>?[package:][type:]name</code>")
         * containing a value of this type.
         *
         * <p>The drawable to use as the horizontal fast scroller track.
         *
         * @attr name androidx.recyclerview:fastScrollHorizontalTrackDrawable
         */
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        /**
         * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollVerticalThumbDrawable}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * <p>This may be a reference to a resource (in the form
         * "<code>@[package:]type:name</code>") or
         * theme attribute (in the form
         * "<code>?[package:][type:]name</code>")
         * containing a value of this type.
         *
         * <p>The drawable to use as the vertical fast scroller thumb.
         *
         * @attr name androidx.recyclerview:fastScrollVerticalThumbDrawable
         */
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        /**
         * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollVerticalTrackDrawable}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * <p>This may be a reference to a resource (in the form
         * "<code>@[package:]type:name</code>") or
         * theme attribute (in the form
         * "<code>?[package:][type:]name</code>")
         * containing a value of this type.
         *
         * <p>The drawable to use as the vertical fast scroller track.
         *
         * @attr name androidx.recyclerview:fastScrollVerticalTrackDrawable
         */
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        /**
         * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#layoutManager}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * <p>Must be a string value, using '\\;' to escape characters such as '\\n' or '\\uxxxx'.
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[package:]type:name</code>") or
         * theme attribute (in the form
         * "<code>?[package:][type:]name</code>")
         * containing a value of this type.
         *
         * <p>Name of the {@link androidx.recyclerview.widget.RecyclerView.LayoutManager} class to
         * instantiate when setting up this RecyclerView.
         *
         * @attr name androidx.recyclerview:layoutManager
         */
        public static final int RecyclerView_layoutManager = 8;
        /**
         * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#reverseLayout}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[package:]type:name</code>") or
         * theme attribute (in the form
         * "<code>?[package:][type:]name</code>")
         * containing a value of this type.
         *
         * <p>Set to true if layout elements should be laid out in reverse order.
         *
         * @attr name androidx.recyclerview:reverseLayout
         */
        public static final int RecyclerView_reverseLayout = 9;
        /**
         * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#spanCount}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * <p>Must be an integer value, such as "<code>100</code>".
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[package:]type:name</code>") or
         * theme attribute (in the form
         * "<code>?[package:][type:]name</code>")
         * containing a value of this type.
         *
         * <p>Controls the number of columns/rows in a grid layout or
         * {@link androidx.recyclerview.widget.StaggeredGridLayoutManager}.
         *
         * @attr name androidx.recyclerview:spanCount
         */
        public static final int RecyclerView_spanCount = 10;
        /**
         * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#stackFromEnd}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[package:]type:name</code>") or
         * theme attribute (in the form
         * "<code>?[package:][type:]name</code>")
         * containing a value of this type.
         *
         * <p>Set to true if the LayoutManager should treat
         * the end of the content as the start (index 0). When this flag is set and
         * the RecyclerView handles scroll it will anchor scroll position to the
         * last child. Note that the flag doesn't automatically mean inverted
         * layout. If you wish to make sure the first view to be laid out is aligned
         * to the other end of the content, you should also set the
         * {@code reverseLayout} attribute to true if you're using a
         * {@link androidx.recyclerview.widget.LinearLayoutManager}.
         *
         * @attr name androidx.recyclerview:stackFromEnd
         */
        public static final int RecyclerView_stackFromEnd = 11;
    }
}
