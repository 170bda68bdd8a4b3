/*
 * Bridges script pages to image capture and selection, returning pictures as base64 data strings.
 * Each entry method parses its JSON argument, stores the JSCallback in the shared callback field
 * and launches an activity with a request code. onActivityResult matches that code, builds the
 * image and invokes the stored callback, so only the latest caller's callback receives a result.
 * Camera shots go through the fixed file temp.png held in pic_pathname. Edit flows hand the bitmap
 * to the crop screen through Variables and finish under request code 114. gsPhotoZoom only opens a
 * viewer and returns nothing.
 */
package learn.com.gaosi.weexmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.yanzhenjie.album.Album;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import learn.com.gaosi.base.BaseActivity;
import learn.com.gaosi.studentapp.image.CutPhotoActivity;
import learn.com.gaosi.studentapp.image.ZoomImageActivity;
import learn.com.gaosi.util.Base64SwitchBitmap;
import learn.com.gaosi.util.CameraUtil;
import learn.com.gaosi.util.FileUtils;
import learn.com.gaosi.util.Variables;

public class GaosiPictureModule extends WXModule {
    /**
     * Shared by all flows. Every entry method except gsPhotoZoom overwrites it, and
     * onActivityResult reads it.
     */
    public JSCallback callback;
    /**
     * Where the camera writes its photo. It is set before each capture intent and read back when
     * that capture returns.
     */
    public String pic_pathname="";
    /**
     * Request codes checked in onActivityResult. The album picker uses 999 and the crop screen
     * uses 114 instead of these fields.
     */
    public int REQUEST_SELECT_CARMER=1;
    public int REQUEST_SELECT_CARMER_EDIT=2;
    public int REQUEST_SELECT_PIC=3;
    public int REQUEST_SELECT_PIC_EDIT=4;
    @JSMethod(uiThread = true)
    public void gsOpenAlbum(String param,JSCallback jsCallback){
        JSONObject jsonObject = JSONObject.parseObject(param);
        String radio = jsonObject.getString("radio");
        String cWidth = jsonObject.getString("cWidth");
        String max = jsonObject.getString("max");
        // max sets how many images may be picked. A non-numeric or absent value makes parseInt
        // throw before the picker opens. Results come back under request code 999.
        Album.album((BaseActivity) mWXSDKInstance.getContext())
                .title("图库")
                .selectCount(Integer.parseInt(max))
                .columnCount(2)
                .camera(false)
                .start(999);
        this.callback=jsCallback;
    }
    @JSMethod(uiThread = true)
    public void gsOpenCamera(String param,JSCallback jsCallback){
        JSONObject jsonObject = JSONObject.parseObject(param);
        String radio = jsonObject.getString("radio");
        String cWidth = jsonObject.getString("cWidth");
        this.callback=jsCallback;
        Context context=mWXSDKInstance.getContext();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Every capture reuses the same file path, so a new shot replaces the previous one.
        pic_pathname = FileUtils.getSaveFileDir(context)+"/temp.png";
        Uri uri=Uri.fromFile(new File(pic_pathname));
        intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
        ((BaseActivity)context).startActivityForResult(intent,REQUEST_SELECT_CARMER);
    }
    @JSMethod(uiThread = true)
    public void gsEditAlbum(String param,JSCallback jsCallback){
        JSONObject jsonObject = JSONObject.parseObject(param);
        String radio = jsonObject.getString("radio");
        String cWidth = jsonObject.getString("cWidth");
        String max = jsonObject.getString("max");
        Intent intent = new Intent(Intent.ACTION_PICK,null);
        // Opens the system image picker. The chosen Uri returns under REQUEST_SELECT_PIC and then
        // goes to cropping.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ((BaseActivity)mWXSDKInstance.getContext()).startActivityForResult(intent,REQUEST_SELECT_PIC);
        this.callback=jsCallback;
    }
    @JSMethod(uiThread = true)
    public void gsEditCamera(String param,JSCallback jsCallback){
        JSONObject jsonObject = JSONObject.parseObject(param);
        String radio = jsonObject.getString("radio");
        String cWidth = jsonObject.getString("cWidth");
        String max = jsonObject.getString("max");
        Context context=mWXSDKInstance.getContext();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        pic_pathname = FileUtils.getSaveFileDir(context)+"/temp.png";
        Uri uri=Uri.fromFile(new File(pic_pathname));
        intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
        ((BaseActivity)context).startActivityForResult(intent,REQUEST_SELECT_CARMER_EDIT);
        this.callback=jsCallback;
    }
    @JSMethod(uiThread = true)
    public void gsPhotoZoom(String param,JSCallback jsCallback){
        JSONObject jsonObject = JSONObject.parseObject(param);
        // imgUrl is passed to ZoomImageActivity as the "data" extra, and no callback is invoked.
        String url = jsonObject.getString("imgUrl");
        Context context=mWXSDKInstance.getContext();
        Intent intent = new Intent(context, ZoomImageActivity.class);
        intent.putExtra("data",url);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拍照
        if (requestCode==REQUEST_SELECT_CARMER){
            if (resultCode == Activity.RESULT_OK) {
                //获取图片的bitmap
                Bitmap bitmap = CameraUtil.getBitmapFromUrl(pic_pathname);
                final String encodedImage = Base64SwitchBitmap.bitmapToBase64(bitmap);
                JSONObject info=new JSONObject();
                // The callback receives {encodedImageStr: "data:image/jpeg;base64,..."}, the same
                // shape the crop path returns.
                info.put("encodedImageStr","data:image/jpeg;base64,"+encodedImage);
                callback.invoke(info);
            }
        }
        else if (requestCode==REQUEST_SELECT_CARMER_EDIT){
            if (resultCode == Activity.RESULT_OK) {
                //获取图片的bitmap
                Bitmap bitmap = CameraUtil.getBitmapFromUrl(pic_pathname);
                // The bitmap reaches the crop screen through Variables, not through the Intent.
                // The crop result arrives under request code 114.
                Variables.setBitmap(bitmap);
                Context context=mWXSDKInstance.getContext();
                Intent intent = new Intent(context, CutPhotoActivity.class);
                ((BaseActivity)context).startActivityForResult(intent,114);
            }
        }
        else if (requestCode==114){
            if (resultCode == Activity.RESULT_OK) {
                //获取图片的bitmap
                Bitmap bitmap = Variables.getBitmap();
                Matrix matrix = new Matrix();
                matrix.setScale(0.5f, 0.5f);
                Bitmap resBitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(),matrix, true);
                final String encodedImage = Base64SwitchBitmap.bitmapToBase64(resBitmap);
                JSONObject info=new JSONObject();
                info.put("encodedImageStr","data:image/jpeg;base64,"+encodedImage);
                callback.invoke(info);
            }
        }
        else if (requestCode==REQUEST_SELECT_PIC){
            if (resultCode == Activity.RESULT_OK) {
                // A null Uri and a failed decode both end with a toast and no callback.
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(mWXSDKInstance.getContext().getContentResolver(), selectedImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(mWXSDKInstance.getContext(), "无法检索选定的图像", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    float scale=0.6f;
                    // Size is counted in whole MiB, rounded down. At 4 bytes per pixel, 4000x3000
                    // is 48,000,000 bytes, or 45 MiB, so scale 0.1 gives 400x300. 1000x800 is 3
                    // MiB and keeps 0.6, giving 600x480.
                    int size = bitmap.getByteCount() / 1024 / 1024;
                    if (size>10){
                        scale=0.1f;
                    }
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    Bitmap resBitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(),matrix, true);
                    // Uses the same crop handoff as the edit-camera path and ends in the 114
                    // branch.
                    Variables.setBitmap(resBitmap);
                    Context context=mWXSDKInstance.getContext();
                    Intent intent = new Intent(context, CutPhotoActivity.class);
                    ((BaseActivity)context).startActivityForResult(intent,114);
                } else {
                    Toast.makeText(mWXSDKInstance.getContext(), "无法检索选定的图像", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if(requestCode==999){
            if (resultCode == Activity.RESULT_OK) {
                // Each path is decoded, halved and encoded in order, giving {files: [dataString,
                // ...]} with one entry per selected image.
                ArrayList<String> path=Album.parseResult(data);
                JSONObject info=new JSONObject();
                List<String> list=new ArrayList<>();
                for (int i=0;i<path.size();i++){
                    Bitmap bitmap=CameraUtil.getBitmapFromUrl(path.get(i));
                    Matrix matrix = new Matrix();
                    matrix.setScale(0.5f, 0.5f);
                    Bitmap resBitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(),matrix, true);
                    String encodedImage = Base64SwitchBitmap.bitmapToBase64(resBitmap);
                    String encodedImageStr="data:image/jpeg;base64,"+encodedImage;
                    list.add(encodedImageStr);
                }
                info.put("files", JSONArray.toJSON(list));
                callback.invoke(info);
            }
        }
    }
}
