/*
 * Lets the user pick one storage bucket from the list that DalUtil.getBucketList returns, and
 * hands the choice back to the caller. bindList creates the adapter and initBucket fills it, so
 * _OnInit calls them in that order. Tapping a row finishes with result code 1 and the chosen
 * BucketEntity under the extra "bucket"; the title's left button finishes with -1.
 */
package com.evrero.cdn.view.console.cdn;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evrero.app.R;
import com.evrero.cdn.entity.BucketEntity;
import com.evrero.cdn.model.ConsoleVssModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择存储桶
 */

@SuppressLint("InflateParams")
public class CdnBucketSelectActivity extends BaseActivity implements View.OnClickListener {

    private ListView bucketLv;

    V1Adapter<BucketEntity> dataBucket = null;

    @Override
    protected View getTopView() {
        View topView = inflater.inflate(R.layout.view_title_bucket_sel, null);
        __.get(topView, R.id.title_left_btn).setOnClickListener(this);
        return topView;
    }

    @Override
    protected View getCenterView() {
        View centerView = inflater.inflate(R.layout.activity_bucket_select, null);
        bucketLv = (ListView) __.get(centerView, R.id.lv_bucket);
        return centerView;
    }

    @Override
    protected void _OnInit() {
        super._OnInit();
        // bindList must run first, because initBucket adds to dataBucket, which is null until
        // bindList creates it.
        bindList();
        initBucket();
    }

    private void initBucket(){
        List<ConsoleVssModel.VssBucketInfo> dataTmpList = DalUtil.getBucketList(CurrContext);

        List<BucketEntity> entityList = new ArrayList<BucketEntity>();
        // A null or empty bucket list leaves the screen with an empty list instead of failing.
        if(dataTmpList != null && dataTmpList.size() > 0){
            for(ConsoleVssModel.VssBucketInfo vssBucketInfo : dataTmpList){
                BucketEntity entity = new BucketEntity();
                entity.setBucket(vssBucketInfo.bucket);
                // Only the bucket name and its id are copied into each entity.
                entity.setId(vssBucketInfo.bucket_id);
                entityList.add(entity);
            }
        }
        dataBucket.add(entityList);
        dataBucket.notifyDataSetChanged();
    }

    private void bindList() {
        dataBucket = new V1Adapter<BucketEntity>(CurrContext, R.layout.item_bucket_sel_list);
        dataBucket.bindTo(bucketLv);
        dataBucket.bindListener(new V1Adapter.V1AdapterListener<BucketEntity>() {
            @Override
            public void Item_Click(ViewHolder view, BucketEntity src,
                                    int position) {
                Intent intent = new Intent();
                // The entity travels as an Intent extra, so BucketEntity must be Serializable or
                // Parcelable.
                intent.putExtra("bucket", src);
                setResult(1, intent);
                finish();
            }

            @Override
            public void Item_View(ViewHolder view, BucketEntity src,
                                  int position) {
                view.setText(R.id.tv_name, src.getBucket());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left_btn:
                // -1 tells the caller the pick was cancelled, and no data is attached.
                setResult(-1);
                finish();
                break;
            default:
                break;
        }
    }
}
