/*
 * Loads a paged news list from the host's ZXList endpoint into a pull-to-refresh grid. bindList
 * binds a V1Adapter to the grid, sets up paging and refresh callbacks, and then sends the first
 * request. Http__List builds the URL from the grid's PageSize and PageIndex, and on success
 * appends the parsed items to the adapter. The grid's PageIndex and record count are shared
 * between the grid and each request, and the adapter is emptied only on a refresh.
 */
package com.beltadex;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.View.XGridView;

import android.content.Intent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/***********************************************
 * 实例功能描述（用来演示功能代码）
 * 下拉,上拉刷新
 */
public class test__View_XGridView extends BaseActivity {

    @Override
    protected void _OnInit() {
        setContentView(R.layout.test__view_xgridview);
        bindList();
    }


    @Override
    protected void _OnResume() {

    }

    @Override
    protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

    }


    public void bindList() {
        final XGridView xgrid = (XGridView) __.get(R.id.xListView1);
        final V1Adapter<news> data = new V1Adapter<news>(this, R.layout.test__view_xgridview_item);
        data.imageHelper.setImagePlaceHolder(R.drawable.default_img);
        data.imageHelper.setImageSize(300, 300);
        data.bindTo(xgrid);
        data.bindListener(new V1Adapter.V1AdapterListener<news>() {
            @Override
            public void Item_View(ViewHolder view, news src, int position) {
                // Item fields are bound onto the cell first. The image is then loaded from the
                // host address joined to the relative pic path, for example host + "/" + "a.jpg".
                data.viewBinding.set(view.convertView, src);
                view.setText("src", "11");

                data.imageHelper.setImageViewTask((ImageView) view.get(R.id.imageView1),
                        test__Page.getInstance().getHost() + "/" + src.pic);
            }

            @Override
            public void Item_Click(ViewHolder view, news src, int position) {
            }
        });
        // Twenty items per request, and this value is sent as PageSize in every URL.
        xgrid.PageSize = 20;
        xgrid.setPullLoadEnable(true);
        xgrid.setPullRefreshEnable(true);
        xgrid.setRefreshEvent(new XGridView.RefreshEvent() {
            @Override
            public void onRefresh(int PageIndex) {
                // A refresh empties the adapter before fetching, while onLoadMore keeps the
                // existing items and appends the next page.
                data.clear();
                Http__List(data, xgrid);
            }

            @Override
            public void onLoadMore(int PageIndex) {
                Http__List(data, xgrid);
            }
        });
        // The first page is requested only after the adapter and refresh listeners are attached,
        // so its result has somewhere to go.
        Http__List(data, xgrid);
    }

    public void Http__List(final V1Adapter<news> data,
                           final XGridView xgrid) {
        // The progress message opened here is hidden again in finish, together with ending the
        // grid's refresh state.
        UtilHelper.MessageShowPro("正在加载");
        new Connect(this).get(test__Page.getInstance().getHost()
                + "/ZX/ZXList?"
                + "&class_name=资讯模块"
                + "&PageSize=" + xgrid.PageSize
                + "&pageIndex=" + xgrid.PageIndex, new Connect.HttpListener() {
            @Override
            public void success(String result) {
                news_back ret = new news_back();
                JsonHelper.JSON(ret, result);
                // The total is recorded before isPageLast is asked, so the last-page test uses
                // this response's count.
                xgrid.setRecordCount(ret.total);
                if (xgrid.isPageLast()) {
                    UtilHelper.MessageShow("亲,没数据啦");
                } else {
                    //要保存的集合
                    List<news> list = new ArrayList<news>();
                    JsonHelper.JSON(list, news.class, ret.info);
                    data.add(list);
                    UtilHelper.MessageShow(list.size() + "");
                    data.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(int statusCode, String result) {
                data.notifyDataSetChanged();
                UtilHelper.MessageShow("加载失败");
            }

            @Override
            public void finish() {
                xgrid.setRefreshComplete();
                UtilHelper.MessageShowProHide();
            }

            @Override
            public void progress(int bytesWritten, int totalSize) {

            }
        });
    }


    /**
     * Response wrapper: total feeds the grid's record count, and info holds the item list as a
     * JSON string that is parsed a second time into news objects.
     */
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
