/*
 * Lets the user create a DNS record or edit an existing one under the domain whose ID arrives as
 * the "did" extra, and a "record" extra switches the screen into edit mode. _OnInit fills the rows
 * from the intent. Row taps open either a wheel dialog (type, weight) or
 * EditActivity/RemarkActivity, and _OnActivityResult copies the returned text back into the rows.
 * Host, value, MX and TTL are held only in their TextViews, while type, weight and line live in
 * fields; the title's right button validates them all and posts them in doRecordAdd. Response
 * callbacks send Messages to the handler, which shows the outcome and either finishes (add) or
 * marks the list for refresh (update), reported when the user leaves by the left button or the
 * back key.
 */
package com.evrero.cdn.view.console.dns;

import Fast.Helper.UtilHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrero.app.R;
import com.evrero.cdn.entity.DnsRecordEntity;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.http.HttpResponseHandler;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.common.EditActivity;
import com.evrero.cdn.view.common.RemarkActivity;
import com.evrero.cdn.view.console.entity.CommonAddEntity;
import com.evrero.cdn.widget.WheelView;
import com.evrero.cdn.widget.dialog.CloudDialog;
import com.evrero.cdn.widget.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DNS记录添加编辑页面
 */
@SuppressLint("InflateParams")
public class DnsRecordAddOrEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 添加或更新记录失败
     */
    private static final int ADD_FAIL = -2;

    /**
     * 添加记录成功
     */
    private static final int ADD_SUCCESS = 2;

    /**
     * 更新记录
     */
    private static final int UPDATE_SUCCESS = 3;

    /**
     * 标题上的文字
     */
    private TextView titleContent;

    /**
     * 标题上的右按钮
     */
    private Button tltleRightBtn;

    /**
     * 域名ID
     */
    private int did = 0;

    /**
     * DNS记录
     */
    private DnsRecordEntity record = null;

    /**
     * 类型的布局
     */
    private RelativeLayout typeRel;

    /**
     * 类型的TextView
     */
    private TextView typeTv;

    /**
     * 中间内容的View
     */
    View centerView = null;

    /**
     * 解析线路的布局
     */
    private RelativeLayout lineRel;

    /**
     * 解析线路的TextView
     */
    private TextView lineTv;

    /**
     * 优先级的布局
     */
    private RelativeLayout mxRel;

    /**
     * 优先级的TextView
     */
    private TextView mxTv;

    /**
     * 主机记录的布局
     */
    private RelativeLayout subDomainRel;

    /**
     * 主机记录的TextView
     */
    private TextView subDomainTv;

    /**
     * 记录值的布局
     */
    private RelativeLayout subDomainValueRel;

    /**
     * 记录值的TextView
     */
    private TextView subDomainValueTv;

    /**
     * 备注的布局
     */
    private RelativeLayout remarkRel;

    /**
     * 备注的TextView
     */
    private TextView remarkTv;

    /**
     * TTL的布局
     */
    private RelativeLayout ttlRel;

    /**
     * TTL的TextView
     */
    private TextView ttlTv;

    /**
     * 权重的布局
     */
    private RelativeLayout weightRel;

    /**
     * 权重的TextView
     */
    private TextView weightTv;

    /**
     * 位置的布局
     */
    private RelativeLayout locationRel;

    /**
     * 位置的TextView
     */
    private TextView locationTv;

    /**
     * 类型
     */
    private String type = "A";

    /**
     * 权重
     */
    private String weight = "1";

    /**
     * 线路
     */
    private String line = "默认";

    /**
     * 编辑页面的意图
     */
    private Intent intentEdit = null;

    /**
     * 是否需要刷新记录列表
     */
    private boolean isNeedRefresh = false;

    /**
     * 消息处理Handler
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Does the UI work for the HTTP callbacks in doRecordAdd, which only build a Message;
        // msg.obj carries the text to show for every case handled here.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case ADD_SUCCESS:
                UtilHelper.MessageShow(msg.obj.toString());

                // A successful add closes the screen at once with result code 1 and the
                // "add_success" flag, so the caller can reload its list without waiting for the
                // back key.
                Intent data = new Intent();
                data.putExtra("add_success", true);
                setResult(1, data);
                finish();
                break;
            case ADD_FAIL:
                UtilHelper.MessageShow(msg.obj.toString());
                // A failure only shows the text; the rows keep their values so the user can
                // correct them and save again.
                break;
            case UPDATE_SUCCESS:
                UtilHelper.MessageShow(msg.obj.toString());
                // An update keeps the screen open; the flag makes the left button and the back key
                // later return result code 1 with "oper_success" instead of RESULT_OK.
                isNeedRefresh = true;
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected View getTopView() {

        // The title bar view; the right button is the save action and the left button leaves with
        // the refresh result, and both are routed to onClick.
        View view = inflater.inflate(R.layout.view_title_dns_record_add_edit, null);

        // 初始化顶部控件
        titleContent = (TextView) __.get(view, R.id.title_content);
        __.get(view, R.id.title_left_btn).setOnClickListener(this);
        tltleRightBtn = (Button) __.get(view, R.id.title_right_btn);
        tltleRightBtn.setOnClickListener(this);

        return view;
    }

    @Override
    protected View getCenterView() {

        // Only the type, host, value, MX, TTL, weight and remark rows get click listeners; the
        // line and location rows are display-only. In new mode the remark row is hidden, which
        // matters because its click handler reads record.getId().
        centerView = inflater.inflate(R.layout.activity_dns_record_add_edit, null);

        // 主机记录的点击事件
        subDomainRel = (RelativeLayout) __.get(centerView, R.id.rel_subdomain);
        subDomainRel.setOnClickListener(this);
        subDomainTv = (TextView) __.get(centerView, R.id.tv_subdomain);

        // 类型的点击事件
        typeRel = (RelativeLayout) __.get(centerView, R.id.rel_type);
        typeRel.setOnClickListener(this);
        typeTv = (TextView) __.get(centerView, R.id.tv_type);

        // 线路
        lineRel = (RelativeLayout) __.get(centerView, R.id.rel_line);
        lineTv = (TextView) __.get(centerView, R.id.tv_line);

        // 记录值的点击事件
        subDomainValueRel = (RelativeLayout) __.get(centerView, R.id.rel_subdomain_value);
        subDomainValueRel.setOnClickListener(this);
        subDomainValueTv = (TextView) __.get(centerView, R.id.tv_subdomain_value);

        // 位置
        locationRel = (RelativeLayout) __.get(centerView, R.id.rel_location);
        locationTv = (TextView) __.get(centerView, R.id.tv_location);

        // 优先级的点击事件
        mxRel = (RelativeLayout) __.get(centerView, R.id.rel_mx);
        mxRel.setOnClickListener(this);
        mxTv = (TextView) __.get(centerView, R.id.tv_mx);

        // TTL的点击事件
        ttlRel = (RelativeLayout) __.get(centerView, R.id.rel_ttl);
        ttlRel.setOnClickListener(this);
        ttlTv = (TextView) __.get(centerView, R.id.tv_ttl);

        // 权重的点击事件
        weightRel = (RelativeLayout) __.get(centerView, R.id.rel_weight);
        weightRel.setOnClickListener(this);
        weightTv = (TextView) __.get(centerView, R.id.tv_weight);

        // 备注的点击事件
        remarkRel = (RelativeLayout) __.get(centerView, R.id.rel_remark);
        remarkRel.setOnClickListener(this);
        remarkTv = (TextView) __.get(centerView, R.id.tv_remark);

        return centerView;
    }

    @Override
    protected void _OnInit() {
        super._OnInit();

        // 获取上一个页面传递过来的域名ID
        did = getIntent().getIntExtra("did", 0);

        // getIntExtra falls back to 0 when "did" is missing, so a screen opened without a domain
        // ID closes before any row is filled.
        if (did == 0) {
            finish();
        } else {
            // 获取上一个页面传递过来的DNS记录
            record = (DnsRecordEntity) getIntent().getSerializableExtra("record");

            // 若DNS记录为空，则为新建
            if (record == null) {
                // New mode keeps the field defaults: type "A", weight "1" and line "默认". typeTv
                // and weightTv show these after this branch, and doRecordAdd sends them unless
                // changed; only TTL gets a prefilled value, 300.
                titleContent.setText("新建记录");

                // 隐藏位置与备注
                locationRel.setVisibility(View.GONE);
                remarkRel.setVisibility(View.GONE);

                // 设置默认TTL为300
                ttlTv.setText("300");
            }
            // 若不为空，则表示编辑
            else {
                // Edit mode copies the record into the fields and rows. The record object itself
                // is not changed here, so record.getRecordtype() keeps the loaded type even after
                // the user picks another one.
                titleContent.setText("编辑记录");

                // 初始化编辑的数据
                type = record.getRecordtype();

                // 若是NS记录则隐藏右侧按钮与其它不能被编辑的条目的箭头
                if (type.equals("NS")) {
                    // An NS record is read-only: with the save button gone doRecordAdd cannot run,
                    // and the host, value and TTL rows stop responding. Type and weight are
                    // blocked by the checks in onClick, while the remark row stays usable.
                    tltleRightBtn.setVisibility(View.GONE);

                    subDomainRel.setClickable(false);
                    subDomainValueRel.setClickable(false);
                    ttlRel.setClickable(false);

                    __.get(centerView, R.id.iv_arrow_domain).setVisibility(View.INVISIBLE);
                    __.get(centerView, R.id.iv_arrow_domain_value).setVisibility(View.INVISIBLE);
                    __.get(centerView, R.id.iv_arrow_ttl).setVisibility(View.INVISIBLE);
                }

                // 显示位置
                locationTv.setText(record.getLocale());

                // 显示备注
                remarkRel.setVisibility(View.VISIBLE);
                remarkTv.setText(record.getNote());

                // 显示权重
                weight = record.getWeight();

                // The MX row is made visible here only for MX records; for other types its
                // visibility comes from the layout.
                if (type.equals("MX")) {
                    mxRel.setVisibility(View.VISIBLE);
                    mxTv.setText(record.getMx());
                }

                if (type.equals("A")) {
                    lineRel.setVisibility(View.VISIBLE);
                    // The row shows the line with its real locale in brackets, so a recordline X
                    // with real_locale Y reads "X(Y)". Only the bare recordline goes into the line
                    // field that is sent on save; for other types line stays at its default.
                    lineTv.setText(record.getRecordline() + "(" + record.getReal_locale() + ")");
                    line = record.getRecordline();
                } else {
                    lineRel.setVisibility(View.GONE);
                }

                // 显示@
                if (type.equals("NS") && TextUtils.isEmpty(record.getSubdomain())) {
                    // An NS record with an empty subdomain is shown as "@" so the row is not
                    // blank; every other case shows the stored subdomain as it is, even when it is
                    // empty.
                    subDomainTv.setText("@");
                } else {
                    subDomainTv.setText(record.getSubdomain());
                }

                // 显示值
                subDomainValueTv.setText(record.getValue());

                // 显示TTL
                ttlTv.setText(record.getTtl());
            }

            // 显示类型
            typeTv.setText(type);

            // 显示权重
            weightTv.setText(weight);
        }
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onClick(View v) {
        // Each row click either edits a field in place through a wheel dialog or launches another
        // activity whose reply is handled in _OnActivityResult.
        switch (v.getId()) {
        // 类型的点击事件
        case R.id.rel_type:

            // 若是编辑界面，NS记录不能被修改类型
            if (record == null || !record.getRecordtype().equals("NS")) {

                // The type choices are fixed, and each code equals its display name, so the code
                // stored in type is also what typeTv shows.
                List<CommonAddEntity> defaultType = new ArrayList<CommonAddEntity>();

                defaultType.add(new CommonAddEntity("A", "A", false));
                defaultType.add(new CommonAddEntity("CNAME", "CNAME", false));
                defaultType.add(new CommonAddEntity("MX", "MX", false));
                defaultType.add(new CommonAddEntity("TXT", "TXT", false));
                defaultType.add(new CommonAddEntity("NS", "NS", false));
                defaultType.add(new CommonAddEntity("AAAA", "AAAA", false));

                CloudDialog.EnumListDialog dialog = (CloudDialog.EnumListDialog) DialogUtil.createDialog(CurrContext,
                        DialogUtil.ENUM_LIST_DIALOG);

                // The dialog spans the full window width along the bottom with 3/7 of the window
                // height; for a 1400 px window the integer math gives 1400 * 3 / 7 = 600 px.
                dialog.setLocationDialog(Gravity.LEFT | Gravity.BOTTOM, 0, 0, Utils.getWindowsWidth(this),
                        Utils.getWindowsHeight(this) * 3 / 7, 1);

                dialog.setDialogAnim(R.style.dialogWindowAnim);
                dialog.setTitle("类型");

                final WheelView wheelView = dialog.getWheelView();
                wheelView.setItems(defaultType);

                // 初始化选中
                for (int i = 0; i < defaultType.size(); i++) {
                    // Preselects the wheel item that matches the current type, so "MX" selects
                    // index 2; a type outside the six choices leaves the wheel at its own default.
                    if (defaultType.get(i).getCode().equals(String.valueOf(type))) {
                        wheelView.setSeletion(i);
                        break;
                    }
                }

                dialog.setPositiveButton("", new CloudDialog.DialogCallback() {
                    @Override
                    public void perform() {
                        // Picking a type first hides both the line and MX rows, then shows the one
                        // that fits, so switching from MX to CNAME removes the MX row. The line
                        // field keeps its last value even while its row is hidden.
                        CommonAddEntity current = wheelView.getSeletedItem();

                        // 隐藏线路和优先级
                        lineRel.setVisibility(View.GONE);
                        mxRel.setVisibility(View.GONE);

                        type = current.getCode();

                        // 若是A记录则显示线路
                        if ("A".equals(type)) {
                            lineRel.setVisibility(View.VISIBLE);
                        }

                        // 若是MX记录则显示优先级
                        if ("MX".equals(type)) {
                            mxRel.setVisibility(View.VISIBLE);
                        }

                        typeTv.setText(current.getName());
                    }
                });

                dialog.show();
            }
            break;

        // 备注的点击事件
        case R.id.rel_remark:

            Intent intentRemark = new Intent();
            intentRemark.setClass(CurrContext, RemarkActivity.class);
            intentRemark.putExtra("remark", remarkTv.getText().toString().toString());
            intentRemark.putExtra("is_save", true);
            intentRemark.putExtra("from", 2);
            // record.getId() is reached only in edit mode, because the remark row is hidden for
            // new records. The extras tell RemarkActivity to save the note itself for this record
            // and domain, which is why a returned remark sets the refresh flag.
            intentRemark.putExtra("id", record.getId());
            intentRemark.putExtra("parent_id", did);
            startActivityForResult(intentRemark, 100);
            break;

        // 主机记录的点击事件
        case R.id.rel_subdomain:

            // Resetting the background clears any error highlight that doRecordAdd put on this
            // row; the value, MX and TTL rows do the same before their editor opens.
            subDomainRel.setBackgroundResource(R.drawable.bg_edittext_normal);

            intentEdit = new Intent(CurrContext, EditActivity.class);

            // 子类型【1：主机记录；2：记录值；3：优先级；4：TTL】
            intentEdit.putExtra("subType", 1);

            // The "subType" extra must come back as "sub_type" in the reply so _OnActivityResult
            // knows which row to fill; the current text is trimmed before it is passed in.
            intentEdit.putExtra("edit", subDomainTv.getText().toString().trim());
            startActivityForResult(intentEdit, 1);
            break;
        // 记录值的点击事件
        case R.id.rel_subdomain_value:

            subDomainValueRel.setBackgroundResource(R.drawable.bg_edittext_normal);

            intentEdit = new Intent(CurrContext, EditActivity.class);

            // 子类型【1：主机记录；2：记录值；3：优先级；4：TTL】
            intentEdit.putExtra("subType", 2);

            // "editType" is 3 for A and 2 for CNAME or MX; TXT, NS and AAAA send none, which
            // leaves EditActivity to its own default.
            intentEdit.putExtra("edit", subDomainValueTv.getText().toString().trim());

            // 按记录类型设置编辑类型
            if (type.equals("A")) {
                intentEdit.putExtra("editType", 3);
            } else if (type.equals("CNAME")) {
                intentEdit.putExtra("editType", 2);
            } else if (type.equals("MX")) {
                intentEdit.putExtra("editType", 2);
            }

            startActivityForResult(intentEdit, 1);
            break;
        // 优先级的点击事件
        case R.id.rel_mx:

            mxRel.setBackgroundResource(R.drawable.bg_edittext_normal);

            intentEdit = new Intent(CurrContext, EditActivity.class);

            // 子类型【1：主机记录；2：记录值；3：优先级；4：TTL】
            intentEdit.putExtra("subType", 3);

            intentEdit.putExtra("edit", mxTv.getText().toString().trim());
            startActivityForResult(intentEdit, 1);
            break;
        // TTL的点击事件
        case R.id.rel_ttl:

            ttlRel.setBackgroundResource(R.drawable.bg_edittext_normal);

            intentEdit = new Intent(CurrContext, EditActivity.class);

            // 子类型【1：主机记录；2：记录值；3：优先级；4：TTL】
            intentEdit.putExtra("subType", 4);

            intentEdit.putExtra("edit", ttlTv.getText().toString().trim());
            startActivityForResult(intentEdit, 1);
            break;
        // 权重的点击事件
        case R.id.rel_weight:

            // 若是编辑界面，NS记录不能被修改权重
            if (record == null || !record.getRecordtype().equals("NS")) {

                List<CommonAddEntity> defaultWeight = new ArrayList<CommonAddEntity>();

                // 默认权重为1-10
                for (int i = 1; i <= 10; i++) {
                    // Weights are the strings "1" to "10", with code equal to label, so the loop
                    // below can match weight by string; a loaded weight of "5" selects index 4.
                    defaultWeight.add(new CommonAddEntity(String.valueOf(i), String.valueOf(i), false));
                }

                CloudDialog.EnumListDialog weihtDialog = (CloudDialog.EnumListDialog) DialogUtil.createDialog(CurrContext,
                        DialogUtil.ENUM_LIST_DIALOG);

                weihtDialog.setLocationDialog(Gravity.LEFT | Gravity.BOTTOM, 0, 0, Utils.getWindowsWidth(this),
                        Utils.getWindowsHeight(this) * 3 / 7, 1);

                weihtDialog.setDialogAnim(R.style.dialogWindowAnim);
                weihtDialog.setTitle("权重");

                final WheelView weightWheelView = weihtDialog.getWheelView();
                weightWheelView.setItems(defaultWeight);

                // 初始化选中
                for (int i = 0; i < defaultWeight.size(); i++) {
                    if (defaultWeight.get(i).getCode().equals(String.valueOf(weight))) {
                        weightWheelView.setSeletion(i);
                        break;
                    }
                }

                weihtDialog.setPositiveButton("", new CloudDialog.DialogCallback() {
                    @Override
                    public void perform() {
                        CommonAddEntity current = weightWheelView.getSeletedItem();
                        weight = current.getCode();
                        weightTv.setText(weight);
                    }
                });

                weihtDialog.show();
            }

            break;

        // 左侧按钮
        case R.id.title_left_btn:

            // 若需要刷新，则设置结果
            if (isNeedRefresh) {
                // Result code 1 with "oper_success" signals that an update or a remark change was
                // saved; otherwise RESULT_OK tells the caller nothing changed. onKeyDown sets the
                // same result for the back key.
                Intent data = new Intent();
                data.putExtra("oper_success", true);
                setResult(1, data);
            } else {
                setResult(RESULT_OK);
            }

            finish();
            break;

        // 右侧按钮
        case R.id.title_right_btn:

            // record decides the mode: null means add, otherwise the request updates
            // record.getId().
            if (record == null) {
                doRecordAdd(1);
            } else {
                doRecordAdd(2);
            }
            break;

        default:
            break;
        }
    }

    /**
     * 添加或编辑记录
     * 
     * addType:1-添加 2-编辑
     */
    private void doRecordAdd(final int addType) {

        // The network check runs before validation, so with no connection nothing is checked or
        // highlighted.
        if (!Utils.isNetworkAvailable(CurrContext, true)) {
            return;
        }

        // 获取主机记录
        String subDomain = subDomainTv.getText().toString().trim();

        // Checks run in a fixed order (host, value, TTL, MX priority for MX records, then value
        // format) and stop at the first failure, showing a message and marking that row with the
        // error background.
        if (TextUtils.isEmpty(subDomain)) {
            UtilHelper.MessageShow("主机记录不能为空");
            subDomainRel.setBackgroundResource(R.drawable.bg_edittext_error);
            return;
        }

        // 获取值
        String subDomainValue = subDomainValueTv.getText().toString().trim();

        if (TextUtils.isEmpty(subDomainValue)) {
            UtilHelper.MessageShow("记录值不能为空");
            subDomainValueRel.setBackgroundResource(R.drawable.bg_edittext_error);
            return;
        }

        // 获取TTL
        String ttl = ttlTv.getText().toString().trim();

        if (TextUtils.isEmpty(ttl)) {
            UtilHelper.MessageShow("TTL不能为空");
            ttlRel.setBackgroundResource(R.drawable.bg_edittext_error);
            return;
        }

        // 若是MX记录，获取优先级
        String mx = "";

        if (type.equals("MX")) {

            mx = mxTv.getText().toString().trim();

            if (TextUtils.isEmpty(mx)) {
                UtilHelper.MessageShow("优先级不能为空");
                mxRel.setBackgroundResource(R.drawable.bg_edittext_error);
                return;
            }
        }

        // 若为A记录则检验是否是IP
        if (type.equals("A") && !Utils.checkIp(subDomainValueTv.getText().toString().trim())) {
            // For A records the value must pass Utils.checkIp; AAAA, TXT and NS values get no
            // format check here.
            UtilHelper.MessageShow("记录值格式不正确");
            subDomainValueRel.setBackgroundResource(R.drawable.bg_edittext_error);
            return;
        }

        // 若为CNAME或MX记录则检验是否是域名
        if (type.equals("CNAME") || type.equals("MX")) {

            if (!Utils.checkDomain(subDomainValueTv.getText().toString().trim())) {
                UtilHelper.MessageShow("记录值格式不正确");
                subDomainValueRel.setBackgroundResource(R.drawable.bg_edittext_error);
                return;
            }
        }

        JSONObject param = new JSONObject();

        String url = "";
        try {
            param.put("token", DalUtil.getToken(CurrContext));
            param.put("did", did);

            // 添加记录
            if (1 == addType) {

                // An add sends one semicolon-joined string in the order
                // host;type;line;value;mx;ttl;weight. For a new CNAME with host "www", TTL 300 and
                // weight 1 it becomes "www;CNAME;默认;<value>;;300;1", where the empty mx gives two
                // adjacent separators.
                StringBuffer buf = new StringBuffer();
                buf.append(subDomain).append(";").append(type).append(";").append(line).append(";")
                        .append(subDomainValue).append(";").append(mx).append(";").append(ttl).append(";")
                        .append(weight);
                param.put("records", buf.toString());

                showDialog("正在添加记录，请稍候");
                url = "https://api3.example/API/dns/recordAdd";

            } else {
                // An update sends the same values as separate keys plus record_id; mx is an empty
                // string for types other than MX, and line keeps its last value.
                param.put("record_id", record.getId());
                param.put("subdomain", subDomain);
                param.put("recordtype", type);
                param.put("recordline", line);
                param.put("value", subDomainValue);
                param.put("mx", mx);
                param.put("ttl", ttl);
                param.put("weight", weight);

                showDialog("正在更新记录，请稍候");
                url = "https://api3.example/API/dns/recordUpdate";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is the JSON built above, including the token and did; the response handler
        // sends one Message per outcome to the handler instead of touching views here.
        HttpUtil.post(CurrContext, url, param, "application/json", new HttpResponseHandler(CurrContext, true) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                super.onSuccess(statusCode, headers, body);

                Gson gson = new Gson();
                // The body is parsed into ResultEntity, and code 1 means success; any other code
                // shows the server's message under ADD_FAIL, for updates as well as adds.
                ResultEntity<?> result = gson.fromJson(body, ResultEntity.class);

                Message msg = new Message();

                if (1 == result.getCode()) {
                    if (1 == addType) {
                        msg.obj = "添加成功";
                        msg.what = ADD_SUCCESS;
                    } else {
                        msg.obj = "更新成功";
                        msg.what = UPDATE_SUCCESS;
                    }
                } else {
                    msg.obj = result.getMessage();
                    msg.what = ADD_FAIL;
                }

                handler.sendMessage(msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Closes the progress dialog that showDialog opened before the request.
                closeDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // A failed request reports a fixed network error text through the same ADD_FAIL
                // path.
                Message msg = new Message();
                msg.what = ADD_FAIL;
                msg.obj = "网络异常，请稍候再试";
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
        super._OnActivityResult(requestCode, resultCode, data);

        // RESULT_OK or missing data means there is nothing to apply. The switch below keys on
        // resultCode, not requestCode: a reply with result code 100 carries a remark and one with
        // 101 carries an edited field.
        if (resultCode == RESULT_OK || data == null) {
            return;
        }

        switch (resultCode) {
        // 备注选择结果
        case 100:

            String remark = data.getStringExtra("success_value");
            remarkTv.setText(remark);

            // 需要刷新记录列表
            isNeedRefresh = true;
            break;

        // 编辑页面返回结果
        case 101:

            // The edited text comes back under "success_value"; sub_type picks the row, and 0 or
            // any unknown value changes nothing.
            String value = data.getStringExtra("success_value");

            // 子类型【1：主机记录；2：记录值；3：优先级；4：TTL】
            int subType = data.getIntExtra("sub_type", 0);

            switch (subType) {
            case 1:
                subDomainTv.setText(value);
                break;
            case 2:
                subDomainValueTv.setText(value);
                break;
            case 3:
                mxTv.setText(value);
                break;
            case 4:
                ttlTv.setText(value);
                break;
            default:
                break;
            }
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A back press gets the same result as the left button; super.onKeyDown still runs after
        // finish().
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            // 若需要刷新，则设置结果
            if (isNeedRefresh) {
                Intent data = new Intent();
                data.putExtra("oper_success", true);
                setResult(1, data);
            } else {
                setResult(RESULT_OK);
            }

            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
