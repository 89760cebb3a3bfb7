/*
 * Lets the signed-in user change the avatar, open base-info editing, or log out. Tapping the
 * avatar or its row opens PhotoHelper's picker. Because that picker completes through activity
 * results, _OnActivityResult forwards them to the same PhotoHelper, which then calls back with a
 * file path. The path is uploaded as a multipart request with the token. The response becomes a
 * Message handled on the main thread, where a success reloads the avatar and writes the new
 * picture into the stored profile. Logging out clears the local user and token tables and opens
 * the login screen.
 */
package com.evrero.cdn.view.user;

import Fast.Helper.PhotoHelper;
import Fast.Helper.UtilHelper;
import Fast.View.CircularImageView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.evrero.app.R;
import com.evrero.cdn.dal.DalTokenInfo;
import com.evrero.cdn.dal.DalUserInfo;
import com.evrero.cdn.entity.ResultEntity;
import com.evrero.cdn.entity.UserAvatarEntity;
import com.evrero.cdn.http.HttpUtil;
import com.evrero.cdn.model.UserInfoModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.widget.dialog.DialogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import org.apache.http.Header;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 个人设置
 */
@SuppressLint("InflateParams")
public class UserPersonalSetActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Message codes shared by the upload callbacks and the handler; both outcomes must use
     * distinct values.
     */
    private static final int USER_AVATAR_SUCCESS = 2;
    private static final int USER_AVATAR_FAIL = -2;


    private Button titleLeftBtn;

    private CircularImageView headIv;

    private RelativeLayout headRel;

    private RelativeLayout baseInfoRel;


    private Button logoutBtn;



    /**
     * Created in _OnInit and used by both onClick and _OnActivityResult; both must reach this one
     * instance for a picked photo to arrive at doUpdatePic.
     */
    PhotoHelper pHelper = null;

    @Override
    protected View getTopView() {

        View topView = inflater.inflate(R.layout.view_title_personal_set, null);
        titleLeftBtn = (Button) this.__.get(topView, R.id.title_left_btn);
        titleLeftBtn.setOnClickListener(this);
        return topView;
    }

    @Override
    protected void _OnInit() {
        super._OnInit();
        pHelper = new PhotoHelper(CurrContext);


        // The placeholder is set before any load is requested.
        imageHelper.setImagePlaceHolder(R.drawable.user_no_login);

        UserInfoModel.UserProfile profile = DalUtil.getProfile(CurrContext);


        // With no stored profile, no image is requested and the header keeps its layout default.
        if (profile != null) {
            imageHelper.setImageSize(300, 300);
            imageHelper.setImageViewTask((CircularImageView) __.get(R.id.iv_user_header), profile.picture);
        }



    }

    @Override
    protected void _OnActivityResult(int RequestCode, int ResultCode, Intent Data) {
        // Every result is forwarded so PhotoHelper can finish a pick it started through
        // doPhotoDialog; without this, onSelected would never fire.
        pHelper.onActivityResult(RequestCode, ResultCode, Data);
    }

    @Override
    protected View getCenterView() {
        View centerView = inflater.inflate(R.layout.activity_user_personal_set, null);

        headIv =  (CircularImageView) this.__.get(centerView, R.id.iv_user_header);
        headIv.setOnClickListener(this);

        headRel = (RelativeLayout) this.__.get(centerView,R.id.rel_head_info);
        headRel.setOnClickListener(this);

        baseInfoRel = (RelativeLayout) this.__.get(centerView,R.id.rel_base_info);
        baseInfoRel.setOnClickListener(this);


        logoutBtn = (Button) this.__.get(centerView, R.id.btn_logout);
        logoutBtn.setOnClickListener(this);
        return centerView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_btn:
                finish();
                break;

            case R.id.rel_base_info:
                Intent intentBaseInfo = new Intent();
                intentBaseInfo.setClass(this,UserBaseInfoActivity.class);
                startActivity(intentBaseInfo);
                break;

            case R.id.rel_head_info:
            // The avatar and its row share one case, so both open the same picker.
            case R.id.iv_user_header:
                pHelper.doPhotoDialog(new PhotoHelper.OnPhotoListener() {
                    @Override
                    public void onSelected(String FilePath) {
                          doUpdatePic(FilePath);
                    }
                });
                break;

            // 退出
            case R.id.btn_logout:
                    // The condition 1=1 is true for every row, so all stored user-info and token
                    // rows are deleted before the login screen opens.
                    new DalUserInfo(CurrContext).deleteWhere("1=1");
                    new DalTokenInfo(CurrContext).deleteWhere("1=1");
                        Intent intentLogin = new Intent();
                        intentLogin.setClass(this,LoginActivity.class);
                        startActivity(intentLogin);
                        // Finishing removes this screen, so Back from login does not return to it.
                        finish();
                break;

        }
    }

    private void doUpdatePic(String filePath) {
        // With no network, nothing is uploaded and no progress dialog is shown.
        if (Utils.isNetworkAvailable(CurrContext,true)){
            dialog = DialogUtil.getpProcessDialog(CurrContext);
            dialog.setTitle("正在上传用户头像，请稍等");
            dialog.show();

            // The request carries the image under "file" typed image/jpg, plus "token" and "os"
            // text parts.
            MultipartEntity multipartEntity = new MultipartEntity();
            File file = new File(filePath);
            FileBody fileBody = new FileBody(file,"image/jpg");
            multipartEntity.addPart("file",fileBody);

            try {
                multipartEntity.addPart("token",new StringBody(DalUtil.getToken(CurrContext)));
                multipartEntity.addPart("os",new StringBody("android"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            HttpUtil.upload(CurrContext,"https://api3.cdnservice.example/API/profile/uploadAvatar",multipartEntity,null,new TextHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    Gson gson = new Gson();
                    Type type = new TypeToken<ResultEntity<UserAvatarEntity>>(){}.getType();
                    ResultEntity<UserAvatarEntity> resultEntity = gson.fromJson(responseString,type);

                    Message msg = new Message();
                    // A code of 0 counts as failure and carries the server message; any other code
                    // counts as success and carries the avatar data.
                    if(resultEntity.getCode() == 0){
                        msg.what = USER_AVATAR_FAIL;
                        msg.obj = resultEntity.getMessage();
                    }else {
                        msg.what = USER_AVATAR_SUCCESS;
                        msg.obj = resultEntity.getData();
                    }

                    // Results pass through the handler so the dialog and views are changed on the
                    // thread that created it.
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Message msg = new Message();
                    msg.what = USER_AVATAR_FAIL;
                    // Network failures reuse the failure code with a fixed message, so the handler
                    // treats them like a server refusal.
                    msg.obj = "网络异常，请稍候再试";
                    handler.sendMessage(msg);
                }
            });
        }
    }


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case USER_AVATAR_SUCCESS:
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    // A success without data only closes the dialog.
                    if (msg.obj != null) {

                        UserAvatarEntity userAvatarEntity = (UserAvatarEntity) msg.obj;
                        imageHelper.setImagePlaceHolder(R.drawable.user_no_login);

                        imageHelper.setImageSize(300, 300);
                        imageHelper.setImageViewTask((CircularImageView) __.get(R.id.iv_user_header), userAvatarEntity.getPicture());

                        // Reloads the stored profile, replaces only its picture, and writes it
                        // back under its id, so later profile reads see the new avatar.
                        UserInfoModel.UserProfile profile = DalUtil.getProfile(CurrContext);
                        profile.picture = userAvatarEntity.getPicture();

                        DalUserInfo mDalUserInfo = new DalUserInfo(CurrContext);
                        mDalUserInfo.update(profile,profile.id);


                    }
                    break;

                case USER_AVATAR_FAIL:
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    // Shows either the server's message or the fixed network text, whichever the
                    // callback put in obj.
                    UtilHelper.MessageShow(msg.obj.toString());
                    break;

            }
        }
    };


}
