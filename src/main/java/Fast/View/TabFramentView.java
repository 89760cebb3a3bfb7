/*
 * Builds a tab bar plus a content area on top of a vertical LinearLayout. Callers queue tabs with
 * addTab, and each call stores a head view, a BaseTab holding at most one fragment, and a
 * TabViewClass record at the same index in three parallel lists. Bind then creates the head,
 * divider and content views in the order set by Direction, attaches the queued heads, applies the
 * size settings, reports each tab to the OnTabListener, and selects tab 0. Selecting a tab, by
 * click or by setCurrentTab, swaps what the content frame shows, recolours the heads and slides
 * the cursor strip under the chosen head. Most setters are only read later by addTab or Bind, so
 * they must be called before those.
 */
package Fast.View;

import Fast.Activity.BaseFragment;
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

/**
 * A vertical LinearLayout whose children are all created in code by Bind. In the layout editor
 * init returns early and the view stays empty.
 */
public class TabFramentView extends LinearLayout {
    public static String TAG = "TabFramentView";
    /**
     * screenW is the display width in pixels, read once in init. Fixed head mode divides it evenly
     * among the tabs to get the cursor width.
     */
    DisplayMetrics dm;
    int screenW = 0;
    int tabWidth = 0;
    /**
     * Optional callback; when it is null, onBindItem and onPageSelected are simply skipped.
     */
    OnTabListener TabListener;
    private Context context;

    public TabFramentView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TabFramentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TabFramentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Captures the display width and forces vertical stacking so head, divider and content pile up
     * in the order initTabView adds them. The id set here is replaced by a generated one when
     * InitContent first creates the content frame.
     */
    private void init() {
        if (isInEditMode()) return;
        viewFrameId = (int) System.currentTimeMillis();
        dm = context.getResources().getDisplayMetrics();
        screenW = dm.widthPixels;
        this.setOrientation(LinearLayout.VERTICAL); //垂直
    }

    /**
     * Child views built during Bind: head and line are rebuilt on each build, while content is
     * reused once created until clearTab nulls it.
     */
    private LinearLayout head = null;
    private FrameLayout content = null;
    private View line = null;

    //--------------------------------------

    private int _head_height = 40;      //头部高度
    /**
     * -1 leaves the icon at its drawable size; any other value is applied in dp to both the icon's
     * width and height in Bind.
     */
    private int _head_icon_height = -1;

    /**
     * -1 keeps the badge's plain colour background; any other value is set by Bind as the badge's
     * background resource.
     */
    private int _head_num_resid = -1;
    /**
     * In dp; Bind hides the cursor strip when this is zero or negative.
     */
    private int _cursor_height = 2;     //指示层高度

    /**
     * -1 lets the content frame take the remaining space through weight 1, 0 hides it, and a
     * positive value gives a fixed dp height with the weight cleared.
     */
    private int _content_height = -1;   //装载层高度
    /**
     * -1 keeps the 1dp height InitLine sets, 0 hides the divider, and a positive value replaces it
     * with that many dp.
     */
    private int _line_height = -1;

    /**
     * viewHeads, baseTab and tlist are parallel lists: index i in each describes the same tab, and
     * click handling, Bind and onClickState all look entries up by that shared index.
     */
    private ArrayList<View> viewHeads = new ArrayList<View>();
    private ArrayList<BaseTab> baseTab = new ArrayList<BaseTab>();
    /**
     * Id of the content frame; fragment transactions add fragments into it through
     * content.getId().
     */
    private int viewFrameId = 10000;

    /**
     * All colour strings go through Color.parseColor, which throws IllegalArgumentException for a
     * string it cannot parse.
     */
    private String _line_color = "#cccccc";
    private String _cursor_color = "#f2782f";
    private String _text_defcolor = "#666666";
    private String _text_selcolor = "#f2782f";
    private Direction _direction = Direction.T123;

    /**
     * Every switch on this field tests only for 1, so any other value behaves as fixed mode.
     */
    private int _head_mode = 0;  //头部显示方式: 0 固定, 1 滚动
    /**
     * Head width in dp in scroll mode; it also becomes the cursor width and the scroll step.
     */
    private int _head_scroll_width = 100;

    /**
     * scroll_nav holds the head views in a row and scroll_cursor is the coloured strip beside it;
     * both are recreated each time a head tree is built.
     */
    ImageView scroll_cursor = null;
    LinearLayout scroll_nav = null;
    private List<TabViewClass> tlist = new ArrayList<TabViewClass>();
    /**
     * Pixel width of one tab, used as the cursor width and for animation offsets. For example, a
     * 1080px screen with 4 fixed tabs gives 270.
     */
    int tabWidth_scroll = 0;

    /**
     * 快速模式(默认模式)
     */
    public class TabViewClass {
        /**
         * Head_ResID stays 0 for tabs built from a title and icons; onClickState only swaps icons
         * on heads where it is 0.
         */
        public String title = "";
        public int Head_ResID = 0;
        public int DefIcon = 0;
        public int SelIcon = 0;
    }

    /**
     * Track what the content frame currently shows, so that selecting the tab already on screen
     * changes nothing there.
     */
    private BaseFragment _currBaseFragment = null;
    private BaseTabFragment _currBaseTabFragment = null;

    /**
     * Creates the child views in stacking order: T123 adds head, line, content from the top, and
     * T321 adds content, line, head. Clearing line first makes InitLine build a fresh divider,
     * while content is kept if it already exists.
     */
    private void initTabView() {
        scroll_cursor = null;
        head = null;
        line = null;
        switch (_direction) {
            case T123:
                switch (_head_mode) {
                    case 1://Scroll
                        InitHead_Scroll(_head_height);
                        tabWidth_scroll = MobileHelper.dpToPX(context, _head_scroll_width);
                        break;
                    default://Fixed
                        InitHead_Fixed(_head_height);
                        //默认平分
                        if (viewHeads.size() > 0) {
                            // Fixed mode splits the screen width evenly. For example, 1080px over
                            // 3 tabs gives 360px per cursor step. With no tabs the previous value
                            // is kept and no division by zero happens.
                            tabWidth_scroll = (screenW / viewHeads.size());
                        }
                        break;
                }
                InitLine();
                InitContent();
                break;
            case T321:
                InitContent();
                InitLine();
                switch (_head_mode) {
                    case 1://Scroll
                        InitHead_Scroll(_head_height);
                        tabWidth_scroll = MobileHelper.dpToPX(context, _head_scroll_width);
                        break;
                    default://Fixed
                        InitHead_Fixed(_head_height);
                        //默认平分
                        if (viewHeads.size() > 0) {
                            tabWidth_scroll = (screenW / viewHeads.size());
                        }
                        break;
                }
                break;
        }
        // The cursor is exactly one tab wide, so translating it by position times width puts it
        // under the chosen head.
        if (scroll_cursor != null) {
            scroll_cursor.getLayoutParams().width = tabWidth_scroll; //设置指示层
        }
    }

    /**
     * addTab reads this to size each head, so it must be set before tabs are added.
     */
    public void setHeadMode(int mode) {
        _head_mode = mode;
    }

    // 设置滚动宽度(头部滚动模式才生效)
    public void setHeadScrollWitdh(int witdh) {
        _head_scroll_width = witdh;
    }

    // 装载层高度
    public void setContentHeight(int height) {
        _content_height = height;
    }

    // 设置布局方向
    public void setDirection(Direction direction) {
        _direction = direction;
    }

    // 设置下划线颜色
    public void setHeadLineColor(String color) {
        _line_color = color;
    }

    // 设置下划线高度
    public void setHeadLineHeight(int height) {
        _line_height = height;
    }

    // 设置头部高度
    public void setHeadHeight(int height) {
        // Value in dp; addTab reads it in scroll mode, and Bind applies it to every head.
        _head_height = height;
    }

    // 设置头部图标高度(只对快速模式起作用)
    public void setHeadIconHeight(int height) {
        _head_icon_height = height;
    }

    // 头部文字颜色(只对快速模式起作用)
    public void setHeadTextColor(String defcolor, String selcolor) {
        _text_defcolor = defcolor;
        _text_selcolor = selcolor;
    }

    // 设置红标资源图片(只对快速模式起作用)
    public void setHeadNumRes(int resid) {
        _head_num_resid = resid;
    }

    // 设置指示器高度
    public void setCursorHeight(int height) {
        _cursor_height = height;
    }

    //下划线
    private void InitLine() {
        if (line == null) {
            line = new View(context);
            this.addView(line);
        }
        line.setBackgroundColor(Color.parseColor(_line_color)); //设置下划线颜色
        line.getLayoutParams().height = MobileHelper.dpToPX(context, 1.0F); //设置下划线高度
    }

    //Nav头部的参数设置(滚动方式)
    private void InitHead_Scroll(int height) {
        // Builds head > HorizontalScrollView > vertical panel > nav row and cursor. onScrollCursor
        // reaches the scroll view as head.getChildAt(0), so it has to stay head's first child.
        head = new LinearLayout(context);
        head.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(head);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        head.setLayoutParams(params);

        HorizontalScrollView scroll_view = new HorizontalScrollView(context);
        scroll_view.setHorizontalScrollBarEnabled(false);
        head.addView(scroll_view);
        LinearLayout.LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scroll_view.setLayoutParams(params1);

        LinearLayout scroll_panel = new LinearLayout(context);
        scroll_panel.setOrientation(LinearLayout.VERTICAL);
        scroll_view.addView(scroll_panel);

        //选择排序位置
        switch (_direction) {
            // T123 places the cursor below the heads and T321 places it above, on the same side as
            // the content frame.
            case T123:
                scroll_nav = new LinearLayout(context);
                scroll_nav.setOrientation(LinearLayout.HORIZONTAL);
                scroll_panel.addView(scroll_nav);

                scroll_cursor = new ImageView(context);
                scroll_cursor.setScaleType(ImageView.ScaleType.FIT_XY);
                scroll_cursor.setBackgroundColor(Color.parseColor(_cursor_color));
                scroll_panel.addView(scroll_cursor);
                break;
            case T321:
                scroll_cursor = new ImageView(context);
                scroll_cursor.setScaleType(ImageView.ScaleType.FIT_XY);
                scroll_cursor.setBackgroundColor(Color.parseColor(_cursor_color));
                scroll_panel.addView(scroll_cursor);

                scroll_nav = new LinearLayout(context);
                scroll_nav.setOrientation(LinearLayout.HORIZONTAL);
                scroll_panel.addView(scroll_nav);
                break;
        }

        // FrameLayout params are used because HorizontalScrollView extends FrameLayout.
        FrameLayout.LayoutParams scroll_panel_params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scroll_panel.setLayoutParams(scroll_panel_params);

        // The MATCH_PARENT width is replaced by initTabView with one tab's width once the head is
        // built.
        LinearLayout.LayoutParams scroll_cursor_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MobileHelper.dpToPX(context, _cursor_height));
        scroll_cursor.setLayoutParams(scroll_cursor_params);

        LinearLayout.LayoutParams scroll_nav_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scroll_nav.setLayoutParams(scroll_nav_params);
    }

    //Nav头部的参数设置(固定方式)
    private void InitHead_Fixed(int height) {
        head = new LinearLayout(context);
        head.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(head);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        head.setLayoutParams(params);

        LinearLayout scroll_view = new LinearLayout(context);
        head.addView(scroll_view);
        LinearLayout.LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scroll_view.setLayoutParams(params1);

        LinearLayout scroll_panel = new LinearLayout(context);
        scroll_panel.setOrientation(LinearLayout.VERTICAL);
        scroll_view.addView(scroll_panel);

        //选择排序位置
        switch (_direction) {
            case T123:
                scroll_nav = new LinearLayout(context);
                scroll_nav.setOrientation(LinearLayout.HORIZONTAL);
                scroll_panel.addView(scroll_nav);

                scroll_cursor = new ImageView(context);
                scroll_cursor.setScaleType(ImageView.ScaleType.FIT_XY);
                scroll_cursor.setBackgroundColor(Color.parseColor(_cursor_color));
                scroll_panel.addView(scroll_cursor);
                break;
            case T321:
                scroll_cursor = new ImageView(context);
                scroll_cursor.setScaleType(ImageView.ScaleType.FIT_XY);
                scroll_cursor.setBackgroundColor(Color.parseColor(_cursor_color));
                scroll_panel.addView(scroll_cursor);

                scroll_nav = new LinearLayout(context);
                scroll_nav.setOrientation(LinearLayout.HORIZONTAL);
                scroll_panel.addView(scroll_nav);
                break;
        }

        LinearLayout.LayoutParams scroll_panel_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scroll_panel.setLayoutParams(scroll_panel_params);

        LinearLayout.LayoutParams scroll_cursor_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MobileHelper.dpToPX(context, _cursor_height));
        scroll_cursor.setLayoutParams(scroll_cursor_params);

        LinearLayout.LayoutParams scroll_nav_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scroll_nav.setLayoutParams(scroll_nav_params);
    }

    //内容布局
    private void InitContent() {
        if (content == null) {
            viewFrameId = UtilHelper.generateViewId();
            content = new FrameLayout(context);
            content.setId(viewFrameId);
            this.addView(content);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        content.setLayoutParams(params);
    }

    // 设置指示器颜色
    public void setCursorColor(String color) {
        _cursor_color = color;
    }

    /**
     * Hides every BaseFragment tab, then either adds the target on first use, tagged with its tab
     * title, or puts its detached view back, and shows it, all in one commit. Re-selecting the
     * current fragment returns at once.
     */
    private void switchFragment(BaseFragment from, BaseFragment to, int postion) {
        if (_currBaseFragment == to) return;
        _currBaseFragment = to;
        FragmentManager fmanager = ((FragmentActivity) context).getFragmentManager();
        FragmentTransaction transaction = fmanager.beginTransaction();
        for (BaseTab item : baseTab) {
            if (item._BaseFragment != null) {
                transaction.hide(item._BaseFragment);
            }
        }
        // tlist.get works with this index because tlist is parallel to baseTab.
        if (!to.isAdded()) {
            transaction.add(content.getId(), to, tlist.get(postion).title);
        } else if (to.getView() != null && to.getView().getParent() == null) {
            content.addView(to.getView());
        }
        transaction.show(to).commit();
    }

    /**
     * The public overloads wrap the fragment in a BaseTab and forward to one of two private
     * builders; passing icons 0 and 0 means a text-only head.
     */
    public void addTab(String title, BaseTabFragment fragment) {
        addTab(title, 0, 0, new BaseTab(fragment));
    }

    /**
     * A tab with no fragment leaves the content unchanged when selected, and listeners receive the
     * content frame itself.
     */
    public void addTab(String title) {
        addTab(title, 0, 0, new BaseTab());
    }

    public void addTab(String title, BaseFragment fragment) {
        addTab(title, 0, 0, new BaseTab(fragment));
    }

    public void addTab(String title, int DefIcon, int SelIcon) {
        addTab(title, DefIcon, SelIcon, new BaseTab());
    }

    public void addTab(String title, int DefIcon, int SelIcon, BaseFragment fragment) {
        addTab(title, DefIcon, SelIcon, new BaseTab(fragment));
    }

    public void addTab(String title, int DefIcon, int SelIcon, BaseTabFragment fragment) {
        addTab(title, DefIcon, SelIcon, new BaseTab(fragment));
    }

    //自定义布局
    public void addTab(int Head_ResID, BaseFragment fragment) {
        addTab(Head_ResID, new BaseTab(fragment));
    }

    //自定义布局
    public void addTab(int Head_ResID) {
        addTab(Head_ResID, new BaseTab());
    }

    //自定义布局
    public void addTab(int Head_ResID, BaseTabFragment fragment) {
        addTab(Head_ResID, new BaseTab(fragment));
    }

    //自定义布局
    private void addTab(int Head_ResID, BaseTab fragment) {
        View headView = LayoutInflater.from(context).inflate(Head_ResID, null);

        //布局处理
        switch (_head_mode) {
            // Scroll mode gives each head a fixed dp width and height; fixed mode gives weight 1
            // so the heads share the row equally.
            case 1://Scroll
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, MobileHelper.dpToPX(context, _head_height));
                params.gravity = Gravity.CENTER;
                params.width = MobileHelper.dpToPX(context, _head_scroll_width);
                headView.setLayoutParams(params); //设置表头尺寸
                headView.setOnClickListener(new MyOnClickListener(viewHeads.size())); //绑定事件
                break;
            default://Fixed
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); //-1,-1
                params1.gravity = Gravity.CENTER;
                params1.weight = 1;
                headView.setLayoutParams(params1); //每个表头满屏
                headView.setOnClickListener(new MyOnClickListener(viewHeads.size())); //绑定事件
                break;
        }

        //加入Head集合
        viewHeads.add(headView);

        //加入baseTab集合
        baseTab.add(fragment);

        //TabView副本集合
        TabViewClass src = new TabViewClass();
        // Only the layout id is recorded, which marks the head as custom for onClickState.
        src.Head_ResID = Head_ResID;
        tlist.add(src);
    }

    /**
     * Builds the head as a RelativeLayout holding a centred vertical panel with an icon row and a
     * text row. Bind and onClickState find the children by the tags Icon, Text and Num.
     */
    private void addTab(String title, int DefIcon, int SelIcon, BaseTab fragment) {
        //添加头部单元
        RelativeLayout headView = new RelativeLayout(context);

        //布局处理
        switch (_head_mode) {
            case 1://Scroll
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, MobileHelper.dpToPX(context, _head_height));
                params.gravity = Gravity.CENTER;
                params.width = MobileHelper.dpToPX(context, _head_scroll_width);
                headView.setLayoutParams(params); //设置表头尺寸
                headView.setOnClickListener(new MyOnClickListener(viewHeads.size())); //绑定事件
                break;
            default://Fixed
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); //-1,-1
                params1.gravity = Gravity.CENTER;
                params1.weight = 1;
                headView.setLayoutParams(params1); //每个表头满屏
                headView.setOnClickListener(new MyOnClickListener(viewHeads.size())); //绑定事件
                break;
        }

        //---------------------------------------------
        //             添加布局模板
        //---------------------------------------------
        LinearLayout panel = new LinearLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);// -1,-2
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        panel.setLayoutParams(params);
        panel.setOrientation(LinearLayout.VERTICAL);
        //---------------------------------------------
        //             添加头部样式
        //---------------------------------------------
        RelativeLayout _icon = new RelativeLayout(context);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); //-1,-2
        params1.gravity = Gravity.CENTER;
        _icon.setLayoutParams(params1);
        RelativeLayout _text = new RelativeLayout(context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);//-1,-2
        params2.gravity = Gravity.CENTER;
        _text.setLayoutParams(params2);
        // An empty title hides the text row, but the TextView is still created below. A null title
        // throws NullPointerException here.
        if (title.isEmpty()) {
            _text.setVisibility(View.GONE);
        }
        //---------------------------------------------
        //             创建图标
        //---------------------------------------------
        if (DefIcon > 0 && SelIcon > 0) {
            ImageView icon = new ImageView(context);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params3.addRule(RelativeLayout.CENTER_IN_PARENT);
            icon.setId(1001); //编号
            icon.setTag("Icon"); //必需,快速模式切换会用到
            icon.setBackgroundResource(DefIcon);
            icon.setLayoutParams(params3);
            _icon.addView(icon);

            _icon.addView(createNumView(icon.getId()));
            panel.addView(_icon);
        }
        //---------------------------------------------
        //            创建文字
        //---------------------------------------------
        TextView txt = new TextView(context);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.CENTER_IN_PARENT);
        params3.topMargin = MobileHelper.dpToPX(context, 2.0F);
        txt.setId(1003); //编号
        txt.setTag("Text"); //必需,快速模式切换会用到
        txt.setLayoutParams(params3);
        txt.setTextColor(Color.parseColor(_text_defcolor));
        txt.setText(title);
        _text.addView(txt);
        // The badge goes into the text row only when both icon ids are 0. With one icon positive
        // and the other 0, the head gets neither an icon nor a badge.
        if (DefIcon == 0 && SelIcon == 0) { //处理单文本
            _text.addView(createNumView(txt.getId()));
        }
        panel.addView(_text);

        headView.addView(panel);

        //添加到表头
        viewHeads.add(headView);
        //添加到多Tab
        baseTab.add(fragment);

        TabViewClass src = new TabViewClass();
        src.title = title;
        src.DefIcon = DefIcon;
        src.SelIcon = SelIcon;
        tlist.add(src);
    }

    //红标样式
    private View createNumView(int targetId) {
        TextView num = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = MobileHelper.dpToPX(context, 0.0F);
        params.rightMargin = MobileHelper.dpToPX(context, 10.0F);
        num.setId(1002); //编号
        num.setTag("Num"); //快速模式切换会用到
        num.setLayoutParams(params);
        num.setTextColor(Color.parseColor("#ffffff")); //设置文字颜色
        num.setBackgroundColor(Color.parseColor("#0000ff")); //设置纯色背景
        num.setText("0"); //设置初始值
        num.setVisibility(View.GONE); //默认隐藏
        num.setGravity(Gravity.CENTER); //居中显示
        return num;
    }

    /**
     * Call after all addTab calls. It builds the views, attaches the heads and ends by selecting
     * tab 0, so with no tabs added the baseTab lookup in the click handler throws
     * IndexOutOfBoundsException.
     */
    public void Bind(OnTabListener tabListener) {
        //数据绑定
        TabListener = tabListener;
        //初始化
        initTabView();

        int index = 0;
        for (View head : viewHeads) {
            switch (_head_mode) {
                //处理宽度
                case 1://Scroll
                    // Reuses the params set by addTab and resets the width and height from the
                    // current settings, so changes made after addTab still take effect.
                    scroll_nav.addView(head);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) head.getLayoutParams();
                    params.width = MobileHelper.dpToPX(context, _head_scroll_width);
                    params.height = MobileHelper.dpToPX(context, _head_height);
                    head.setLayoutParams(params); //设置表头高度
                    break;
                default://Fixed
                    scroll_nav.addView(head);
                    LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) head.getLayoutParams();
                    params1.weight = 1;
                    params1.height = MobileHelper.dpToPX(context, _head_height);
                    head.setLayoutParams(params1); //设置表头高度
                    break;
            }

            //----------------------------------------
            //----------快速模式处理
            //----------------------------------------
            TextView Num = (TextView) viewHeads.get(index).findViewWithTag("Num");
            ImageView Icon = (ImageView) viewHeads.get(index).findViewWithTag("Icon");

            if (Icon != null && _head_icon_height != -1) {
                RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) Icon.getLayoutParams();
                Params.height = MobileHelper.dpToPX(context, _head_icon_height);
                Params.width = MobileHelper.dpToPX(context, _head_icon_height);
            }

            if (Num != null && _head_num_resid != -1) {
                Num.setBackgroundResource(_head_num_resid);
            }

            // The content view passed is the fragment's view if it exists yet, and otherwise the
            // content frame.
            if (TabListener != null) {
                BaseTab _base = baseTab.get(index);
                View view = null;
                if (_base._BaseFragment != null) {
                    view = _base._BaseFragment.getView();
                }
                if (view == null) {
                    view = content; //返回一个Content,【自定义模式】
                }
                //绑定自定义TAB数据
                TabListener.onBindItem(head, Num, view, index);
            }

            index++;
        }

        //指示层
        if (_cursor_height <= 0) {
            scroll_cursor.setVisibility(View.GONE);
        }

        //装载层
        if (_content_height == 0) {
            content.setVisibility(View.GONE);
        } else if (_content_height > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
            params.height = MobileHelper.dpToPX(context, _content_height);
            params.weight = 0;
            content.setLayoutParams(params); //设置装载层高度
        }

        //分界线
        if (_line_height == 0) {
            line.setVisibility(View.GONE);
        } else if (_line_height > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line.getLayoutParams();
            params.height = MobileHelper.dpToPX(context, _line_height);
            line.setLayoutParams(params); //设置分界线高度
        }

        //设置首选状态
        setCurrentTab(0);
    }

    /**
     * Counts tabs through tlist, which grows together with viewHeads and baseTab.
     */
    public int getTabCount() {
        return tlist.size();
    }

    /**
     * Removes the added fragments in one transaction that runs immediately, then empties the three
     * lists and every child view. content is set to null, so the next Bind builds a new frame with
     * a new id.
     */
    public void clearTab() {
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
        removeAllViews();
        content = null;
    }

    /**
     * T123 stacks head, line and content from the top; T321 stacks them in reverse.
     */
    public enum Direction {
        T123,
        T321
    }

    /**
     * onBindItem is called once per tab during Bind; onPageSelected is called after each
     * selection, including the initial one.
     */
    public interface OnTabListener {
        public void onPageSelected(View headView, View contentView, int position);// 页面选中事件
        public void onBindItem(View headView, View numView, View contentView, int position);//数据绑定
    }

    /**
     * Each constructor fills at most one field; click handling checks _BaseFragment before
     * _BaseTabFragment.
     */
    public class BaseTab {
        public BaseFragment _BaseFragment = null;
        public BaseTabFragment _BaseTabFragment = null;

        public BaseTab() {
        }

        public BaseTab(BaseFragment fragment) {
            _BaseFragment = fragment;
        }

        public BaseTab(BaseTabFragment tabFragment) {
            _BaseTabFragment = tabFragment;
        }
    }

    /**
     * Its index is fixed when it is created and equals the tab's position in the parallel lists.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;
        /**
         * Start x of the next cursor animation. It is restored from the cursor's tag because
         * setCurrentTab creates a fresh listener each time.
         */
        private int offsetX = 0;

        public MyOnClickListener(int i) {
            index = i;

        }

        @Override
        public void onClick(View v) {
            onClick();
        }

        /**
         * Swaps the content, recolours the heads, moves the cursor, then notifies the listener, so
         * the listener sees the already updated state.
         */
        public void onClick() {
            BaseTab _base = baseTab.get(index);
            if (_base._BaseFragment != null) {
                // When leaving a BaseTabFragment, its view is removed and both trackers are
                // cleared so switchFragment does not treat the target as already shown.
                if (_currBaseTabFragment != null) {
                    content.removeView(_currBaseTabFragment.CurrView);
                    _currBaseTabFragment = null;
                    _currBaseFragment = null;
                }
                switchFragment(_currBaseFragment, _base._BaseFragment, index);
            } else if (_base._BaseTabFragment != null) {
                // onCreateView runs on every switch to a different BaseTabFragment, and its
                // CurrView replaces everything in content, including any fragment views.
                if (_currBaseTabFragment != _base._BaseTabFragment) {
                    _currBaseTabFragment = _base._BaseTabFragment;
                    _base._BaseTabFragment.onCreateView(context);
                    content.removeAllViews();
                    content.addView(_base._BaseTabFragment.CurrView);
                }
            }

            //切换选择标识
            onClickState(index);

            //滚动指示层,包含头部显示处理
            onScrollCursor(index);

            if (TabListener != null) {
                View view = null;
                if (_base._BaseFragment != null) {
                    view = _base._BaseFragment.getView();
                }
                if (view == null) {
                    view = content; //返回一个Content,【自定义模式】
                }

                //绑定自定义TAB事件
                TabListener.onPageSelected(viewHeads.get(index), view, index);
            }
        }

        /**
         * 滚动指示层绑定(包含头部处理)
         */
        public void onScrollCursor(int postion) {

            /**
             * 指示层处理
             */
            if (scroll_cursor != null) {
                // The tag holds the x where the previous animation ended, stored below.
                if (scroll_cursor.getTag() != null) {
                    offsetX = Integer.parseInt(scroll_cursor.getTag().toString());
                }
                switch (_head_mode) {
                    case 1://Scroll
                        HorizontalScrollView scroll_view = (HorizontalScrollView) head.getChildAt(0);
                        // Scrolls so the selected head sits third from the left. For example,
                        // position 5 at 300px scrolls to 900px; the negative values for positions
                        // 0 and 1 are clamped to 0 by smoothScrollTo.
                        scroll_view.smoothScrollTo((postion - 2) * tabWidth_scroll, 0);
                        break;
                    default: //Fixed
                        break;
                }

                // Animates from the previous x to position times width, for example from 270 to
                // 540 when tab 2 is picked at 270px per tab. fillAfter keeps the strip there
                // because its layout position never changes.
                TranslateAnimation animation = new TranslateAnimation(
                        offsetX,
                        postion * tabWidth_scroll,
                        0, 0);
                animation.setFillAfter(true);
                animation.setDuration(300);
                // The end x goes into the tag so the next animation, even from a new listener,
                // starts where this one stopped.
                scroll_cursor.startAnimation(animation);
                //动画显示后在当前动画参数记录tag
                scroll_cursor.setTag(postion * tabWidth_scroll);
            }


        }
    }

    /**
     * 切换Tab处理
     */
    public void setCurrentTab(final int index) {
        // Follows exactly the click path. An index outside 0 to count-1 throws from baseTab.get.
        MyOnClickListener clickListener = new MyOnClickListener(index);
        clickListener.onClick();
    }

    /**
     * 切换标识的处理
     */
    public void onClickState(int postion) {
        // Walks every head: the one at postion gets the selected icon and colour, and all others
        // get the defaults. Custom heads keep their icons, but any Text-tagged view in them is
        // still recoloured.
        int index = 0;
        for (View item : viewHeads) {
            TabViewClass tv = tlist.get(index);

            //---------------------------------------
            //快速模式处理
            ImageView Icon = (ImageView) item.findViewWithTag("Icon");
            TextView Text = (TextView) item.findViewWithTag("Text");
            if (Icon != null && tv.Head_ResID == 0) {
                if (index == postion) {
                    Icon.setBackgroundResource(tv.SelIcon); //切换状态
                } else {
                    Icon.setBackgroundResource(tv.DefIcon);
                }
            }
            if (Text != null) {
                if (index == postion) {
                    Text.setTextColor(Color.parseColor(_text_selcolor)); //设置文字颜色
                } else {
                    Text.setTextColor(Color.parseColor(_text_defcolor)); //设置文字颜色
                }
            }
            //---------------------------------------
            index++;

        }
    }

}
