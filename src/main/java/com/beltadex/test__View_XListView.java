/*
 * Loads a paged news list into a pull-to-refresh list and lets each row reveal a delete button
 * when swiped to the left. bindList sets up a V2Adapter and the list's paging and refresh
 * callbacks, then sends the first request through Http__List. Http__List appends the parsed items
 * unless the list reports the last page for the returned total. The swipe logic keeps
 * activity-wide state in x, ux and curDel_btn, which every row's touch listener shares, so only
 * one revealed button is tracked at a time.
 */
package com.beltadex;

import Fast.Activity.BaseActivity;
import Fast.Activity.BaseView;
import Fast.Adapter.V2Adapter;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.View.XListView;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/***********************************************
 * 实例功能描述（用来演示功能代码）
 * 下拉刷新
 */
public class test__View_XListView extends BaseActivity {
    @Override
    protected void _OnInit() {
        setContentView(R.layout.test__view_xlistview);
        bindList();
    }


    @Override
    protected void _OnResume() {

    }

    @Override
    protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

    }


    public void bindList() {
        final V2Adapter<news> data = new V2Adapter<news>(this, R.layout.test__view_pulltorefreshview_item);
        data.imageHelper.setImagePlaceHolder(R.drawable.default_img);
        data.imageHelper.setImageSize(300, 300);
        data.bindListener(new V2Adapter.V2AdapterListener<news>() {
            @Override
            public void Item_View(final BaseView view, news src, int position) {
                // Fields are bound onto the row, then the image is fetched from the host address
                // joined to the item's relative pic path.
                data.viewBinding.set(view.CurrView, src);
                data.imageHelper.setImageViewTask(view.getImage(R.id.imageView1),
                        test__Page.getInstance().getHost() + "/" + src.pic);

                // The button is captured for each row, so the swipe handler reveals the button of
                // the row that was touched.
                final Button btnDel = (Button) view.get(R.id.button1);
                view.CurrView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        BaseView tag = (BaseView) v.getTag();
                        // A press records the start x and hides any button left open by an earlier
                        // swipe, on this row or another, then clears curDel_btn.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) { //按下
                            x = event.getX(); //按下时的x坐标
                            if (curDel_btn != null) {
                                Animation animation = AnimationUtils.
                                        loadAnimation(CurrContext, R.anim.push_left_in3);
                                curDel_btn.setAnimation(animation);
                                curDel_btn.setVisibility(View.GONE);
                                curDel_btn = null;
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) { //弹起
                            ux = event.getX();
                            // The button is revealed only when the finger moved left by at least
                            // 30 pixels. Pressing at x=200 and lifting at 150 gives 50 and shows
                            // it, while lifting at 185 gives 15 and does nothing.
                            if (btnDel != null && !(x - ux < 30)) {
                                if (x - ux > 0) { //左移
                                    Animation animation = AnimationUtils.
                                            loadAnimation(CurrContext, R.anim.push_left_in2);
                                    btnDel.setAnimation(animation);
                                    btnDel.setVisibility(View.VISIBLE);
                                    // Remembering the revealed button lets the next press on any
                                    // row hide it.
                                    curDel_btn = btnDel;
                                }
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) { //滑动
                        }
                        // Returning true consumes the touch, so this listener keeps receiving the
                        // move and up events of the same gesture.
                        return true;
                    }
                });
            }

            @Override
            public void Item_Click(BaseView view, news src, int position) {
            }
        });
        final XListView xlist = (XListView) __.get(R.id.xListView1);
        xlist.setAdapter(data);
        // Twenty items per request, read back through getPageSize when the URL is built.
        xlist.setPageSize(20);
        xlist.setPullAutoLoad(true);
        xlist.setPullLoadEnable(true);
        xlist.setPullRefreshEnable(true);
        xlist.setRefreshEvent(new XListView.RefreshEvent() {
            @Override
            public void onRefresh() {
                // A refresh clears the adapter before fetching again, while load more appends to
                // what is already shown.
                data.clear();
                Http__List(data, xlist);
            }

            @Override
            public void onLoadMore() {
                Http__List(data, xlist);
            }
        });
        Http__List(data, xlist);
    }

    public void Http__List(final V2Adapter<news> data,
                           final XListView xlist) {
        new Connect(this).get(test__Page.getInstance().getHost()
                + "/ZX/ZXList?"
                + "&class_name=资讯模块"
                + "&PageSize=" + xlist.getPageSize()
                + "&pageIndex=" + xlist.getPageIndex(), new Connect.HttpListener() {
            @Override
            public void success(String result) {
                news_back ret = new news_back();
                JsonHelper.JSON(ret, result);

                // isPageLast is given the server total. When it reports the last page, nothing is
                // appended and only a message is shown.
                if (xlist.isPageLast(ret.total)) {
                    UtilHelper.MessageShow("亲,没数据啦");
                } else {
                    //要保存的集合
                    List<news> list = new ArrayList<news>();
                    JsonHelper.JSON(list, news.class, ret.info);
                    data.add(list);
                    data.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(int statusCode, String result) {
                // On failure the adapter is still notified, so the list redraws with the items it
                // already holds.
                data.notifyDataSetChanged();
                UtilHelper.MessageShow("加载失败");
            }

            @Override
            public void finish() {
                xlist.setRefreshComplete();
            }

            @Override
            public void progress(int bytesWritten, int totalSize) {

            }
        });
    }

    /**
     * Start and end x of the current touch, and the delete button now shown, shared by the touch
     * listeners of all rows.
     */
    float x;
    float ux;
    Button curDel_btn;

    public static class news_back {
        public int total;
        public String info;
    }

    public static class news {
        public int id;
        public String pic;
        public String title;
        public String news_class_name;
        public String publish_date;
        public String brief;
        public int comment_cnt;
    }

}
