/*
 * Collects the fields for a new flea-market product and publishes it. Tapping a row opens a text
 * dialog whose value goes into a field, and initView then redraws the form. Tapping the image row
 * starts a camera or gallery flow: the picture goes through a square crop, is saved as a JPEG and
 * uploaded, and the returned URL is kept in image. The right button runs saveProduct, which checks
 * the required fields, posts them all and finishes with RESULT_OK on success. The request codes
 * let onActivityResult tell the three steps of the image flow apart.
 */
package com.xr.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.xr.mobile.university.R;
import com.xr.mobile.util.MMAlert;
import com.xr.mobile.util.http.HttpCallBack;
import com.xr.mobile.util.http.HttpDataHelper;
import com.xr.mobile.util.http.URLs;
import com.xr.mobile.util.ui.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FleaMarketAddActivity extends BaseActivity {

    /* 请求识别码 */
    public static final int TAKE_PHOTO = 3;
    /**
     * MIME type used for both the gallery pick and the crop input.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    public static final int PHOTO_ZOOM = 4;
    public static final int PHOTO_RESULT = 5;

    private AQuery aq;
    @ViewInject(R.id.lp_name_lay) private RelativeLayout nameLay;
    @ViewInject(R.id.lp_price_lay) private RelativeLayout priceLay;
    @ViewInject(R.id.lp_mobile_lay) private RelativeLayout mobileLay;
    @ViewInject(R.id.lp_memo_lay) private RelativeLayout memoLay;
    @ViewInject(R.id.lp_description_lay) private RelativeLayout descriptionLay;
    @ViewInject(R.id.lp_marketable_lay) private RelativeLayout isMarketableLay;
    @ViewInject(R.id.lp_image_layout) private RelativeLayout imageLay;

    /**
     * Form state starts null so saveProduct can tell which fields were never filled; isMarketable
     * starts true and is sent as it is.
     */
    private String image;
    private String name;
    private Integer price;
    private String mobile;
    private String memo;
    private String description;
    private Boolean isMarketable = true;
    private Dialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flea_market_add);
        setTitle("新增发布");
        aq = new AQuery(this);
        // Must follow setContentView, because it binds the @ViewInject rows and the @OnClick
        // handler by looking up views in the content just set.
        ViewUtils.inject(this);
        initView();
        rightButton.setText("提交");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProduct();
            }
        });
    }

    /**
     * One handler serves all the annotated rows and dispatches on the clicked view's id.
     */
    @OnClick({R.id.lp_name_lay,R.id.lp_price_lay,R.id.lp_mobile_lay,R.id.lp_memo_lay,R.id.lp_description_lay,R.id.lp_marketable_lay,R.id.lp_image_layout})
    public void OnClick(View view){
        switch (view.getId()){
            case R.id.lp_name_lay: edit_name();break;
            case R.id.lp_price_lay: edit_price();break;
            case R.id.lp_mobile_lay: edit_mobile();break;
            case R.id.lp_memo_lay: edit_memo();break;
            case R.id.lp_description_lay: edit_description();break;
            case R.id.lp_image_layout: edit_image();break;
            default:break;
        }
    }

    /**
     * Redraws every row from the fields, so each edit callback only sets its field and calls this.
     * A null price or isMarketable leaves its row untouched; a price of 25 shows as "25元".
     */
    public void initView(){
        aq.id(R.id.lp_image).image(image, false, true, 200, 0);
        aq.id(R.id.lp_name).text(name);
        if(price != null){
            aq.id(R.id.lp_price).text(price+"元");
        }
        aq.id(R.id.lp_mobile).text(mobile);
        aq.id(R.id.lp_memo).text(memo);
        aq.id(R.id.lp_description).text(description);
        if(isMarketable !=null){
            aq.id(R.id.lp_marketable).text(isMarketable.toString());
        }
    }

    public void edit_name(){
        MMAlert.showETAlert(FleaMarketAddActivity.this, "修改名称", "", new MMAlert.OnEditSubmit() {
            @Override
            public void onSubmit(final String text) {
                name = text;
                initView();
            }
        });
    }

    public void edit_price(){
        MMAlert.showETAlert(FleaMarketAddActivity.this, "修改价格(单位:元)", "", new MMAlert.OnEditSubmit() {
            @Override
            public void onSubmit(final String text) {
                if(text !=null){
                    try {
                        // A non-integer such as "12.5" throws, so the toast is shown and price
                        // keeps its earlier value; the view is redrawn either way.
                        price = Integer.parseInt(text);
                    } catch (Exception e) {
                        e.printStackTrace();
                        UIHelper.ToastMessage(FleaMarketAddActivity.this, "价格格式不正确");
                    }
                }
                initView();
            }
        });
    }

    public void edit_mobile(){
        MMAlert.showETAlert(FleaMarketAddActivity.this, "修改联系电话", "", new MMAlert.OnEditSubmit() {
            @Override
            public void onSubmit(final String text) {
                mobile = text;
                initView();
            }
        });
    }

    public void edit_memo(){
        MMAlert.showETAlert(FleaMarketAddActivity.this, "修改简介", "", new MMAlert.OnEditSubmit() {
            @Override
            public void onSubmit(final String text) {
                memo = text;
                initView();
            }
        });
    }

    public void edit_description(){
        MMAlert.showETAlert(FleaMarketAddActivity.this, "修改详细介绍", "", new MMAlert.OnEditSubmit() {
            @Override
            public void onSubmit(final String text) {
                description = text;
                initView();
            }
        });
    }



    public void edit_image() {
        MMAlert.showAlert(FleaMarketAddActivity.this, "修改产品图", FleaMarketAddActivity.this.getResources().getStringArray(R.array.update_logo_item), null, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(final int whichButton) {
                // Choice 0 takes a photo into temp.jpg at the root of external storage, 1 picks
                // from the gallery and 2 does nothing; the request code decides where
                // onActivityResult sends the result.
                switch (whichButton) {
                    case 0:
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 指定调用相机拍照后照片的储存路径
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                        startActivityForResult(intentCamera, TAKE_PHOTO);
                        break;
                    case 1:
                        Intent intentLocal = new Intent(Intent.ACTION_PICK, null);
                        intentLocal.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                        startActivityForResult(intentLocal, PHOTO_ZOOM);
                        break;
                    case 2:
                        break;
                }
            }
        });
    }

    /**
     * Called from the crop result with the saved file's path; initView then shows the stored URL.
     */
    public  void uploadImages(String filePath){
        Dialog dialog = MMAlert.loading(FleaMarketAddActivity.this, "加载中..");
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("fileType", "image");
        params.put("file", new File(filePath));
        // progress(dialog) shows the loading dialog for the length of the request; the file is
        // sent as the "file" field with fileType "image".
        aq.progress(dialog).ajax(URLs.FILE_UPLOAD, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json,
                                 AjaxStatus status) {
                // The returned url is stored only on HTTP 200; any other status leaves image
                // unchanged and shows no message.
                if (status.getCode() == 200) {
                    image = json.optString("url");
                    initView();
                }
            }
        });
    }

    public void startPhotoZoom(Uri uri) {
        // Fixes a 1:1 aspect and a 200 by 200 output; return-data true asks for the bitmap in the
        // result's "data" extra, which onActivityResult reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_RESULT);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning before the branches means a cancelled step never reaches data.getData() or
        // data.getExtras().
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == TAKE_PHOTO) {// 通过拍照回调
            // Uses the same path the camera intent was told to write to, so the camera's output is
            // read back from there.
            File picture = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            startPhotoZoom(Uri.fromFile(picture));
        }
        if (requestCode == PHOTO_ZOOM) {// 通过相册选择回调
            startPhotoZoom(data.getData());
        }
        if (requestCode == PHOTO_RESULT) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                // Creates the "hu" folder under external storage if needed; each file is named by
                // the current time in milliseconds, so successive crops get distinct names unless
                // they are saved in the same millisecond.
                File file = new File(Environment.getExternalStorageDirectory() + "/" + "hu" + "/");
                file.mkdirs();
                String filePath = Environment.getExternalStorageDirectory() + "/" + "hu" + "/"
                        + System.currentTimeMillis() + ".jpg";
                try {
                    FileOutputStream out = new FileOutputStream(filePath);
                    // Writes JPEG at quality 100; the upload starts only after the stream is
                    // flushed and closed, and any failure here shows a toast and skips the upload.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    uploadImages(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    UIHelper.ToastMessage(FleaMarketAddActivity.this, "图片保存失败");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void saveProduct(){
        if (!HttpDataHelper.isNetworkConnected()) {
            UIHelper.ToastMessage(FleaMarketAddActivity.this, "网络未连接");
            return;
        }
        // The fields are checked in order, and the first missing one stops the post with its own
        // message; description is not checked and may be sent as null.
        if (image == null) {
            UIHelper.ToastMessage(FleaMarketAddActivity.this, "请上传产品图片");
            return;
        }
        if (name == null) {
            UIHelper.ToastMessage(FleaMarketAddActivity.this, "请填写产品名称");
            return;
        }
        if (price == null) {
            UIHelper.ToastMessage(FleaMarketAddActivity.this, "请填写产品价格");
            return;
        }
        if (memo == null) {
            UIHelper.ToastMessage(FleaMarketAddActivity.this, "请填写产品简介");
            return;
        }
        if (mobile == null) {
            UIHelper.ToastMessage(FleaMarketAddActivity.this, "请填写联系方式");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("image", image);
        map.put("name", name);
        map.put("price", price);
        map.put("memo", memo);
        map.put("mobile", mobile);
        map.put("description", description);
        map.put("isMarketable", isMarketable);
        myDialog = MMAlert.loading(FleaMarketAddActivity.this, "加载中..");
        // On success the caller gets RESULT_OK and this screen closes; the string and byte
        // callbacks do nothing.
        HttpDataHelper.post(FleaMarketAddActivity.this, myDialog, URLs.LOCAL_PRODUCT_SAVE, map, new HttpCallBack() {
            @Override
            public void callback(JSONObject jsonObject) {
                Intent in = new Intent();
                setResult(Activity.RESULT_OK, in);
                finish();
            }

            @Override
            public void callback(String string) {
            }

            @Override
            public void callback(byte[] bytes) {
            }
        });
    }

}
