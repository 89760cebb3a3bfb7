/*
 * Shows a DNS domain's details inside DnsDetailActivity and lets the user change its plan, billing
 * term and remark, then submit a plan upgrade. onActivityCreated takes the domain from the host
 * activity, fills the plan grid through initMeal, and shows the price as planPrice times the term
 * in years. Plan clicks and the term wheel dialog update the shared fields mealType, periodType
 * and the price label. The host's save button calls doDnsUpdate, which posts those fields as JSON
 * and passes the server's answer to the handler. The remark row opens RemarkActivity and shows the
 * remark it returns.
 */
package com.evrero.cdn.view.console.dns;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrero.app.R;
import com.evrero.cdn.entity.DnsDomainEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.model.ConsoleDnsModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.common.RemarkActivity;
import com.evrero.cdn.view.console.entity.CommonAddEntity;
import com.evrero.cdn.widget.WheelView;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by DnsDetailActivity, since several methods cast getActivity() to it to read the
 * domain, reach the save button, show or close the progress dialog and set isNeedRefresh.
 */
public class FraDnsInfo extends Fragment implements View.OnClickListener {

    View mView = null;
    TextView priceTv;
    GridView mealGv;
    V1Adapter<CommonAddEntity> dataMeal = null;
    private TextView domainTv;
    private TextView remarkTv;
    private RelativeLayout remarkRel;
    private RelativeLayout termRel;
    private TextView termTv;
    /**
     * Code of the selected plan, taken first from the domain's plan_id and then from grid clicks;
     * doDnsUpdate sends it as "pid" and refuses to send when it is empty.
     */
    private String mealType = "";
    private String periodType = "1"; // 默认为1年
    private BigDecimal planPrice = BigDecimal.ZERO; // 套餐价格

    /**
     * Message what codes that the upgrade callbacks post to handler; in both cases obj carries the
     * text to show.
     */
    private final static int UPDATE_SUCCESS = 2;
    private final static int UPDATE_FAIL = -2;
    /**
     * The domain shared by the host activity; initMeal and onActivityCreated read it, and
     * doDnsUpdate and the remark row send its id.
     */
    DnsDomainEntity dns = null;

    /**
     * Upgrade results arrive here as Messages. Both codes show msg.obj as a toast-style message;
     * only success also marks the host activity for a refresh.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_SUCCESS:
                    UtilHelper.MessageShow(msg.obj.toString());
                    ((DnsDetailActivity) getActivity()).isNeedRefresh = true;
                    break;
                case UPDATE_FAIL:
                    UtilHelper.MessageShow(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fra_dns_info, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // dns must be set before initMeal runs, because initMeal uses it to pre-check the domain's
        // current plan.
        dns = ((DnsDetailActivity) getActivity()).dns;

        domainTv = (TextView) mView.findViewById(R.id.tv_domain);
        remarkRel = (RelativeLayout) mView.findViewById(R.id.rel_remark);
        remarkRel.setOnClickListener(this);
        remarkTv = (TextView) mView.findViewById(R.id.tv_remark);
        mealGv = (GridView) mView.findViewById(R.id.gv_meal);
        termRel = (RelativeLayout) mView.findViewById(R.id.rel_term);
        termRel.setOnClickListener(this);
        termTv = (TextView) mView.findViewById(R.id.tv_term);
        priceTv = (TextView) mView.findViewById(R.id.tv_price);

        // initMeal must run before the price is computed below, since it is what sets planPrice
        // from plan 3; otherwise planPrice stays ZERO and the label reads "0元".
        initMeal();
        domainTv.setText(dns.getName());
        remarkTv.setText(dns.getNote());
        mealType = String.valueOf(dns.getPlan_id());
        // Any plan other than "1" shows the term row and takes the period from the domain's
        // plan_enable_strategy; plan "1" keeps the default period "1" and the default price text.
        if (!"1".equals(this.mealType)) {
            termRel.setVisibility(View.VISIBLE);
            periodType = String.valueOf(dns.getPlan_enable_strategy());
            // The price is planPrice times the number of years, e.g. planPrice 100 with periodType
            // "3" gives "300元". periodType must hold digits or new BigDecimal throws.
            priceTv.setText(new StringBuilder(planPrice.multiply(new BigDecimal(periodType))
                    .stripTrailingZeros().toPlainString()).append("元").toString());
        } else {
            priceTv.setText(R.string.console_dns_add_price_default);
        }
        // The term label is filled even when the term row stays hidden.
        termTv.setText(new StringBuilder(String.valueOf(periodType))
                .append("年").toString());
        ((DnsDetailActivity) getActivity()).titleRightSaveBtn
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The host activity's title save button is wired here, so the upgrade
                        // request can only be sent once this fragment's activity has been created.
                        doDnsUpdate();

                    }
                });
    }

    /**
     * Builds the plan grid from the stored plan list, marks the domain's current plan as checked
     * and records the price of plan 3.
     */
    private void initMeal() {
        dataMeal = new V1Adapter<CommonAddEntity>(getActivity(),
                R.layout.item_cdn_domain_type);
        dataMeal.bindTo(mealGv);
        dataMeal.bindListener(new V1Adapter.V1AdapterListener<CommonAddEntity>() {

            @Override
            public void Item_Click(ViewHolder view, CommonAddEntity src,
                                   int position) {
                mealGv.setBackgroundResource(R.drawable.bg_edittext_normal);
                // Keeps exactly one item checked: clicking position 1 of three items leaves items
                // 0 and 2 unchecked and item 1 checked, and notifyDataSetChanged below redraws all
                // of them.
                for (int i = 0; i < dataMeal.getCount(); i++) {
                    if (i != position) {
                        dataMeal.get(i).setIs_checked(false);
                    } else {
                        dataMeal.get(i).setIs_checked(true);
                    }
                }
                mealType = src.getCode();
                // Only plan "3" is priced per year. Other plans hide the term row and show the
                // default price text, but periodType keeps its last value and is still sent by
                // doDnsUpdate.
                if ("3".equals(mealType)) {
                    termRel.setVisibility(View.VISIBLE);
                    priceTv.setText(new StringBuilder(planPrice.multiply(new BigDecimal(periodType))
                            .stripTrailingZeros().toPlainString()).append("元").toString());
                } else {
                    termRel.setVisibility(View.GONE);
                    priceTv.setText(R.string.console_dns_add_price_default);
                }
                dataMeal.notifyDataSetChanged();
            }

            @Override
            public void Item_View(ViewHolder view, CommonAddEntity src,
                                  int position) {
                view.setText(R.id.tv_name, src.getName());
                // Checked items get the pressed background and white text; all others are reset to
                // the normal look, since item views can be reused.
                if (src.isIs_checked()) {
                    view.get(R.id.rel_domain_type).setBackgroundResource(
                            R.drawable.bg_cdn_channel_item_pressed);
                    ((TextView) view.get(R.id.tv_name)).setTextColor(
                            getResources().getColor(R.color.white));
                } else {
                    view.get(R.id.rel_domain_type).setBackgroundResource(
                            R.drawable.bg_cdn_channel_item_normal);
                    ((TextView) view.get(R.id.tv_name)).setTextColor(
                            getResources().getColor(R.color.txt_color_normal));
                }
            }
        });

        List<ConsoleDnsModel.DnsPlan> meal = DalUtil.getPlanList(getActivity());
        List<CommonAddEntity> defaultMeal = new ArrayList<>();
        for (ConsoleDnsModel.DnsPlan plan : meal) {
            defaultMeal.add(new CommonAddEntity(plan.name, String
                    .valueOf(plan.id), false));
            // Only the plan with id 3 sets planPrice; if the list has no such plan, the price
            // stays zero.
            if (plan.id == 3)
                planPrice = new BigDecimal(plan.price);
        }

        // Matches on the string form of plan_id, so a plan_id with no entry in the list leaves
        // every item unchecked.
        if (dns != null) {
            for (CommonAddEntity item : defaultMeal) {
                if (item.getCode().equals(String.valueOf(dns.getPlan_id()))) {
                    item.setIs_checked(true);
                    break;
                }
            }
        }
        dataMeal.add(defaultMeal);
        dataMeal.notifyDataSetChanged();
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_remark:
                // Opens the remark editor with the current text and the domain id; request code
                // 100 identifies this call.
                Intent intentRemark = new Intent();
                intentRemark.setClass(getActivity(), RemarkActivity.class);
                intentRemark.putExtra("remark", remarkTv.getText().toString());
                intentRemark.putExtra("is_save", true);
                intentRemark.putExtra("from", 1);
                intentRemark.putExtra("id", dns.getId());
                startActivityForResult(intentRemark, 100);
                break;
            case R.id.rel_term:
                final WheelView wheelView;
                List<CommonAddEntity> defaultPeriod = new ArrayList<>();
                // Offers terms of 1 to 10 years, each with code "i" and label "i年", so a chosen
                // code can be used directly as the BigDecimal multiplier.
                for (int i = 1; i <= 10; i++) {
                    defaultPeriod.add(new CommonAddEntity(new StringBuilder(
                            String.valueOf(String.valueOf(i))).append("年")
                            .toString(), String.valueOf(i), false));
                }

                CloudDialog.EnumListDialog dialog = (CloudDialog.EnumListDialog) DialogUtil
                        .createDialog(getActivity(), DialogUtil.ENUM_LIST_DIALOG);
                // The dialog sits at the bottom-left, spans the full window width and takes three
                // sevenths of its height; for a 1400px-high window that is 1400 * 3 / 7 = 600px.
                dialog.setLocationDialog(Gravity.BOTTOM | Gravity.LEFT, 0, 0,
                        Utils.getWindowsWidth(getActivity()),
                        Utils.getWindowsHeight(getActivity()) * 3 / 7, 1);
                dialog.setDialogAnim(R.style.dialogWindowAnim);
                dialog.setTitle("期限");
                wheelView = dialog.getWheelView();
                wheelView.setItems(defaultPeriod);

                // Preselects the wheel row whose code equals the current periodType; when no code
                // matches, setSeletion is not called.
                for (int i = 0; i < defaultPeriod.size(); i++) {
                    if (defaultPeriod.get(i).getCode()
                            .equals(String.valueOf(periodType))) {
                        wheelView.setSeletion(i);
                        break;
                    }
                }

                dialog.setPositiveButton("", new CloudDialog.DialogCallback() {
                    @Override
                    public void perform() {
                        // Saves the chosen term and reprices. For example, planPrice 12.50 times
                        // "4" gives 50.00, stripTrailingZeros gives 5E+1, and toPlainString prints
                        // "50", so the label reads "50元".
                        CommonAddEntity current = wheelView.getSeletedItem();
                        periodType = current.getCode();
                        termTv.setText(current.getName());
                        priceTv.setText(new StringBuilder(planPrice
                                .multiply(new BigDecimal(periodType)).stripTrailingZeros().toPlainString())
                                .append("元").toString());
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK || data == null)
            return;
        switch (resultCode) {
            case 100:
                // The new remark is read from the "success_value" extra and shown in the remark
                // row.
                String remark = data.getStringExtra("success_value");
                remarkTv.setText(remark);
                break;
        }

    }

    private void doDnsUpdate() {
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            // An empty plan code marks the grid with the error background, which the next plan
            // click resets, and sends nothing.
            if (TextUtils.isEmpty(mealType)) {
                mealGv.setBackgroundResource(R.drawable.bg_edittext_error);
                UtilHelper.MessageShow("套餐类型不能为空");
            } else {
                JSONObject param = new JSONObject();
                try {
                    param.put("token", DalUtil.getToken(getActivity()));
                    param.put("id", dns.getId());
                    param.put("pid", mealType);
                    param.put("period", periodType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((DnsDetailActivity) getActivity()).showDialog("正在升级套餐，请稍候");
                HttpUtil.post(getActivity(), "https://api.cdn-vendor.example/API/dns/domainUpgrade", param,
                        "application/json", new HttpResponseHandler(getActivity(),
                                true) {

                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, String response) {
                                super.onSuccess(statusCode, headers, response);
                                Gson gson = new Gson();
                                // The response is parsed into a ResultEntity, and a code of 1
                                // counts as success; any other code shows the server's message.
                                ResultEntity<?> rs = gson.fromJson(response,
                                        ResultEntity.class);
                                android.os.Message msg = new android.os.Message();
                                if (1 == rs.getCode()) {
                                    msg.obj = "创建成功";
                                    msg.what = UPDATE_SUCCESS;
                                } else {
                                    msg.obj = rs.getMessage();
                                    msg.what = UPDATE_FAIL;
                                }
                                // Results go through handler instead of touching views here, and
                                // handler is also what sets the host's refresh flag.
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                ((DnsDetailActivity) getActivity())
                                        .closeDialog();
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, String response,
                                                  Throwable throwable) {
                                android.os.Message msg = new android.os.Message();
                                msg.what = UPDATE_FAIL;
                                // Every transport failure shows the same fixed retry message,
                                // whatever the status code or throwable.
                                msg.obj = "网络异常，请稍候再试";
                                handler.sendMessage(msg);

                            }

                        });

            }
        }
    }
}
