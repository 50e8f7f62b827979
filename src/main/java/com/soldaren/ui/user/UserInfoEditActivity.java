/*
 * Lets the user edit a profile passed in as a "userdata" extra (name, intro, sex, avatar and
 * background image), then submits the changes and hands them back to the caller. Image edits run
 * as a chain of activity results: a choice dialog starts the album or the camera, the picked or
 * captured image goes to CropImageActivity, and the cropped bitmap is saved as a local JPEG whose
 * path is kept per image kind. Saving first uploads those local files on a background thread. It
 * then returns to the main thread through a Handler, which compares the form with the original
 * UserData and posts only the fields that changed. The picType field is set when a change button
 * is tapped, and it must stay the same through that whole chain because every later step reads it.
 */
package com.soldaren.ui.user;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.Logger;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.settings.CropImageActivity;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.ui.utils.ResUtils;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.ui.video.permission.PermissionUtils;
import com.soldaren.util.CloudUploader;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.NumberParser;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.LoadingDialog;
import com.soldaren.util.widget.ToastUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Swiping right or pressing back ends with RESULT_CANCELED. A successful save ends with RESULT_OK
 * and a "new_user_data" extra that holds only the changed fields.
 */
public class UserInfoEditActivity extends SlidingActivity implements View.OnClickListener {
	private static final String TAG = "UserInfoEditActivity";

	private EditText nameEdit;
    private EditText introEdit;
    private ImageView bkgImage;
    private ImageView headImage;
    private TextView sexText;
    private TextView ddidText;

    private CustomDialog dialog;
    /**
     * The profile received at launch, which saveUserInfo compares the form against. It stays null
     * if the extra was missing, which makes saving fail and the copy button do nothing.
     */
    private UserData userData;

    /**
     * Remote URLs, set only by a successful upload in uploadImages; an empty value means that
     * image is left out of the save request.
     */
    private String headUrl, bkgUrl;
    /**
     * Local files of the latest cropped images, set by saveAndShowImage. Only these are uploaded,
     * so an image not changed in this session is not sent again.
     */
    private String headPath, bkgPath;

    /**
     * Either "head" or "bkg", set in onClick before the photo dialog opens; any other value,
     * including null, is handled as the background.
     */
    private String picType; // 图片类型
    private static final int REQUEST_PICK = 2;
    private static final int REQUEST_CROP = 3;
    /**
     * Name of the file the camera was asked to write into, kept so onActivityResult can rebuild
     * its Uri when the camera returns no data.
     */
    private String cameraFileName = null;
    /**
     * Non-null from showLoading until recycleVelocityTracker dismisses it; showLoading does
     * nothing while it is set.
     */
    private LoadingDialog loadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_edit);
		StatusBarUtil.setColor(this, ResUtils.getColor2(R.color.duoshow_colorPrimary), 0);
        // The navigation bar color can only be set from Lollipop on, so older versions keep the
        // default.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.main_navi_bkg));
        }

        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_change_bkg).setOnClickListener(this);
        findViewById(R.id.btn_change_head).setOnClickListener(this);
        findViewById(R.id.btn_copy_ddid).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        nameEdit = findViewById(R.id.et_user_name);
        introEdit = findViewById(R.id.et_user_intro);
        ddidText = findViewById(R.id.tv_ddid);
        sexText  = findViewById(R.id.tv_sex);
        sexText.setOnClickListener(this);

        bkgImage = findViewById(R.id.iv_bkg);
        headImage = findViewById(R.id.user_head);

        // A missing extra only logs a warning: the form stays blank and userData stays null.
        Intent intent = getIntent();
        if (intent != null) {
            UserData userData = intent.getParcelableExtra("userdata");
            if (userData != null) {
                this.userData = userData;
                fillUserInfo(userData);
            }
            else {
                Logger.w(TAG, "ringdata is null");
            }
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override
    public void onSwipeLeft() {

    }

    @Override
    public void onSwipeRight() {
        // Leaves without saving, the same as the back button.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Name and sex are set unconditionally, while the images, id and intro are applied only when
     * present, so the layout defaults stay otherwise.
     */
    private void fillUserInfo(UserData userData) {
        nameEdit.setText(userData.userName);
        if (!StringUtils.isEmpty(userData.headUrl)) {
            ImageLoader.getInstance().displayImage(userData.headUrl, headImage, ImageOptions.getInstance().getUserHeadOptions());
        }

        if (!StringUtils.isEmpty(userData.ddid)) {
            ddidText.setText("" + userData.ddid);
        }
        else {
            // INVISIBLE rather than GONE keeps the space of the id text in the layout.
            ddidText.setVisibility(View.INVISIBLE);
        }

        if (!StringUtils.isEmpty(userData.bgurl)) {
            ImageLoader.getInstance().displayImage(userData.bgurl, bkgImage, ImageOptions.getInstance().getUserBkgOptions());
        }

        if (!StringUtils.isEmpty(userData.intro)) {
            introEdit.setText(userData.intro);
        }

        sexText.setText(userData.sex);
    }

    /**
     * Shows the sex chooser. Picking a radio button writes the label straight into sexText and
     * closes the dialog. The value is compared and sent only later in saveUserInfo, so picking the
     * same label as before sends nothing.
     */
    private void getSpeedX() {
        View customView = LayoutInflater.from(this).inflate(R.layout.choice_set_sex, null, false);
        RadioGroup radioGroup = customView.findViewById(R.id.selector_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.male:
                        sexText.setText("男");
                        break;
                    case R.id.female:
                        sexText.setText("女");
                        break;
                    case R.id.secket:
                        sexText.setText("保密");
                        break;
                }
                // dialog is shared with showPhotoDialog and holds the most recently created
                // chooser, which here is this one.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        dialog = new CustomDialog.AlertDialogBuilder(this).setView(customView).create();

        dialog.show();
    }

    /**
     * Offers camera or album as the image source for the kind already stored in picType; both
     * routes end in onActivityResult under REQUEST_PICK.
     */
    private void showPhotoDialog() {
        View customView = LayoutInflater.from(this).inflate(R.layout.choise_choose_pic, null, false);
        customView.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes right away; the camera starts later from the permission
                // callback, and only if access is granted.
                requestCameraPermission();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        customView.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // If no app handles the pick intent, a toast is shown and the dialog stays open so
                // the camera can still be chosen.
                if (RingDDApp.getInstance().getApplicationContext().getPackageManager().
                        resolveActivity(pickIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    ToastUtil.showToast("请先安装相册");
                    return;
                }

                startActivityForResult(pickIntent, REQUEST_PICK);

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        dialog = new CustomDialog.AlertDialogBuilder(this).setView(customView).create();

        dialog.show();
    }

    /**
     * Runs the runtime CAMERA request. Granted leads to startCamera. Denied shows a dialog whose
     * positive button calls PermissionUtils with this activity. When a rationale is due, the user
     * decides whether the executor resumes or cancels the request.
     */
    private void requestCameraPermission() {
        AndPermission.with(this).runtime().permission(Manifest.permission.CAMERA).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                startCamera();
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                Logger.d(TAG, "onDenied");
                new android.support.v7.app.AlertDialog.Builder(UserInfoEditActivity.this)
                        .setMessage("拍摄头像需要开启 [相机权限]")
                        .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.requestBackgroundPopupPermission(UserInfoEditActivity.this, 0);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
            }
        }).rationale(new Rationale<List<String>>() {
            @Override
            public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
                Logger.d(TAG, "showRationale");
                // 这里使用一个Dialog询问用户是否继续授权。
                new android.support.v7.app.AlertDialog.Builder(context)
                        .setMessage("拍摄头像需要开启 [相机权限]")
                        .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 如果用户继续：
                                executor.execute();
                                // executor.execute continues the pending request, whose outcome
                                // then arrives in onGranted or onDenied.
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 如果用户中断：
                                executor.cancel();
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
            }
        }).start();
    }

    /**
     * Sends the capture intent with an output file Uri, built by AndPermission, for a JPEG named
     * after the current milliseconds.
     */
    private void startCamera() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name is stored before the resolve check, so it holds a value even when no camera app
        // is found.
        cameraFileName = System.currentTimeMillis() + ".jpg";
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                AndPermission.getFileUri(this, new File(StoragePaths.getDirPath(6), cameraFileName)));
        if (RingDDApp.getInstance().getApplicationContext().getPackageManager().
                resolveActivity(imageCaptureIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            ToastUtil.showToast("请先安装相机");
            return;
        }
        // The camera result shares REQUEST_PICK with the album, so both go through the same crop
        // step; cameraFileName tells the handler where the photo was written.
        startActivityForResult(imageCaptureIntent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PICK:
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                    // A camera given EXTRA_OUTPUT may return an intent without data, or no intent
                    // at all, so both cases fall back to the file named in cameraFileName.
                    if (uri == null && cameraFileName != null) {
                        uri = Uri.fromFile(new File(StoragePaths.getDirPath(6),cameraFileName));
                    }
                }
                else {
                    if (cameraFileName == null) {
                        return;
                    }
                    uri = Uri.fromFile(new File(StoragePaths.getDirPath(6),cameraFileName));
                }

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Crop size depends on screen width: avatars are square and backgrounds are 7/10
                // as high. On a 1080-pixel-wide screen, the avatar is 1080*3/4 = 810 by 810 and
                // the background is 810 by 810*7/10 = 567, with integer division throughout.
                if (uri != null) {
                    Logger.d(TAG, "捕获图片结束，准备截取图片");
                    if (picType != null && picType.equals("head")) {
                        cropImage(uri, dm.widthPixels * 3 / 4, dm.widthPixels * 3 / 4, REQUEST_CROP);
                    }
                    else {
                        cropImage(uri, dm.widthPixels * 3 / 4, dm.widthPixels * 3 / 4 * 7/10, REQUEST_CROP);
                    }
                }
                else {
                    ToastUtil.showToast("相机未提供图片,换个相机试试");
                }
                break;

            case REQUEST_CROP:
                Bitmap bitmap = null;
                // The cropper is asked with return-data false, so the image is expected at the
                // file path in the result Uri; the "data" bitmap extra is read only if decoding
                // that path gives nothing.
                uri = data.getData();
                if (uri != null) {
                    bitmap = BitmapFactory.decodeFile(uri.getPath());
                }
                if (bitmap == null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        bitmap = (Bitmap) extras.get("data");
                    }
                }
                if (bitmap != null) {
                    saveAndShowImage(bitmap);
                }
        }
    }

    /**
     * Compresses the cropped bitmap to a JPEG at quality 90 and records its path for upload. The
     * file name combines the kind, the current user's id and a 14-digit timestamp, so repeated
     * crops make new files and only the last path is kept.
     */
    private void saveAndShowImage(Bitmap bitmap) {
        String imageFileName;
        String dateTime = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())).format(new Date());
        UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
        if (picType != null && picType.equals("head")) {
            imageFileName = StoragePaths.getDirPath(2) + "user_head_" + info.getDDid() + "_" + dateTime + ".jpg";
        }
        else {
            imageFileName = StoragePaths.getDirPath(2) + "user_bkg_" + info.getDDid() + "_" + dateTime + ".jpg";
        }
        Logger.d(TAG, " 压缩图片, 路径：" + imageFileName);
        if (PhoneUtil.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, 90, imageFileName)) {
            Logger.d(TAG, "保存图片成功");
            // ImageLoader takes a URI, so the local path is wrapped in the file scheme before
            // display.
            String uri = ImageDownloader.Scheme.FILE.wrap(imageFileName);
            if (picType != null && picType.equals("head")) {
                headPath = imageFileName;
                ImageLoader.getInstance().displayImage(uri, headImage, ImageOptions.getInstance().getUserHeadOptions());
            }
            else {
                bkgPath = imageFileName;
                ImageLoader.getInstance().displayImage(uri, bkgImage, ImageOptions.getInstance().getUserBkgOptions());
            }
        }
        else {
            // A failed save leaves the previous path and preview unchanged.
            Logger.e(TAG, "保存图片出错");
            ToastUtil.showToast("保存图片出错");
        }
    }

    /**
     * Opens CropImageActivity with crop extras. The aspect ratio is passed as the output size
     * itself, so the crop frame matches the requested pixel dimensions.
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);  //不用脸部识别
        intent.putExtra("return-data", false);
        // Each call builds a new timestamped save path, so an older crop result is not
        // overwritten.
        intent.putExtra("save_path", StoragePaths.getDirPath(6) + "skin_" + String.valueOf(System.currentTimeMillis()) + ".png");

        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
	    switch (v.getId()) {
            case R.id.back:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            // picType must be set before the dialog opens, because the crop shape, the file name
            // and the preview target all depend on it later.
            case R.id.btn_change_bkg:
                picType = "bkg";
                showPhotoDialog();
                break;
            case R.id.btn_change_head:
                picType = "head";
                showPhotoDialog();
                break;
            case R.id.btn_copy_ddid:
                if (userData != null) {
                    // 获取系统剪贴板
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 设置剪贴板的内容 API 11
                        clipboard.setText(userData.ddid);
                    }
                    else {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 设置剪贴板的内容
                        clipboard.setText(userData.ddid);
                    }
                    ToastUtil.showToast("已复制到剪贴板");
                }
                break;
            case R.id.btn_save:
                // Saving always starts with uploadImages, which then reaches saveUserInfo through
                // the handler.
                uploadImages();
                break;
            case R.id.tv_sex:
                getSpeedX();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a loading dialog that back cannot dismiss. A second call while one is open does
     * nothing, so repeated save taps do not stack dialogs.
     */
    void showLoading(String str) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(str);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setBackCancelable(false);
            loadingDialog.show();
        }
    }

    /**
     * Dismisses the loading dialog and clears the field, so the next showLoading creates a fresh
     * one.
     */
    void recycleVelocityTracker() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

	private final int firstCode = 0;
	private final int secondCode = 1;
    /**
     * Created on the main thread along with the activity, so handleMessage runs saveUserInfo
     * there, where the form views may be read; only firstCode is handled.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == firstCode) {
                saveUserInfo();
            }
        }
    };

    /**
     * Uploads the background, then the avatar, one after the other off the main thread. A failed
     * upload only logs and leaves that URL unset, so the save still runs with the other changes.
     */
    private void uploadImages() {
	    showLoading("请稍候...");
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                boolean ret;
                if (!StringUtils.isEmpty(bkgPath)) {
                    ret = CloudUploader.upload(bkgPath, FileUtils.getFileName(bkgPath),
                            CloudUploader.CloudFileType.userBkg);
                    if (ret) {
                        // The public URL is derived from the file name and kind, the same pair
                        // used for the upload.
                        bkgUrl = CloudUploader.getUrl(FileUtils.getFileName(bkgPath),
                                CloudUploader.CloudFileType.userBkg);
                        Logger.d(TAG, "上传bkg成功， url:" + bkgUrl);
                    }
                    else {
                        Logger.d(TAG, "上传bkg失败");
                    }
                }

                if (!StringUtils.isEmpty(headPath)) {
                    ret = CloudUploader.upload(headPath, FileUtils.getFileName(headPath),
                            CloudUploader.CloudFileType.userHead);
                    if (ret) {
                        headUrl = CloudUploader.getUrl(FileUtils.getFileName(headPath),
                                CloudUploader.CloudFileType.userHead);
                        Logger.d(TAG, "上传bkg成功， url:" + headUrl);
                    }
                    else {
                        Logger.d(TAG, "上传head失败");
                    }
                }

                // send message to main thread to save user info
                Message message = new Message();
                // The message is sent whether or not either upload succeeded.
                message.what = firstCode;
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Builds the request only from fields that differ from the original profile. Name and intro
     * are URL-encoded for the request while newData keeps the raw text, and image URLs are
     * included whenever an upload succeeded. A text field whose original value is null is never
     * sent.
     */
    private void saveUserInfo() {
        if (userData == null) {
            recycleVelocityTracker();
            ToastUtil.showToast("资料修改失败!");
            return;
        }

        UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();

        JSONObject requestJson = new JSONObject();
        UserData newData = new UserData();
        // Becomes true as soon as any field is added; if none are, the activity finishes as
        // cancelled without a request.
        boolean modifyFlag = false;

        try {
            String newName = nameEdit.getText().toString();
            if (userData.userName != null && !userData.userName.equals(newName)) {
                modifyFlag = true;
                requestJson.put("usernamev1", HttpRequestUtil.urlEncode(newName));
                newData.userName = newName;
            }

            if (!StringUtils.isEmpty(bkgUrl)) {
                modifyFlag = true;
                requestJson.put("bgurl", bkgUrl);
                newData.bgurl = bkgUrl;
            }

            if (!StringUtils.isEmpty(headUrl)) {
                modifyFlag = true;
                requestJson.put("headurlv1", headUrl);
                newData.headUrl = headUrl;
            }

            String newSex = sexText.getText().toString();
            if (userData.sex != null && !userData.sex.equals(newSex)) {
                modifyFlag = true;
                requestJson.put("sex", newSex);
                newData.sex = newSex;
            }

            String newIntro = introEdit.getText().toString();
            if (userData.intro != null && !userData.intro.equals(newIntro)) {
                modifyFlag = true;
                requestJson.put("intro", HttpRequestUtil.urlEncode(newIntro));
                newData.intro = newIntro;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (modifyFlag) {
            Logger.d(TAG, "有变化，提交修改");
            Logger.d(TAG, "json:" + requestJson.toString());
            // The target user id goes in the query string, separate from the JSON body.
            String param = "&tuid=" + info.getUid();
            HttpRequestUtil.requestAsyncPost("setuserinfo", param, requestJson, new HttpRequestUtil.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.d(TAG, "保存成功, res:" + response);
                    recycleVelocityTracker();

                    // 更新本地用户信息
                    UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
                    if (!StringUtils.isEmpty(newData.userName)) {
                        info.setUserName(newData.userName);
                    }

                    if (!StringUtils.isEmpty(newData.headUrl)) {
                        info.setHeadPic(newData.headUrl);
                    }
                    ModMgr.getUserInfoMgr().setUserInfo(info);

                    Intent intent = new Intent();
                    intent.putExtra("new_user_data", newData);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                @Override
                public void onError(String error, String message) {
                    Logger.d(TAG, "保存失败");
                    recycleVelocityTracker();
                    ToastUtil.showToast("资料修改失败!");
                }
            });

        }
        else {
            // Nothing differed from the original, so the caller gets RESULT_CANCELED and no data.
            Logger.d(TAG, "无改变，quit");
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
}
