/*
 * Builds a tab widget as a vertical LinearLayout: a row of clickable tab heads, a one-dp line, a
 * cursor strip and a ViewPager with one page per tab. Each addTab call appends to three lists that
 * share one index per tab: head views, page views and per-tab icon records. Activity pages are
 * started through the LocalActivityManager of the hosting ActivityGroup. Bind must run after the
 * tabs and setters: it rebuilds the children in the order set by the direction, attaches the
 * heads, reports each item to the listener, installs the adapter and page-change listener, and
 * selects tab 0. A head click or a swipe selects a page, which recolors the heads, slides the
 * cursor and notifies the listener.
 */
package Fast.View;

import Fast.Helper.MobileHelper;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

//这是一个TabView
//----------此控件列子在下面----------
//        <Fast.View.TabView
//        android:background="#333"
//        android:id="@+id/MainActivity_TabView"
//        android:layout_width="match_parent"
//        android:layout_height="wrap_content"
//        >
//        </Fast.View.TabView>
//-------------------------------------


public class TabView extends LinearLayout {


    // def of enum Direction 定义枚举
    public enum Direction {T123, T321}

    // def of parameter 定义参数
    private String _line_color;  //边条颜色
    private String _text_defcolor;  //头部默认字体颜色
    private String _text_selcolor;  //头部选中字体颜色
    /**
     * Value in dp; InitHead converts it to pixels with MobileHelper.dpToPX.
     */
    private int _head_height;  //头部高度
    private int _head_icon_height;  //图标类型时，图标高度 (dp)
    private int _head_num_resid;  //数字背景 R.drawable
    /**
     * Value in dp; a value of 0 or less also makes Bind hide the line.
     */
    private int _cursor_height;  //光标高度
    private String _cursor_color;  //光标颜色
    /**
     * Only stops InitCursor from painting the cursor; setCursorHide also zeroes the height.
     */
    private boolean _cursor_hide;  //是否隐藏光标
    /**
     * Used as the pager's layout weight, so the pager takes the vertical space left after the
     * head, line and cursor.
     */
    private float _viewPager_weight;  //设置 ViewPager 帕位权
    private Direction _direction;  //两种布局方向 0-T123 或 1-T321
    /**
     * Applied only when greater than 0, so the default 0 leaves the head without a background.
     */
    private int _ResHead;  //导航头背景资源 R.drawable
    private int _ResContent;  //内容背景资源 R.drawable
    // def of view
    private LinearLayout head;
    private ImageView cursor;
    private View line;
    private ViewPager viewPager;

    // view list
    private ArrayList<View> viewHeads; //导航头部 集合
    private ArrayList<View> viewPages; // 各个页卡 集合
    /**
     * Set in init by casting the context, so outside edit mode the view must be created with an
     * ActivityGroup context or the cast throws ClassCastException.
     */
    private LocalActivityManager mActivityManager; //ActivityGroup
    /**
     * Ids of the started child activities, kept so clearTab can destroy them.
     */
    private ArrayList<String> activityIds; //已启动的 Activity id
    /**
     * Entry i describes the same tab as viewHeads i and viewPages i; PageState relies on this.
     */
    private List<TabViewClass> tlist; //TabView 数据对象


    // event
    OnTabListener TabListener;

    private Context context;


    /**
     * Each constructor stores the context before init, because init casts it and every view is
     * built from it.
     */
    public TabView(Context _context) {
        super(_context);
        context = _context;
        init();
    }

    public TabView(Context _context, AttributeSet attrs, int defStyle) {
        super(_context, attrs, defStyle);
        context = _context;
        init();
    }

    public TabView(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        context = _context;
        init();
    }

    /**
     * Sets the defaults before any setter can run; isInEditMode skips the ActivityGroup cast so
     * the layout editor can draw the view.
     */
    private void init() {

        // init data
        head = null;
        cursor = null;
        viewPager = null;
        line = null;

        // def
        _line_color = "#cccccc";   //边条颜色
        _cursor_color = "#f2782f";   //光标颜色
        _cursor_height = 2;   //光标高度
        _cursor_hide = false;   //是否隐藏光标
        _head_height = 52;   //头部高度
        // -1 means Bind leaves the icon size as addTab made it.
        _head_icon_height = -1;   //默认头部图标高度
        // -1 means the badge keeps the background from createNumView.
        _head_num_resid = -1;   //默认头部数字背景
        _text_defcolor = "#666666";   //头部默认字体颜色
        _text_selcolor = "#f2782f";   //头部选中字体颜色
        _direction = Direction.T123;   //两种布局方向 0-T123 或 1-T321
        _viewPager_weight = 1f;   //设置 ViewPager 帕位权

        // init view
        viewHeads = new ArrayList<View>();
        viewPages = new ArrayList<View>();
        tlist = new ArrayList<TabViewClass>();
        activityIds = new ArrayList<String>();

        // create orientation
        if (!isInEditMode()) {

            // get ActivityGroup
            mActivityManager = ((ActivityGroup) context).getLocalActivityManager();

            // set orientation
            this.setOrientation(LinearLayout.VERTICAL);
        }


    }

    /**
     * Builds the container's children. The order of the Init calls is the top-to-bottom order of
     * the children, because each Init appends its view when first created. The old children are
     * removed and the fields are nulled first so every Init creates and appends a new view.
     */
    private void initTabView() {

        // Bind adds the same head views from viewHeads to the new head, and a view that still has
        // a parent cannot be added again, so they are detached here.
        if (head != null) {
            head.removeAllViews();
        }
        if (viewPager != null) {
            // Detaches the page views so the new pager's adapter can add them again.
            viewPager.removeAllViews();
        }
        removeAllViews();

        // init data
        head = null;
        cursor = null;
        viewPager = null;
        line = null;

        // ------------ set position and create view
        switch (_direction) {
            // T123 stacks head, line, cursor and pager from top to bottom; T321 uses the reverse
            // order and puts the head at the bottom.
            case T123: {
                InitHead(_head_height);
                InitLine();
                InitCursor(_cursor_height);
                InitViewPager();
                break;
            }
            case T321: {
                InitViewPager();
                InitCursor(_cursor_height);
                InitLine();
                InitHead(_head_height);
                break;
            }
        }
    }

    // events
    public interface OnTabListener {
        /**
         * numView is the view tagged "Num", or null when the head has none; pageView is null for a
         * tab added with neither a layout nor an activity.
         */
        public void onBindItem(View headView, View numView, View pageView, int position);  // 改变项时

        /**
         * Called for every page selection, including the one Bind makes for tab 0.
         */
        public void onPageSelected(View viewHead, View viewPager, int position);
        // 当页改变时
    }

    /**
     * Head_ResID other than 0 marks a head from a caller layout, whose icon PageState leaves
     * alone.
     */
    public class TabViewClass {
        public String title = "";    // 标题
        public int Head_ResID = 0; // 导航头部 layout_id
        public int DefIcon = 0;    // 默认图标
        public int SelIcon = 0;    // 选中图标
    }

    /**
     * Like the other setters, this only stores the value; the views get it the next time Bind
     * rebuilds them.
     */
    public void setHeadRes(int ResHead) {
        _ResHead = ResHead;
    }

    public void setContentRes(int ResContent) {
        _ResContent = ResContent;
    }

    public void setDirection(Direction _way) {
        _direction = _way;
    }  //两种布局方向 0-T123 或 1-T321

    /**
     * The string is parsed with Color.parseColor in InitLine, so a malformed color throws
     * IllegalArgumentException there.
     */
    public void setHeadLineColor(String _color) {
        _line_color = _color;
    }  //边条颜色

    public void setHeadHeight(int h) {
        _head_height = h;
    }  //头部高度

    public void setHeadIconHeight(int h) {
        _head_icon_height = h;
    }  //图标类型时，图标大小(dp)

    /**
     * n1 is the color of unselected heads and n2 the color of the selected head.
     */
    public void setHeadTextColor(String n1, String n2) {
        _text_defcolor = n1;
        _text_selcolor = n2;
    }  //头部默认字体颜色与选中字体颜色

    public void setHeadNumRes(int _resid) {
        _head_num_resid = _resid;
    }  //默认头部数字背景

    public void setCursorHeight(int h) {
        _cursor_height = h;
    }  //光标高度

    /**
     * The line is added without layout params, so it gets the container's defaults; only its
     * height is changed, to 1 dp.
     */
    private void InitLine() {
        if (line == null) {
            line = new View(context);
            this.addView(line);
        }
        line.setBackgroundColor(Color.parseColor(_line_color));
        ViewGroup.LayoutParams lp = line.getLayoutParams();
        lp.height = MobileHelper.dpToPX(this.context, 1f);
    }


    private void InitHead(int h) {
        if (head == null) {
            head = new LinearLayout(context);
            head.setOrientation(LinearLayout.HORIZONTAL);
            this.addView(head);
        }

        // The height comes from the _head_height field in dp; the full width lets the tab heads of
        // weight 1 split the row equally.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, MobileHelper.dpToPX(this.context, _head_height));
        head.setLayoutParams(lp);

        if (_ResHead > 0) {
            head.setBackgroundResource(_ResHead);
        }
    }

    private void InitCursor(int h) {
        if (cursor == null) {
            cursor = new ImageView(context);
            cursor.setScaleType(ImageView.ScaleType.FIT_XY);
            this.addView(cursor);
        }
        // After setCursorHide the height is 0, so the cursor takes no space.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, MobileHelper.dpToPX(this.context, _cursor_height));
        cursor.setLayoutParams(lp);
        if (!_cursor_hide) {
            cursor.setBackgroundColor(Color.parseColor(_cursor_color));
        }

    }


    public void setCursorColor(String color) {
        _cursor_color = color;
    }  //光标颜色


    /**
     * The zero height also makes Bind hide the line.
     */
    public void setCursorHide() {
        _cursor_hide = true;
        _cursor_height = 0;
    }  //隐藏光标

    private void InitViewPager() {
        if (viewPager == null) {
            viewPager = new ViewPager(context);
            viewPager.setPersistentDrawingCache(ViewPager.PERSISTENT_ANIMATION_CACHE);  //有转场效果时需要此项
            this.addView(viewPager);
        }

        // A weight on WRAP_CONTENT in a vertical LinearLayout makes the pager expand into the
        // leftover height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = _viewPager_weight;
        lp.gravity = Gravity.CENTER;

        viewPager.setLayoutParams(lp);

        if (_ResContent > 0) {
            viewPager.setBackgroundResource(_ResContent);
        }
    }


    // -------------->
    // Adds
    public void addTab(String strTitle, int Pager_Res) {
        // No icons are passed, so the head shows only the title, with the badge placed in the text
        // row.
        addTab(strTitle, 0, 0, Pager_Res, null);
    }  //导航头部只现示字(字体颜色在'setHeadTextColor'中设定)

    /**
     * Tab whose head is a caller layout. It is found by tag only, so it gets a badge, icon size or
     * text color only if it holds views tagged "Num", "Icon" or "Text". Its record keeps DefIcon
     * and SelIcon at 0.
     */
    public void addTab(int Head_Res, int Pager_Res) {
        // head Res
        View view = LayoutInflater.from(context).inflate(Head_Res, null);
        // MATCH_PARENT with weight 1 gives every head an equal share of the head row.
        LinearLayout.LayoutParams llayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llayout.gravity = Gravity.CENTER;
        llayout.weight = 1;
        view.setLayoutParams(llayout);
        // add Event
        view.setOnClickListener(new MyOnClickListener(viewHeads.size()));
        // add view
        viewHeads.add(view);

        // Set Pager Res
        View viewPage = LayoutInflater.from(context).inflate(Pager_Res, null);
        // Head and page are appended together, so each tab has the same index in viewHeads,
        // viewPages and tlist; the click listener took that index from viewHeads.size() before the
        // add.
        viewPages.add(viewPage);

        // set TabViewClass
        TabViewClass src = new TabViewClass();
        // A non-zero Head_ResID makes PageState skip icon swapping for this tab.
        src.Head_ResID = Head_Res;
        tlist.add(src);
    }

    /**
     * The page is a started activity's window rather than an inflated layout.
     */
    public void addTab(String strTitle, int _defIcon, int _MusicIcon, Class<?> Pager_ActivityClass) {
        addTab(strTitle, _defIcon, _MusicIcon, 0, Pager_ActivityClass);
    }  //导航头部包含图标(字体颜色在'setHeadTextColor'中设定)

    /**
     * The page is inflated from a layout resource.
     */
    public void addTab(String strTitle, int _defIcon, int _MusicIcon, int Pager_Res) {
        addTab(strTitle, _defIcon, _MusicIcon, Pager_Res, null);
    }  //导航头部包含图标(字体颜色在'setHeadTextColor'中设定)

    public void addTab(String strTitle, int _defIcon, int _MusicIcon, int Pager_Res, Class<?> Pager_ActivityClass) {

        // head panel (img & txt)
        RelativeLayout view = new RelativeLayout(context);
        // Same equal-weight sizing as the layout-based head.
        LinearLayout.LayoutParams llayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llayout.gravity = Gravity.CENTER;
        llayout.weight = 1;
        view.setLayoutParams(llayout);
        // add Event
        view.setOnClickListener(new MyOnClickListener(viewHeads.size()));


        // <--- panel
        LinearLayout panel = new LinearLayout(context);
        // Centered in the head; it stacks the icon row above the text row.
        RelativeLayout.LayoutParams rlayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        panel.setLayoutParams(rlayout);
        panel.setOrientation(LinearLayout.VERTICAL);


        RelativeLayout _icon = new RelativeLayout(context);
        LinearLayout.LayoutParams llayout_icon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llayout_icon.gravity = Gravity.CENTER;
        _icon.setLayoutParams(llayout_icon);

        RelativeLayout _text = new RelativeLayout(context);
        LinearLayout.LayoutParams llayout_text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llayout_text.gravity = Gravity.CENTER;
        _text.setLayoutParams(llayout_text);

        // An empty title hides the text row; a null title throws NullPointerException here.
        if (strTitle.isEmpty()) {
            _text.setVisibility(View.GONE);
        }


        // <--- 设置导航头部图标
        if (_defIcon > 0 && _MusicIcon > 0) {

            // create pic icon
            ImageView icon = new ImageView(context);
            RelativeLayout.LayoutParams rlayout_icon = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlayout_icon.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            // Bind and PageState find this view by its tag, not by the id.
            icon.setId(1001);
            icon.setTag("Icon");
            icon.setBackgroundResource(_defIcon);
            icon.setLayoutParams(rlayout_icon);


            // add to parent
            _icon.addView(icon);

            // create txt number
            _icon.addView(createNumView(icon.getId()));

            // add to panel
            panel.addView(_icon);
        }
        // end of icon --->


        // <--- 设置导航头部文本
        // create title text
        TextView txt = new TextView(context);
        RelativeLayout.LayoutParams rlayout_txt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlayout_txt.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The title starts in the default color; PageState sets the selected color when the tab is
        // chosen.
        rlayout_txt.topMargin = MobileHelper.dpToPX(this.context, 2f);
        txt.setId(1003);
        txt.setTag("Text");
        txt.setLayoutParams(rlayout_txt);
        txt.setTextColor(Color.parseColor(_text_defcolor));
        txt.setText(strTitle);

        // add to parent
        _text.addView(txt);


        // 设置导航头部数字显示
        if (_defIcon == 0 && _MusicIcon == 0) {
            // create txt number
            _text.addView(createNumView(txt.getId()));
        }


        // add to panel
        panel.addView(_text);
        // add to parent
        view.addView(panel);
        // end of text --->
        // end of panel --->


        // add view
        viewHeads.add(view);


        // <--- Set Pager Res
        View viewPage = null;
        // Layout
        if (Pager_Res > 0) {
            // If an activity class is also given, the activity's decor view below replaces this
            // layout.
            viewPage = LayoutInflater.from(context).inflate(Pager_Res, null);
        }
        // Activity
        if (Pager_ActivityClass != null) {
            // The id is the title plus the page index, so tabs with the same title still get
            // distinct ids; for example, title "Home" as the third tab gives "Home#2".
            String activityId = strTitle + "#" + viewPages.size();
            // startActivity returns the child's Window, and its decor view becomes the page.
            viewPage = mActivityManager.
                    startActivity(activityId, new Intent(context, Pager_ActivityClass).
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
            // Recorded so clearTab can destroy the activity.
            activityIds.add(activityId);
        }

        // add view
        viewPages.add(viewPage);
        // end of page --->


        // <--- set TabViewClass
        TabViewClass src = new TabViewClass();
        // SelIcon takes the second icon argument and is shown while the tab is selected.
        src.DefIcon = _defIcon;
        src.SelIcon = _MusicIcon;
        tlist.add(src);
        // end of TabViewClass --->
    }

    // 创建显示消息数字控件
    private View createNumView(int rid) {

        // Builds the badge at the top-right corner of its RelativeLayout parent.
        TextView txt = new TextView(context);
        RelativeLayout.LayoutParams rlayout_txt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlayout_txt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rlayout_txt.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rlayout_txt.topMargin = MobileHelper.dpToPX(this.context, 2f);
        rlayout_txt.rightMargin = MobileHelper.dpToPX(this.context, 10f);
        txt.setId(1002);
        txt.setTag("Num");
        txt.setLayoutParams(rlayout_txt);
        txt.setTextColor(Color.parseColor("#ffffff"));
        txt.setBackgroundColor(Color.parseColor("#0000ff"));
        txt.setText("0");
        // Starts hidden with text "0"; the listener gets it through onBindItem to show it and set
        // the count.
        txt.setVisibility(View.GONE);

        return txt;
    }


    // 关联角标
    public void Bind(OnTabListener _TabListener) {

        // Event
        TabListener = _TabListener;

        // init TabView
        initTabView();

        // <--- bind tab-item
        // build Head
        int index = 0;
        // The index of each head is also used for viewPages, so the two lists must keep the same
        // length.
        for (View view : viewHeads) {
            // add head view
            head.addView(view);
            // num and icon
            TextView Num = (TextView) viewHeads.get(index).findViewWithTag("Num");
            // findViewWithTag also checks the view itself, and the casts throw if a caller layout
            // tags a view of another type.
            ImageView Icon = (ImageView) viewHeads.get(index).findViewWithTag("Icon");
            // event
            _TabListener.onBindItem(viewHeads.get(index), Num, viewPages.get(index), index);

            // <-- Set icon size
            if (Icon != null && _head_icon_height != -1) {
                // The cast assumes the icon's parent is a RelativeLayout, which holds for heads
                // built by addTab; in a caller layout with another parent it throws
                // ClassCastException.
                RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) Icon.getLayoutParams();
                // Width and height get the same dp value, so the icon is square.
                Params.height = MobileHelper.dpToPX(context, _head_icon_height);
                Params.width = MobileHelper.dpToPX(context, _head_icon_height);
            }
            // end of <-- Set icon size

            // <-- Set Num Backgroud
            if (Num != null && _head_num_resid != -1) {
                Num.setBackgroundResource(_head_num_resid);
            }
            // end of <-- Set Num Backgroud

            // next
            index++;
        }


        // hide line
        if (_cursor_height <= 0) {
            // The line is hidden when the cursor has no height, for example after setCursorHide.
            line.setVisibility(View.GONE);
        }


        // set MyPagerAdapter
        viewPager.setAdapter(new MyPagerAdapter(viewPages));

        // set MyOnPageChangeListener
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener(cursor, context, viewPages) {
            // set Event
            @Override
            public void onPageSelected(int position) {
                // This anonymous subclass's constructor has already sized the cursor by dividing
                // the screen width by the page count, so Bind with no tabs throws
                // ArithmeticException. Here PageSelected slides the cursor, PageState recolors the
                // heads and the listener is told.
                PageSelected(position);

                // Set State
                PageState(position);

                TabListener.onPageSelected(viewHeads.get(position), viewPages.get(position), position);
            }

            // Scrolling and scroll-state changes are ignored; only settled selections have an
            // effect.
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


        ///////set Default Head
        setCurrentTab(0);
    }

    // end <-- bind

    // Get
    public int getTabCount() {
        // Equals the number of heads and pages, since every addTab appends to all three lists.
        return tlist.size();
    }  //取得Tab总数 ->integer


    // Clear
    public void clearTab() {
        // Each activity started for a page is destroyed, and its window is finished.
        for (String id : activityIds) {
            mActivityManager.destroyActivity(id, true);
        }
        activityIds.clear();
        tlist.clear();
        viewHeads.clear();
        viewPages.clear();
        // After clearing, tabs must be added and Bind called again before setCurrentTab, which
        // indexes these now-empty lists.
        removeAllViews();
    }


    // Set Default Page
    // --->
    public void setCurrentTab(int index) {

        // State
        PageState(index);
        // Event
        if (TabListener != null && index == viewPager.getCurrentItem()) {
            // ViewPager.setCurrentItem does not report onPageSelected when the index is already
            // current, so that case is reported here. Bind ends with setCurrentTab(0) while the
            // pager is on 0, so the listener hears about tab 0 from this call; for other indices
            // the page-change listener reports it.
            TabListener.onPageSelected(viewHeads.get(index), viewPages.get(index), index);
        }
        // original set
        viewPager.setCurrentItem(index);
    }
    // end --->


    // Set State
    // --->
    public void PageState(int selecteIndex) {
        // Selected tab gets SelIcon and the selected text color; every other tab gets DefIcon and
        // the default color. Caller head layouts keep their own icon. Needs tlist to stay parallel
        // to viewHeads.
        int index = 0;
        for (View item : viewHeads) {
            // Throws IndexOutOfBoundsException if tlist is shorter than viewHeads.
            TabViewClass tv = tlist.get(index);

            // 取出版位
            ImageView Icon = (ImageView) item.findViewWithTag("Icon");
            TextView Text = (TextView) item.findViewWithTag("Text");

            if (Icon != null && tv.Head_ResID == 0) {
                if (index == selecteIndex) {
                    Icon.setBackgroundResource(tv.SelIcon);
                } else {
                    Icon.setBackgroundResource(tv.DefIcon);
                }
            }
            // Caller layouts get recolored too, if they tag a TextView "Text".
            if (Text != null) {
                if (index == selecteIndex) {
                    Text.setTextColor(Color.parseColor(_text_selcolor));
                } else {
                    Text.setTextColor(Color.parseColor(_text_defcolor));
                }
            }
            index++;
        }
    }
    // end --->


    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * The tab position, taken as viewHeads.size() when the head was added.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {


            // Moving the pager starts onPageSelected through the page-change listener, unless the
            // page is already current.
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * The cursor, the width of one tab slot, and the left margin before the last move.
         */
        public ImageView ivCursor;
        public int ivCursorWidth = 0;
        public int tabWidth = 0;
        public int offsetX = 0;

        public MyOnPageChangeListener(ImageView view_cursor, Context _Context, List listViews) {
            ivCursor = view_cursor;

            DisplayMetrics dm = _Context.getResources().getDisplayMetrics();

            int screenW = dm.widthPixels;

            // Uses the screen width, not the view width, with integer division: a 1080 px screen
            // with 4 pages gives tabWidth 270, and with 7 pages gives 154, leaving 2 px unused.
            tabWidth = screenW / listViews.size();
            ivCursor.getLayoutParams().width = tabWidth;

            offsetX = 0;

            // Puts the cursor at margin 0 and starts its first, zero-length animation.
            PageSelected(0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        // State
        public void PageSelected(int index) {
            // The cast holds because the cursor was added directly to this LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivCursor.getLayoutParams();
            offsetX = lp.leftMargin;

            // The cursor moves to the slot's left edge: index 2 with tabWidth 270 gives leftMargin
            // 540.
            lp.leftMargin = tabWidth * index;

            Animation animation = null;

            // The animation starts one tabWidth back on the side it came from and ends at the new
            // margin; from 270 to 540 it runs from -270, so the cursor appears to slide from 270.
            // A jump of several tabs still slides only one tabWidth.
            if (lp.leftMargin > offsetX) {
                Log.i("ss", "leftMargin > offsetX");
                animation = new TranslateAnimation(-tabWidth, 0, 0, 0);
            } else if (lp.leftMargin < offsetX) {
                Log.i("ss", "leftMargin < offsetX");
                animation = new TranslateAnimation(tabWidth, 0, 0, 0);
            } else {
                animation = new TranslateAnimation(0, 0, 0, 0);
            }

            // fillAfter keeps the end position after the 100 ms slide.
            animation.setFillAfter(true);
            animation.setDuration(100);
            ivCursor.startAnimation(animation);

        }

        // Event
        @Override
        public void onPageSelected(int index) {
        }
    }

    /**
     * Pager
     */
    public class MyPagerAdapter extends PagerAdapter {
        /**
         * The same list object as viewPages, not a copy.
         */
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        /**
         * Only detaches the view; it stays in the list and is added again when the page returns.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {


            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        /**
         * The page view itself is the key, matched by identity in isViewFromObject; a null page
         * from a tab without layout or activity makes addView throw.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, and restoreState ignores its input, so the pages are not restored
            // from saved state.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }


}
