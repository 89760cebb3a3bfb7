/*
 * Provides a vertical tab widget: a row of tab headers with a sliding cursor, a one-pixel-style
 * separator and a content frame that shows the page of the selected tab. Callers set appearance
 * through the setters, register tabs with the addTab overloads and then call Bind. Each addTab
 * call builds a header view and appends an entry to three parallel lists (viewHeads, baseTab,
 * tlist), all indexed by tab position. Bind lays out the head, line and content in the order given
 * by the direction, attaches the headers, applies sizes and selects tab_index. Every selection,
 * whether from a click or from setTabIndex, runs MyOnClickListener.onClick. That method swaps the
 * page in the content frame, recolors the headers, moves the cursor and notifies the listener,
 * while clearTab resets everything so tabs can be added and bound again.
 */
package Fast.View;

import Fast.Activity.BaseFragmentV1;
import Fast.Activity.BaseTabFragment;
import Fast.Helper.MobileHelper;
import Fast.Helper.UtilHelper;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabFramentViewV1 extends LinearLayout {
    public static String TAG = "TabFramentViewV1";
    /**
     * Set by Bind; both callbacks are skipped while it is null.
     */
    OnTabListener TabListener;
    // 行
    private LinearLayout head = null;
    // 内容
    private FrameLayout content = null;
    // 分隔线
    private View line = null;
    /**
     * In dp; converted to pixels with MobileHelper.dpToPX wherever it is applied, including inside
     * the addTab overloads, so it must be set before the tabs are added.
     */
    private int _head_height = 40;
    // ICON
    private int _head_icon_height = -1;
    // 索引
    private int _head_num_resid = -1;
    // 游标高度(<=0不显示)
    private int _cursor_height = 2;
    /**
     * -1 lets the content frame take the remaining height by weight, 0 hides it in Bind, and a
     * positive value fixes it to that many dp.
     */
    private int _content_height = -1;
    /**
     * -1 keeps the 1dp height set by InitLine, 0 hides the line, and a positive value sets it in
     * dp.
     */
    private int _line_height = -1;
    /**
     * viewHeads, baseTab and tlist always grow together in the private addTab methods, so one
     * position refers to the same tab in all three.
     */
    private ArrayList<View> viewHeads = new ArrayList<View>();
    private ArrayList<BaseTab> baseTab = new ArrayList<BaseTab>();
    /**
     * Replaced by UtilHelper.generateViewId when the content frame is created; that id is the
     * container id used by the fragment transactions.
     */
    private int viewFrameId = 10000;
    private String _line_color = "#cccccc";
    private String _cursor_color = "#f2782f";
    private String _text_defcolor = "#666666";
    private String _text_selcolor = "#f2782f";
    // 方向
    private Direction _direction = Direction.T123;
    /**
     * 1 puts fixed-width headers in a horizontal scroll view; any other value spreads the headers
     * over the row by equal weight.
     */
    private int _head_mode = 0;
    // 当前页
    private int tab_index = 0;
    // 滚动行宽度
    private int _head_scroll_width = 100;

    /**
     * The cursor's tag holds the x offset in pixels that its last animation ended at.
     */
    ImageView scroll_cursor = null;
    LinearLayout scroll_nav = null;
    private List<TabViewClass> tlist = new ArrayList<TabViewClass>();
    private Context context;
    DisplayMetrics dm;
    int screenW;
    /**
     * Pixels the cursor moves per tab: the dp scroll width in mode 1, otherwise the screen width
     * divided by the tab count, e.g. 1080 / 4 = 270.
     */
    int tabWidth_scroll = 0;
    int tabWidth = 0;

    /**
     * Selecting a tab of one kind clears the other of these two fields, so after a
     * fragment-bearing tab is selected only one of them is set.
     */
    private BaseFragmentV1 _currBaseFragment = null;
    private BaseTabFragment _currBaseTabFragment = null;

    public TabFramentViewV1(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TabFramentViewV1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TabFramentViewV1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        // In the layout editor preview the setup is skipped; otherwise the screen width is
        // recorded for the fixed-mode cursor step.
        if (!this.isInEditMode()) {
            viewFrameId = (int) System.currentTimeMillis();
            dm = context.getResources().getDisplayMetrics();
            screenW = dm.widthPixels;
            // Vertical so that the head, line and content stack one above another.
            setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * Drops the head and cursor references so they are rebuilt, while InitLine and InitContent
     * reuse their views when they already exist.
     */
    private void initTabView() {
        scroll_cursor = null;
        head = null;
        line = null;
        // T123 stacks head, line and content from top to bottom; T321 stacks content, line and
        // head, so the headers sit at the bottom.
        switch (_direction) {
            case T123:
                switch (_head_mode) {
                    case 1:
                        InitHead_Scroll(_head_height);
                        tabWidth_scroll = MobileHelper.dpToPX(context,
                                _head_scroll_width);
                        break;
                    default:
                        InitHead_Fixed(_head_height);
                        // Computed only when tabs exist, which avoids dividing by zero; with no
                        // tabs the previous value stays.
                        if (viewHeads.size() > 0)
                            tabWidth_scroll = (screenW / viewHeads.size());
                        break;
                }
                InitLine();
                InitContent();
                break;
            case T321:
                InitContent();
                InitLine();
                switch (_head_mode) {
                    case 1:
                        InitHead_Scroll(_head_height);
                        tabWidth_scroll = MobileHelper.dpToPX(context,
                                _head_scroll_width);
                        break;
                    default:
                        InitHead_Fixed(_head_height);
                        if (viewHeads.size() > 0)
                            tabWidth_scroll = (screenW / viewHeads.size());
                        break;
                }
                break;
        }

        // 重新绘制游标宽度
        if (scroll_cursor != null) {
            // Sizes the cursor to exactly one tab width so it covers the selected header.
            scroll_cursor.getLayoutParams().width = tabWidth_scroll;
        }
    }

    /**
     * 行
     *
     * @param head_mode
     */
    public void setHeadMode(int head_mode) {
        this._head_mode = head_mode;
    }

    /**
     * 滚动行宽度
     *
     * @param head_scroll_width
     */
    public void setHeadScrollWitdh(int head_scroll_width) {
        this._head_scroll_width = head_scroll_width;
    }

    /**
     * 内容高度
     *
     * @param content_height
     */
    public void setContentHeight(int content_height) {
        this._content_height = content_height;
    }

    /**
     * 上下方向
     *
     * @param _direction
     */
    public void setDirection(Direction _direction) {
        this._direction = _direction;
    }

    /**
     * 分隔线颜色
     *
     * @param _line_color
     */
    public void setHeadLineColor(String _line_color) {
        this._line_color = _line_color;
    }

    /**
     * 分隔线高度
     *
     * @param _line_height
     */
    public void setHeadLineHeight(int _line_height) {
        this._line_height = _line_height;
    }

    /**
     * 行高度
     *
     * @param height
     */
    public void setHeadHeight(int height) {
        this._head_height = height;
    }

    /**
     * ICON高度
     *
     * @param height
     */
    public void setHeadIconHeight(int height) {
        this._head_icon_height = height;
    }

    /**
     * 行字体颜色
     *
     * @param _text_defcolor
     * @param _text_selcolor
     */
    public void setHeadTextColor(String _text_defcolor, String _text_selcolor) {
        this._text_defcolor = _text_defcolor;
        this._text_selcolor = _text_selcolor;
    }

    public void setHeadNumRes(int head_num_resid) {
        this._head_num_resid = head_num_resid;
    }

    /**
     * 游标高度
     *
     * @param height
     */
    public void setCursorHeight(int height) {
        this._cursor_height = height;
    }

    /**
     * 分隔线
     */
    private void InitLine() {
        // Created and added only once; later calls just restyle the same view.
        if (line == null) {
            line = new View(context);
            addView(line);
        }

        line.setBackgroundColor(Color.parseColor(_line_color));
        // Default height of 1dp; Bind overrides it when _line_height is 0 or positive.
        line.getLayoutParams().height = MobileHelper.dpToPX(context, 1.0F);
    }

    /**
     * 上方行
     *
     * @param height
     */
    private void InitHead_Scroll(int height) {
        // 定义行
        head = new LinearLayout(context);
        // Builds head, then a HorizontalScrollView, then a vertical panel holding the header row
        // and the cursor; onScrollCursor finds the scroll view as the head's first child, so that
        // nesting must stay.
        head.setOrientation(LinearLayout.HORIZONTAL);
        addView(head);
        LinearLayout.LayoutParams RelHeadParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        head.setLayoutParams(RelHeadParams);
        {
            // 滚动层
            HorizontalScrollView scroll_view = new HorizontalScrollView(context);
            scroll_view.setHorizontalScrollBarEnabled(false);
            head.addView(scroll_view);
            LinearLayout.LayoutParams ScrollParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            scroll_view.setLayoutParams(ScrollParams);

            // 定义 scroll_panel
            LinearLayout scroll_panel = new LinearLayout(context);
            scroll_panel.setOrientation(LinearLayout.VERTICAL);
            scroll_view.addView(scroll_panel);

            // The cursor goes under the titles for T123 and above them for T321, so it always lies
            // next to the content side.
            switch (_direction) {
                case T123:
                    // [图片导航] 标题
                    scroll_nav = new LinearLayout(context);
                    scroll_nav.setOrientation(LinearLayout.HORIZONTAL);
                    scroll_panel.addView(scroll_nav);
                    // [图片导航] 下方滚动条
                    scroll_cursor = new ImageView(context);
                    scroll_cursor.setScaleType(ImageView.ScaleType.FIT_XY);
                    scroll_cursor
                            .setBackgroundColor(Color.parseColor(_cursor_color));
                    scroll_panel.addView(scroll_cursor);
                    break;
                case T321:
                    // [图片导航] 下方滚动条
                    scroll_cursor = new ImageView(context);
                    scroll_cursor.setScaleType(ImageView.ScaleType.FIT_XY);
                    scroll_cursor
                            .setBackgroundColor(Color.parseColor(_cursor_color));
                    scroll_panel.addView(scroll_cursor);
                    // [图片导航] 标题
                    scroll_nav = new LinearLayout(context);
                    scroll_nav.setOrientation(LinearLayout.HORIZONTAL);
                    scroll_panel.addView(scroll_nav);
                    break;
            }

            FrameLayout.LayoutParams scroll_panel_params = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            scroll_panel.setLayoutParams(scroll_panel_params);

            LinearLayout.LayoutParams scroll_cursor_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    MobileHelper.dpToPX(context, _cursor_height));
            // Cursor height comes from _cursor_height in dp; Bind hides the cursor when that value
            // is 0 or less.
            scroll_cursor.setLayoutParams(scroll_cursor_params);

            LinearLayout.LayoutParams scroll_nav_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            scroll_nav.setLayoutParams(scroll_nav_params);
        }
    }

    /**
     * 上方行
     *
     * @param height
     */
    private void InitHead_Fixed(int height) {
        // 定义行
        head = new LinearLayout(context);
        // Same tree as the scroll variant but with a plain LinearLayout in place of the scroll
        // view, so the headers cannot scroll and share the width by weight.
        head.setOrientation(LinearLayout.HORIZONTAL);
        addView(head);
        LinearLayout.LayoutParams RelHeadParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        head.setLayoutParams(RelHeadParams);
        {
            // 滚动层
            LinearLayout scroll_view = new LinearLayout(context);
            head.addView(scroll_view);
            LinearLayout.LayoutParams ScrollParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            scroll_view.setLayoutParams(ScrollParams);

            // 定义 scroll_panel
            LinearLayout scroll_panel = new LinearLayout(context);
            scroll_panel.setOrientation(LinearLayout.VERTICAL);
            scroll_view.addView(scroll_panel);

            switch (_direction) {
                case T123:
                    // [图片导航] 标题
                    scroll_nav = new LinearLayout(context);
                    scroll_nav.setOrientation(LinearLayout.HORIZONTAL);
                    scroll_panel.addView(scroll_nav);
                    // [图片导航] 下方滚动条
                    scroll_cursor = new ImageView(context);
                    scroll_cursor.setScaleType(ImageView.ScaleType.FIT_XY);
                    scroll_cursor
                            .setBackgroundColor(Color.parseColor(_cursor_color));
                    scroll_panel.addView(scroll_cursor);
                    break;
                case T321:
                    // [图片导航] 下方滚动条
                    scroll_cursor = new ImageView(context);
                    scroll_cursor.setScaleType(ImageView.ScaleType.FIT_XY);
                    scroll_cursor
                            .setBackgroundColor(Color.parseColor(_cursor_color));
                    scroll_panel.addView(scroll_cursor);
                    // [图片导航] 标题
                    scroll_nav = new LinearLayout(context);
                    scroll_nav.setOrientation(LinearLayout.HORIZONTAL);
                    scroll_panel.addView(scroll_nav);
                    break;
            }

            LinearLayout.LayoutParams scroll_panel_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            scroll_panel.setLayoutParams(scroll_panel_params);

            LinearLayout.LayoutParams scroll_cursor_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    MobileHelper.dpToPX(context, _cursor_height));
            scroll_cursor.setLayoutParams(scroll_cursor_params);

            LinearLayout.LayoutParams scroll_nav_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            scroll_nav.setLayoutParams(scroll_nav_params);
        }
    }

    /**
     * 内容
     */
    private void InitContent() {
        // Created once and kept until clearTab sets it to null, so fragments added earlier stay
        // attached to the same container id.
        if (content == null) {
            viewFrameId = UtilHelper.generateViewId();
            content = new FrameLayout(context);
            content.setId(viewFrameId);
            addView(content);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // MATCH_PARENT with weight 1 makes the frame fill whatever height the head and line leave;
        // Bind switches to a fixed height and weight 0 when _content_height is positive.
        params.weight = 1;
        this.content.setLayoutParams(params);
    }

    /**
     * 游标颜色
     *
     * @param color
     */
    public void setCursorColor(String color) {
        this._cursor_color = color;
    }

    /**
     * Nothing happens when the target is already current. Otherwise every tab fragment is hidden,
     * the target is added under the content frame's id with its tab title as tag if it is not yet
     * added, and then shown in the same commit.
     */
    private void switchFragment(BaseFragmentV1 from, BaseFragmentV1 to, int postion) {
        /** 判断是否为当前页 */
        if (_currBaseFragment != to) {
            _currBaseFragment = to;
            FragmentManager manager = ((FragmentActivity) context)
                    .getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            for (BaseTab item : baseTab) {
                if (item._BaseFragment != null)
                    transaction.hide(item._BaseFragment);
            }
            if (!to.isAdded()) { /** 隐藏当前的fragment，add下一个到Activity中 */
                transaction.add(content.getId(), to,
                        tlist.get(postion).title);
            }
            transaction.show(to).commit(); /** 隐藏当前的fragment，显示下一个 */
        }
    }

    /**
     * 添加标签
     */
    public void addTab(String title) {
        // A tab with an empty BaseTab has no page; selecting it only updates the headers and the
        // cursor and fires onPageSelected.
        addTab(title, 0, 0, new BaseTab());
    }

    /**
     * 添加标签
     */
    public void addTab(String title, BaseTabFragment childTab) {
        addTab(title, 0, 0, new BaseTab(childTab));
    }

    /**
     * 添加标签
     */
    public void addTab(String title, BaseFragmentV1 childTab) {
        addTab(title, 0, 0, new BaseTab(childTab));
    }

    /**
     * 添加标签
     *
     * @param title
     */
    public void addTab(String title, int DefIcon, int SelIcon) {
        // Icon resource ids of 0 give a text-only header.
        addTab(title, DefIcon, SelIcon, new BaseTab());
    }

    /**
     * 添加标签
     *
     * @param title
     */
    public void addTab(String title, int DefIcon, int SelIcon,
                       BaseFragmentV1 childTab) {
        addTab(title, DefIcon, SelIcon, new BaseTab(childTab));
    }

    /**
     * 添加标签
     *
     * @param title
     */
    public void addTab(String title, int DefIcon, int SelIcon,
                       BaseTabFragment childTab) {
        addTab(title, DefIcon, SelIcon, new BaseTab(childTab));
    }

    /**
     * 添加标签
     */
    public void addTab(int Head_ResID) {
        // Builds the header by inflating a layout resource instead of building it in code.
        addTab(Head_ResID, new BaseTab());
    }

    /**
     * 添加标签
     */
    public void addTab(int Head_ResID, BaseFragmentV1 childTab) {
        addTab(Head_ResID, new BaseTab(childTab));
    }

    /**
     * 添加标签
     */
    public void addTab(int Head_ResID, BaseTabFragment childTab) {
        addTab(Head_ResID, new BaseTab(childTab));
    }

    /**
     * 添加标签
     *
     * @param Head_ResID
     * @param childTab
     */
    private void addTab(int Head_ResID, BaseTab childTab) {
        // The inflated header takes part in Bind and selection only through child views tagged
        // "Num", "Icon" and "Text", which are looked up by tag.
        View headView = LayoutInflater.from(context).inflate(Head_ResID, null);
        switch (_head_mode) {
            case 1:
                LinearLayout.LayoutParams HC = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        MobileHelper.dpToPX(context, _head_height));

                HC.gravity = Gravity.CENTER;
                HC.width = MobileHelper.dpToPX(context, _head_scroll_width);
                headView.setLayoutParams(HC);
                // The listener gets viewHeads.size() before the header is appended, which is the
                // position the new tab takes.
                headView.setOnClickListener(new MyOnClickListener(viewHeads
                        .size()));
                break;
            default:
                // In fixed mode weight 1 makes the headers share the row equally; Bind sets the
                // weight again when it attaches them.
                LinearLayout.LayoutParams HCI = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                HCI.gravity = Gravity.CENTER;
                HCI.weight = 1;
                headView.setLayoutParams(HCI);
                headView.setOnClickListener(new MyOnClickListener(viewHeads
                        .size()));
                break;
        }

        viewHeads.add(headView);
        baseTab.add(childTab);
        TabViewClass src = new TabViewClass();
        // A nonzero Head_ResID marks the tab as inflated, and onClickState then leaves its icon
        // alone.
        src.Head_ResID = Head_ResID;
        tlist.add(src);
    }

    /**
     * 添加标签
     *
     * @param title
     * @param childTab
     */
    private void addTab(String title, int DefIcon, int SelIcon, BaseTab childTab) {
        // Builds a RelativeLayout header containing a vertical panel with an optional icon box
        // above a text box.
        RelativeLayout headView = new RelativeLayout(context);
        switch (_head_mode) {
            case 1:
                LinearLayout.LayoutParams HC = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        MobileHelper.dpToPX(context, _head_height));

                HC.gravity = Gravity.CENTER;
                HC.width = MobileHelper.dpToPX(context, _head_scroll_width);
                headView.setLayoutParams(HC);
                headView.setOnClickListener(new MyOnClickListener(viewHeads
                        .size()));
                break;
            default:
                LinearLayout.LayoutParams HCI = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                HCI.gravity = Gravity.CENTER;
                HCI.weight = 1;
                headView.setLayoutParams(HCI);
                headView.setOnClickListener(new MyOnClickListener(viewHeads
                        .size()));
                break;
        }

        // 树干
        LinearLayout panel = new LinearLayout(context);
        RelativeLayout.LayoutParams TOP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TOP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        panel.setLayoutParams(TOP);
        panel.setOrientation(LinearLayout.VERTICAL);

        // 图标
        RelativeLayout _icon = new RelativeLayout(context);
        LinearLayout.LayoutParams _icon_params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        _icon_params.gravity = Gravity.CENTER;
        _icon.setLayoutParams(_icon_params);
        // 文字
        RelativeLayout _text = new RelativeLayout(context);
        LinearLayout.LayoutParams _text_params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        _text_params.gravity = Gravity.CENTER;
        _text.setLayoutParams(_text_params);

        // An empty title hides the text box, but the TextView is still created so onClickState can
        // recolor it.
        if (title.isEmpty()) {
            _text.setVisibility(View.GONE);
        }

        // The icon is shown only when both icon ids are positive. If only one is set, the tab gets
        // neither an icon nor a badge, because the badge check below needs both to be 0.
        if (DefIcon > 0 && SelIcon > 0) {
            /** 图标 */
            ImageView icon = new ImageView(context);
            RelativeLayout.LayoutParams ICONS = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ICONS.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            // These ids repeat in every header; lookups elsewhere go by tag within each header,
            // not by id.
            icon.setId(1001);
            icon.setTag("Icon");
            icon.setBackgroundResource(DefIcon);
            icon.setLayoutParams(ICONS);
            _icon.addView(icon);
            // The badge sits in the icon box when there is an icon, otherwise in the text box.
            _icon.addView(createNumView(icon.getId()));
            panel.addView(_icon);
        }

        /** 文字 */
        TextView txt = new TextView(context);
        RelativeLayout.LayoutParams TEXTS = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TEXTS.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        TEXTS.topMargin = MobileHelper.dpToPX(context, 2.0F);
        txt.setId(1003);
        txt.setTag("Text");
        txt.setLayoutParams(TEXTS);
        txt.setTextColor(Color.parseColor(_text_defcolor));
        txt.setText(title);
        _text.addView(txt);
        if (DefIcon == 0 && SelIcon == 0)
            _text.addView(createNumView(txt.getId()));
        panel.addView(_text);

        headView.addView(panel);

        viewHeads.add(headView);
        baseTab.add(childTab);
        TabViewClass src = new TabViewClass();
        src.title = title;
        src.DefIcon = DefIcon;
        src.SelIcon = SelIcon;
        tlist.add(src);
    }

    /**
     * Creates the count badge hidden with the text "0"; it is handed to onBindItem as the Number
     * view so the listener can fill it in and show it.
     */
    private View createNumView(int viewId) {
        /** 索引 */
        TextView num = new TextView(context);
        RelativeLayout.LayoutParams NUM = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the top-right corner of the box it is added to, with small top and right
        // margins.
        NUM.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        NUM.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        NUM.topMargin = MobileHelper.dpToPX(context, 2.0F);
        NUM.rightMargin = MobileHelper.dpToPX(context, 10.0F);
        num.setId(1002);
        num.setTag("Num");
        num.setLayoutParams(NUM);
        num.setTextColor(Color.parseColor("#ffffff"));
        num.setBackgroundColor(Color.parseColor("#0000ff"));
        num.setText("0");
        num.setVisibility(View.GONE);
        num.setGravity(Gravity.CENTER);
        return num;
    }

    /**
     * 构建tab
     */
    public void Bind(OnTabListener tabListener) {
        // Must run after the tabs are added, because it attaches exactly the headers already in
        // viewHeads and then selects tab_index. With no tabs, that selection calls baseTab.get on
        // an empty list and throws IndexOutOfBoundsException.
        this.TabListener = tabListener;
        initTabView();

        int index = 0;
        for (View headView : viewHeads) {
            switch (_head_mode) {
                case 1:
                    // In mode 1 each header gets a fixed width and height in dp so the row can be
                    // wider than the screen and scroll.
                    scroll_nav.addView(headView);

                    LinearLayout.LayoutParams headViewParams1 = (LinearLayout.LayoutParams) headView
                            .getLayoutParams();
                    headViewParams1.width = MobileHelper.dpToPX(context,
                            this._head_scroll_width);
                    headViewParams1.height = MobileHelper.dpToPX(context,
                            this._head_height);
                    headView.setLayoutParams(headViewParams1);
                    break;
                default:
                    scroll_nav.addView(headView);
                    LinearLayout.LayoutParams headViewParams = (LinearLayout.LayoutParams) headView
                            .getLayoutParams();
                    // In other modes only the height is fixed and weight 1 divides the width
                    // evenly.
                    headViewParams.weight = 1;
                    headViewParams.height = MobileHelper.dpToPX(context,
                            this._head_height);
                    headView.setLayoutParams(headViewParams);
                    break;
            }
            TextView Num = (TextView) viewHeads.get(index).findViewWithTag(
                    "Num");
            ImageView Icon = (ImageView) viewHeads.get(index).findViewWithTag(
                    "Icon");
            // -1 means the icon keeps its own size; any other value makes it a square of that many
            // dp.
            if (Icon != null && this._head_icon_height != -1) {
                RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) Icon
                        .getLayoutParams();
                Params.height = MobileHelper.dpToPX(context,
                        this._head_icon_height);
                Params.width = MobileHelper.dpToPX(context,
                        this._head_icon_height);
            }
            if (Num != null && this._head_num_resid != -1) {
                Num.setBackgroundResource(this._head_num_resid);
            }

            if (TabListener != null) {
                BaseTab _base = baseTab.get(index);
                // The listener gets the fragment's view, or the content frame when the tab has no
                // BaseFragmentV1 or its getView returns null.
                View fragmentView =
                        _base._BaseFragment != null ? _base._BaseFragment.getView() :
                                null;
                if (fragmentView == null) {
                    fragmentView = content;
                }
                TabListener.onBindItem(headView,
                        Num,
                        fragmentView,
                        index);
            }
            index += 1;
        }
        // A cursor height of 0 or less hides the cursor, while its position is still tracked.
        if (this._cursor_height <= 0)
            scroll_cursor.setVisibility(View.GONE);

        // 内容高度
        if (this._content_height == 0) {
            content.setVisibility(View.GONE);
        } else if (this._content_height > 0) {
            LinearLayout.LayoutParams contentp = (LinearLayout.LayoutParams) content
                    .getLayoutParams();
            contentp.height = MobileHelper.dpToPX(context, _content_height);
            contentp.weight = 0;
            content.setLayoutParams(contentp);
        }

        // 分隔线高度
        if (this._line_height == 0) {
            line.setVisibility(View.GONE);
        } else if (this._line_height > 0) {
            LinearLayout.LayoutParams linep = (LinearLayout.LayoutParams) line
                    .getLayoutParams();
            linep.height = MobileHelper.dpToPX(context, _line_height);
            line.setLayoutParams(linep);
        }
        // Selects the stored index (0 by default or after clearTab) through the same path as a
        // click, so onPageSelected fires once during Bind.
        setTabIndex(tab_index);
    }

    /**
     * 取Tab个数
     */
    public int getTabCount() {
        // Equals the number of addTab calls since the last clearTab.
        return tlist.size();
    }

    /**
     * 清空标签
     */
    public void clearTab() {
        // All added fragments are removed in one transaction; executePendingTransactions runs it
        // at once, before the views and lists are dropped.
        FragmentTransaction transaction = null;
        for (BaseTab item : baseTab) {
            if (item._BaseFragment != null && item._BaseFragment.isAdded()) {
                if (transaction == null)
                    transaction = ((FragmentActivity) context).getFragmentManager().beginTransaction();
                transaction.remove(item._BaseFragment);
            }
        }
        if (transaction != null) {
            transaction.commit();
            ((FragmentActivity) context).getFragmentManager().executePendingTransactions();
        }
        tlist.clear();
        viewHeads.clear();
        baseTab.clear();
        _currBaseFragment = null;
        _currBaseTabFragment = null;
        tab_index = 0;
        // Removes the head, line and content views; content is set to null so the next Bind
        // creates a new frame with a new id.
        removeAllViews();
        content = null;
    }

    /**
     * 指定tab_index 焦点
     */
    public void setTabIndex(int index) {
        // Runs the full selection path, including the listener, even when the index is already
        // selected.
        this.tab_index = index;
        MyOnClickListener clickListener = new MyOnClickListener(index);
        clickListener.onClick();
    }

    public int getTabIndex() {
        return this.tab_index;
    }

    /**
     * 切换状态
     */
    public void onClickState(int selectedIndex) {
        // Walks all headers. The selected one gets SelIcon and the selected text color, and the
        // others get DefIcon and the default color. Icons are swapped only for headers built in
        // code (Head_ResID 0), while any header with a "Text" child is recolored.
        int index = 0;
        for (View item : viewHeads) {
            TabViewClass tv = tlist.get(index);
            ImageView Icon = (ImageView) item.findViewWithTag("Icon");
            TextView Text = (TextView) item.findViewWithTag("Text");
            if (Icon != null && tv.Head_ResID == 0) {
                if (index == selectedIndex) {
                    Icon.setBackgroundResource(tv.SelIcon);
                } else {
                    Icon.setBackgroundResource(tv.DefIcon);
                }
            }
            if (Text != null) {
                if (index == selectedIndex) {
                    Text.setTextColor(Color.parseColor(_text_selcolor));
                } else {
                    Text.setTextColor(Color.parseColor(_text_defcolor));
                }
            }
            index++;
        }

    }

    public void setTabOnRefresh() {
        // 通知当前页，刷新
        if (_currBaseFragment != null && _currBaseFragment.isFrame()) {
            _currBaseFragment._OnRefresh();
        }
    }

    /**
     * 界面束
     */
    public class BaseTab {
        /**
         * Each public constructor sets at most one of the two fields; the empty constructor leaves
         * both null for a tab without a page.
         */
        public BaseFragmentV1 _BaseFragment = null;
        public BaseTabFragment _BaseTabFragment = null;

        public BaseTab() {
        }

        public BaseTab(BaseFragmentV1 _BaseFragmentV1) {
            this._BaseFragment = _BaseFragmentV1;
        }

        public BaseTab(BaseTabFragment _BaseTabFragment) {
            this._BaseTabFragment = _BaseTabFragment;
        }
    }

    /**
     * Per-tab data read by onClickState: the title, the inflated layout id, or the two icon ids.
     */
    public class TabViewClass {
        // 标题
        public String title = "";
        // Head
        public int Head_ResID = 0;
        // 默认图标
        public int DefIcon = 0;
        // 选中 图标
        public int SelIcon = 0;
    }

    /**
     * onBindItem is called once per tab during Bind; onPageSelected is called on every selection,
     * including the first one in Bind and repeated clicks on the same tab.
     */
    public interface OnTabListener {
        public void onBindItem(View Head, View Number, View Content, int index);

        public void onPageSelected(View Head, View Content, int index);
    }

    /**
     * T123 puts the head above the content and T321 puts it below.
     */
    public enum Direction {
        T123, T321;
    }

    public class MyOnClickListener implements OnClickListener {
        /**
         * The tab position is fixed when the listener is created; offsetX is refreshed from the
         * cursor's tag before each animation.
         */
        private int index = 0;
        private int offsetX = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            onClick();
        }

        public void onClick() {
            // Reads baseTab at the stored position, so the position must lie within the tabs added
            // so far.
            BaseTab _base = baseTab.get(index);
            if (_base._BaseFragment != null) {
                // A BaseTabFragment's view is a plain child of the frame and is not managed by the
                // FragmentManager, so it is removed by hand before a fragment is shown.
                if (_currBaseTabFragment != null) {
                    content.removeView(_currBaseTabFragment.CurrView);
                    _currBaseTabFragment = null;
                }
                TabFramentViewV1.this.switchFragment(_currBaseFragment,
                        _base._BaseFragment, index);
            } else if (_base._BaseTabFragment != null) {
                if (_currBaseTabFragment != _base._BaseTabFragment) {
                    // The current fragment is hidden in its own transaction so that it does not
                    // show behind the BaseTabFragment's view.
                    if (_currBaseFragment != null) {
                        ((FragmentActivity) context).getFragmentManager()
                                .beginTransaction().hide(_currBaseFragment).commit();
                        _currBaseFragment = null;
                    }
                    // Kept so its view can be removed after the new tab's view is built.
                    BaseTabFragment prevTabFragment = _currBaseTabFragment;
                    _currBaseTabFragment = _base._BaseTabFragment;
                    // A BaseTabFragment builds its view again each time it becomes current. The
                    // previous one's view is then removed and the content frame receives that view.
                    _base._BaseTabFragment.onCreateView(context);
                    if (prevTabFragment != null)
                        content.removeView(prevTabFragment.CurrView); // 每次都需要删除之前已经存在的Fragment
                    content.addView(_base._BaseTabFragment.CurrView);
                }
            }
            // 选中状态
            onClickState(index);
            // 滚动头
            onScrollCursor(index);
            // 选中事件
            if (TabListener != null) {
                View fragmentView =
                        _base._BaseFragment != null ? _base._BaseFragment.getView() :
                                null;
                if (fragmentView == null) {
                    fragmentView = content;
                }
                TabListener.onPageSelected(viewHeads.get(index),
                        fragmentView,
                        index);
            }
        }

        /**
         * Animates the cursor from the last recorded offset to position × tabWidth_scroll; for
         * example with a 270px step, moving from tab 1 to tab 3 slides it from 270 to 810. The
         * first time the tag is null, so it starts at 0.
         */
        public void onScrollCursor(int position) {
            if (scroll_cursor != null) {
                // 移动头
                if (scroll_cursor.getTag() != null) {
                    offsetX = Integer.parseInt(scroll_cursor.getTag()
                            .toString());
                }

                switch (TabFramentViewV1.this._head_mode) {
                    case 1:
                        HorizontalScrollView scroll_view = (HorizontalScrollView) head
                                .getChildAt(0);
                        // 标签中间
                        scroll_view.smoothScrollTo(
                                ((position - 2) * tabWidth_scroll), 0);
                        break;
                    default:
                        break;
                }
                TranslateAnimation animation = new TranslateAnimation(offsetX,
                        tabWidth_scroll * position, 0, 0);
                // 定义动画效果的模式
                animation.setFillAfter(true);
                animation.setDuration(300);
                scroll_cursor.startAnimation(animation);
                // Stores the end offset so the next animation starts from where this one stopped.
                scroll_cursor.setTag(tabWidth_scroll * position);
            }
        }
    }

}
