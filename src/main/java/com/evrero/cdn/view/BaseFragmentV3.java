/*
 * Abstract fragment that inflates a shared frame, asks the subclass for a content view and hosts
 * it inside content_lay. Its request helpers share one gate. When the stored profile has subFlag 1
 * and DalUtil.getTheAuth rejects the URL from API/ onward, the content is cleared and the
 * no-permission text is shown instead of sending. Otherwise a dialog is shown on the activity and
 * the matching HttpUtil call is made. centerLay and noAuthTv are set in onActivityCreated, so a
 * denied helper call before that point would reach null views.
 */
package com.evrero.cdn.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.evrero.app.R;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public abstract class BaseFragmentV3 extends Fragment{
    protected LayoutInflater inflaterBase;
    protected View mView;
    public View contentView;
    protected LinearLayout centerLay;
    protected TextView noAuthTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflaterBase=inflater;
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView=inflater.inflate(R.layout.fragment_base, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        centerLay=(LinearLayout)mView.findViewById(R.id.content_lay);
        noAuthTv=(TextView)mView.findViewById(R.id.tv_no_auth);
        contentView=initView();
        if (contentView!=null){
            centerLay.removeAllViews();
            // When initView returns null, content_lay keeps whatever children the layout declares.
            centerLay.addView(contentView,new ViewPager.LayoutParams());
        }
    }

    /**
     * Called once from onActivityCreated; return the page's view, or null to keep the base
     * layout's children.
     */
    protected abstract View initView();

    /**
     * 发送post请求，子账号无权限时显示无权限提示
     */
    public void post(BaseActivity activity, String url, JSONObject param,
                     String contentType, TextHttpResponseHandler responseHandler) {
        // Accounts with subFlag other than 1 skip the check. Example: for .../API/instance/list,
        // indexOf finds /API/ and +1 drops its slash, so API/instance/list is checked. A URL
        // without /API/ makes indexOf -1, and the whole URL is checked.
        if (DalUtil.getProfile(activity).subFlag==1&&!DalUtil.getTheAuth(activity,
                url.substring(url.indexOf("/API/") + 1))) {
            centerLay.removeAllViews();
            noAuthTv.setVisibility(View.VISIBLE);
        } else {
            activity.showDialog("\u6b63\u5728\u73a9\u547d\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u5019");
            HttpUtil.post(activity, url, param, contentType, responseHandler);
        }
    }

    /**
     * 发送post/body-map请求
     */
    public void postBodyMap(BaseActivity activity, String url,
                            Map<String, Object> param, String contentType,
                            TextHttpResponseHandler responseHandler) {
        if (DalUtil.getProfile(activity).subFlag==1&&!DalUtil.getTheAuth(activity,
                url.substring(url.indexOf("/API/") + 1))) {
            centerLay.removeAllViews();
            noAuthTv.setVisibility(View.VISIBLE);
        } else {
            activity.showDialog("\u6b63\u5728\u73a9\u547d\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u5019");
            HttpUtil.postBodyMap(activity, url, param, contentType,
                    responseHandler);
        }
    }

    /**
     * 发送post/file上传文件
     */
    public void upload(BaseActivity activity, String url, HttpEntity entity,
                       String contentType, TextHttpResponseHandler responseHandler) {
        if (DalUtil.getProfile(activity).subFlag==1&&!DalUtil.getTheAuth(getActivity(),
                url.substring(url.indexOf("/API/") + 1))) {
            centerLay.removeAllViews();
            noAuthTv.setVisibility(View.VISIBLE);
        } else {
            // The upload helper shows its own dialog text, distinct from the text the other
            // helpers share.
            activity.showDialog("\u6b63\u5728\u4e0a\u4f20\uff0c\u8bf7\u7a0d\u5019");
            HttpUtil.upload(activity, url, entity, contentType, responseHandler);
        }
    }
    /**
     * 发送带Tag的post请求
     */
    public void postWithTag(BaseActivity activity, String url, JSONObject param, String contentType, TextHttpResponseHandler responseHandler, String tag) {
        if (DalUtil.getProfile(activity).subFlag==1&&!DalUtil.getTheAuth(activity,
                url.substring(url.indexOf("/API/") + 1))) {
            centerLay.removeAllViews();
            noAuthTv.setVisibility(View.VISIBLE);
        } else {
            activity.showDialog("\u6b63\u5728\u73a9\u547d\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u5019");
            HttpUtil.postWithTag(activity, url, param, contentType, responseHandler, tag);
        }
    }

    /**
     * 发送无参post请求。
     */
    public void postWithoutParam(BaseActivity activity, String url, TextHttpResponseHandler responseHandler) {
        if (DalUtil.getProfile(activity).subFlag==1&&!DalUtil.getTheAuth(activity,
                url.substring(url.indexOf("/API/") + 1))) {
            centerLay.removeAllViews();
            noAuthTv.setVisibility(View.VISIBLE);
        } else {
            activity.showDialog("\u6b63\u5728\u73a9\u547d\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u5019");
            // Unlike the other helpers, this call passes no activity or context to HttpUtil.
            HttpUtil.postWithoutParam(url, responseHandler);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only forwards to the superclass; no behavior here depends on visibility.
        super.setUserVisibleHint(isVisibleToUser);
    }
}
