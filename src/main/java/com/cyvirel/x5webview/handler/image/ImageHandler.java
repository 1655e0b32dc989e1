package com.cyvirel.x5webview.handler.image;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ea.net.response.EADefaultSubscriber;
import com.ea.net.transformer.LifecycleTransformer;
import com.ea.net.utils.DownLoadUtils;
import com.ea.net.utils.UploadFileEntity;
import com.cyvirel.common.handler.MainLooper;
import com.cyvirel.permission.interfaces.EAPermission;
import com.cyvirel.photo.activity.SelectPhotoActivity;
import com.cyvirel.photo.activity.ShowPhotosActivity;
import com.cyvirel.photo.cache.PhotoCacheUtils;
import com.cyvirel.photo.common.BasePhotoSelect;
import com.cyvirel.photo.model.PhotoViewObj;
import com.cyvirel.photo.utils.PhotoUtils;
import com.cyvirel.x5webview.core.Constant;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.BridgeHandlerParam;
import com.cyvirel.x5webview.handler.BridgeHandlerParser;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;
import com.cyvirel.x5webview.handler.DefaultHandler;
import com.cyvirel.x5webview.handler.JSCallbackBean;
import com.zhihu.matisse.Matisse;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.shouheng.compress.Compress;
import me.shouheng.compress.strategy.Strategies;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 图片Handler
 */
public class ImageHandler extends DefaultHandler implements OnImageReturnListener {

    /**
     * Name the bridge uses to route calls here; getHandlerName returns it.
     */
    public static final String HANDLER_NAME = "imageHandler";

    /**
     * Prefix of every local id given to the page; chooseImageCallback and downloadSuccess append
     * the decimal String.hashCode of a file path, which may be negative.
     */
    public static String IMG_REQUEST_PROTOCOL = "eaimg://";

    /**
     * Put before the base64 text in getLocalImgData so the page receives a data URI rather than
     * bare base64.
     */
    public static String IMG_BASE64_DATA = "data:image/png;base64,";

    /**
     * These API names are matched in handle's switch; any other name is ignored and the page gets
     * no reply.
     */
    public static final String CHOOSE_IMAGE = "chooseImage";

    public static final String PREVIEW_IMAGE = "previewImage";

    public static final String UPLOAD_IMAGE = "uploadImages";

    public static final String DOWNLOAD_IMAGE = "downloadImage";

    public static final String GET_LOCAL_IMG_DATA = "getLocalImgData";

    /**
     * onImageHandlerResult reads this request code as a Matisse album result; the multi-select
     * activity uses 1089 and the camera uses PhotoUtils.REQUEST_CODE_TAKE_PHOTO.
     */
    public static final int REQUEST_CODE_CHOOSE = 101;

    /**
     * Sent as the appId header on uploads, and overwritten by each uploadImage call with the
     * page's value.
     */
    public String appId = "";

    /**
     * Sent as the Authorization header on uploads; set from the page in uploadImage.
     */
    public String authorization = "";

    /**
     * Each element becomes its own "content" form part in the next upload; when this is null,
     * neither the content parts nor the position part are sent.
     */
    private JSONArray content = new JSONArray();

    /**
     * Sent as the "position" form part only while content is non-null; reset to 0 by a failed
     * upload.
     */
    public int position = 0;

    /**
     * Set in register from the bridge context; intents, dialogs, the cache dir and UI-thread hops
     * all go through it.
     */
    public Activity mActivity;

    /**
     * Created once in the constructor; getLocalImgData decodes and encodes bitmaps on it, off the
     * UI thread.
     */
    public ExecutorService newCachedThreadPool;

    /**
     * 缓存的回调
     */
    public CallBackFunction chooseImageCallback;

    /**
     * 压缩 暂时没用到
     */
    public boolean needCompressed = true;
    /**
     * 可选择图片的最多数量
     */
    public int count = 9;
    //用于选择多张图片的dialog弹框
    public BasePhotoSelect basePhotoSelect;

    /**
     * Static, so it is shared by every instance; uploadImage sets it from "uploadPath", and an
     * empty value makes onUpload stop before sending.
     */
    public static String UPLOAD_URL = "";

    public ImageHandler() {
        newCachedThreadPool = Executors.newCachedThreadPool();
    }

    @Override
    public String getHandlerName() {
        return HANDLER_NAME;
    }

    @Override
    public void register(BridgeHandlerParam param) throws Exception {
        super.register(param);
        // The bridge context must be an Activity, or this cast throws and register fails.
        mActivity = (Activity) param.getContext();
    }

    @Override
    public void handle(String data, CallBackFunction function) throws Exception {
        BridgeHandlerParserModel bridgeHandlerParserModel = BridgeHandlerParser.convert(data);
        // If the message can't be parsed, or has no apiName, handle returns without calling
        // function.
        if (bridgeHandlerParserModel == null) {
            return;
        }
        String apiName = bridgeHandlerParserModel.getApiName();
        JSONObject paramsObj = bridgeHandlerParserModel.getParamsObj();
        if (apiName == null) return;
        switch (apiName) {
            case CHOOSE_IMAGE:
                chooseImage(paramsObj, function);
                break;
            case PREVIEW_IMAGE:
                previewImage(paramsObj, function);
                break;
            case UPLOAD_IMAGE:
                uploadImage(paramsObj, function);
                break;
            case DOWNLOAD_IMAGE:
                downloadImage(paramsObj, function);
                break;
            case GET_LOCAL_IMG_DATA:
                getLocalImgData(paramsObj, function);
                break;
        }
    }

    /**
     * @param paramsObj
     * @param function  选择图片
     */
    public void chooseImage(JSONObject paramsObj, CallBackFunction function) {
        // Reset first so a missing or non-numeric "count" falls back to 9 instead of keeping the
        // previous request's value.
        count = 9;
        try {
            count = Integer.parseInt(paramsObj.getString("count"));
        } catch (Exception e) {
            // 容错处理
            e.printStackTrace();
        }

        try {
            // The array is matched as text, so "original" anywhere turns compression off even when
            // "compressed" is also listed; a missing array ends in the catch and leaves
            // needCompressed as it was.
            JSONArray mJSONArray = paramsObj.getJSONArray("sizeType");
            if (mJSONArray.toString().contains("original")) {
                //原图
                needCompressed = false;
            } else if (mJSONArray.toString().contains("compressed")) {
                //压缩
                needCompressed = true;
            } else {
                //怎么会两个都没传，默认压缩吧
                needCompressed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept until results arrive; a second chooseImage before then replaces the earlier
        // callback.
        chooseImageCallback = function;
        // 初始化dialog
        showChooseView();
    }

    /**
     * 显示选择图片dialog
     */
    public void showChooseView() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // UI操作
        if (basePhotoSelect == null) {
            // The dialog is created lazily on first use and reused on later calls.
            basePhotoSelect = new BasePhotoSelect(mActivity);
        }
        basePhotoSelect.show();
    }

    /**
     * 启动多图选择
     */
    @EAPermission(permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void chooseImageMultiPicture() {
        // Opens the multi-select screen capped at count; its result returns to
        // onImageHandlerResult under request code 1089.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(mActivity, SelectPhotoActivity.class);
        intent.putExtra(SelectPhotoActivity.EXTRA_MAX, count);
        mActivity.startActivityForResult(intent, 1089);
    }


    /**
     * 预览图片
     *
     * @param paramsObj
     * @param function
     */
    public void previewImage(JSONObject paramsObj, CallBackFunction function) {
        // {"current": url,"urls": [url1,url2]}
        String current = paramsObj.getString("current");
        // 获取到原图的list
        JSONArray urls = paramsObj.getJSONArray("urls");
        // This local list hides the content field, so previewing leaves the upload form values
        // untouched.
        ArrayList<String> content = new ArrayList<>();
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++) {
                content.add(urls.get(i).toString());
            }
        }
        // The start page comes from matching current against the URL list, and defaults to 0 when
        // nothing matches.
        int index = getIndex(content, current);
        onPreviewImage(content, index);
        // The reply is sent right after the preview screen launches, with a default bean, and does
        // not wait for the user to close it.
        JSCallbackBean mCallbackObj = new JSCallbackBean();
        String json = JSON.toJSONString(mCallbackObj);
        function.onCallBack(json);
    }

    public void onPreviewImage(ArrayList<String> content, int index) {
        // 预览图片
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(ShowPhotosActivity.IMG_LIST, content);
        bundle.putInt(ShowPhotosActivity.CURRENT_ITEM, index);
        Intent intent = new Intent(mActivity, ShowPhotosActivity.class);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    /**
     * 上传图片
     *
     * @param paramsObj
     * @param function
     */
    public void uploadImage(JSONObject paramsObj, CallBackFunction function) {
        try {
            JSONArray localId = paramsObj.getJSONArray("localId");

            paramsObj.getIntValue("isShowProgressTips");
            appId = paramsObj.getString("appId");
            authorization = paramsObj.getString("authorization");
            content = paramsObj.getJSONArray("content");
            position = paramsObj.getIntValue("position");
            // Overwrites the shared static URL, so every later upload goes to this path until
            // another uploadImage call changes it.
            UPLOAD_URL = paramsObj.getString("uploadPath");

            Log.d("ImageHandler", "uploadImage content: "+content);
            // The file collection runs on the main looper, and the error replies inside it also go
            // out from there.
            MainLooper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                    Map<String, String> map = new LinkedHashMap<>();
                    List<File> files = new ArrayList<>();
                    // An empty or missing localId list gets the error reply without any network
                    // call.
                    if (localId == null || localId.size() <= 0) {
                        uploadFailed(function);
                        return;
                    }
                    for (int i = 0; i < localId.size(); i++) {
                        // Each id must have been registered by a pick or a download; the first
                        // unknown id stops the whole upload with the error reply, so nothing is
                        // sent.
                        String path = Constant.mImgMappings.get(String.valueOf(localId.get(i)));
                        if (path == null) {
                            uploadFailed(function);
                            return;
                        }
                        File file = new File(path);
                        files.add(file);
                        // Keyed by file name, so two files with the same name keep only the later
                        // local id.
                        map.put(file.getName(), String.valueOf(localId.get(i)));
                    }

                    onUpload(map, files, function);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed upload, or one that can't start: the progress closes and the page gets the error reply.
     */
    private void uploadFailed(CallBackFunction function) {
        // showProgress and dismissProgress have empty bodies in this class; a subclass can
        // override them to show a real indicator.
        dismissProgress();
        JSCallbackBean<String> mJSCallbackObj = new JSCallbackBean<>();
        mJSCallbackObj.data = "";
        mJSCallbackObj.msg = "error";
        String json = JSON.toJSONString(mJSCallbackObj);
        Log.d("ImageHandler", "失败：" + json);
        function.onCallBack(json);
    }

    public String getUploadUrl() {
        return UPLOAD_URL;
    }

    public void onUpload(final Map<String, String> map, List<File> files, final CallBackFunction function) {
        String uploadUrl = getUploadUrl();
        // An empty URL or an empty file list closes the progress and returns without calling
        // function.
        if (TextUtils.isEmpty(uploadUrl) || files == null || files.isEmpty()) {
            dismissProgress();
            return;
        }
        uploadImages(files, function, uploadUrl);

    }

    private void uploadImages(List<File> files, final CallBackFunction callBackFunction, String uploadUrl) {

        // Every file is sent under the form field name "multipartFile".
        uploadImage(appId, authorization, uploadUrl, files, "multipartFile", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs enqueue callbacks on its own background thread, so the page callback
                // in this listener is called from that thread.
                dismissProgress();
                commonFailedCallback();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgress();
                List<String> imageUrlList = new ArrayList<>();
                try {
                    // The body must be a JSON object; every top-level value is collected as a
                    // string in key order. A body that isn't an object leaves the list empty, and
                    // that becomes the error reply.
                    String responseStr = response.body().string();
                    org.json.JSONObject jsonObject = new org.json.JSONObject(responseStr);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        imageUrlList.add(jsonObject.getString(key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!imageUrlList.isEmpty()) {
                    JSCallbackBean<String> mJSCallbackObj = new JSCallbackBean<>();
                    // Only the first value is reported, whatever the number of files; for example,
                    // {"url":"a","other":"b"} gives data "a" and msg "ok".
                    mJSCallbackObj.data = imageUrlList.get(0);
                    mJSCallbackObj.msg = "ok";
                    String json = JSON.toJSONString(mJSCallbackObj);
                    Log.d("ImageHandler", "成功：" + json);
                    callBackFunction.onCallBack(json);
                } else {
                    commonFailedCallback();
                }
            }

            private void commonFailedCallback() {
                // Clears the form values before sending the error reply; the next uploadImage call
                // sets them again from its parameters.
                content = null;
                position = 0;
                uploadFailed(callBackFunction);
            }
        });
    }

    public void showProgress() {

    }

    public void dismissProgress() {
    }

    public void uploadImage(String appId, String authorization, String url, List<File> imagePathList, String key, Callback callback) {
        // A new client is built for each upload request.
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (File file : imagePathList) {
            // Each file is one part, named by the file name and sent as raw octet-stream bytes
            // from disk.
            builder.addFormDataPart(key, file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }

        if (content != null) {
            // toArray().length equals the array size, so each element is added once, in order,
            // followed by a single "position" part.
            for (int i = 0; i < content.toArray().length; i++) {
                String item = content.getString(i);
                Log.d("ImageHandler", "ImageHandler content  item:" + item);
                builder.addFormDataPart("content", item);
            }
            builder.addFormDataPart("position", String.valueOf(position));
        }

        MultipartBody multipartBody = builder.build();


        Request.Builder requestBuilder = new Request.Builder();
        // Both headers come from the fields that uploadImage set, and the request is always sent
        // as a multipart POST.
        Request request = requestBuilder.header("appId", appId).header("Authorization", authorization).url(url).method("POST", multipartBody).build();
        Log.d("ImageHandler", "uploadImage: " + multipartBody.toString());


        Call imageCall = client.newCall(request);
        // Asynchronous, so this method returns at once, and the callback's result comes later.
        imageCall.enqueue(callback);

        Log.d("ImageHandler", "" + JSON.toJSONString(multipartBody));
        Log.d("ImageHandler", "" + JSON.toJSONString(url));

    }

    public void onUploadSuccessEa(UploadFileEntity uploadFileEntity, Map<String, String> map, CallBackFunction function) {
        // Wraps only the ids returned by the upload entity; state and msg keep the bean's default
        // values.
        JSCallbackBean<ImageIdBean> mJSCallbackObj = new JSCallbackBean<>();
        ImageIdBean bean = new ImageIdBean();
        bean.ids = uploadFileEntity.getIds();
        mJSCallbackObj.data = bean;
        function.onCallBack(JSON.toJSONString(mJSCallbackObj));
    }

    /**
     * Each result's original file name is looked up in map to recover its local id. isSuccess "0"
     * sets serverId to fullFilePath; any other value sets serverId to "" and state to -1 for the
     * whole reply. For example, results "0" and "1" give one server path, one empty serverId, and
     * state -1.
     */
    public void onUploadSuccess(UploadFileEntity uploadFileEntity, Map<String, String> map, CallBackFunction function) {
        JSCallbackBean<List<ImageIdBean>> mJSCallbackObj = new JSCallbackBean<>();
        List<ImageIdBean> mImageIdBeans = new ArrayList<>();
        List<UploadFileEntity.UploadResultListEntity> list = uploadFileEntity.getUploadResultList();
        for (int i = 0; i < list.size(); i++) {
            String localId = map.get(list.get(i).getOrigialFileName());
            ImageIdBean mImageIdBean = new ImageIdBean();
            if (TextUtils.equals("0", uploadFileEntity.getUploadResultList().get(i).getIsSuccess())) {
                mImageIdBean.serverId = uploadFileEntity.getUploadResultList().get(i).getFullFilePath();
                mImageIdBean.localId = localId;
            } else {
                mJSCallbackObj.state = -1;
                mImageIdBean.serverId = "";
                mImageIdBean.localId = localId;
            }
            mImageIdBeans.add(mImageIdBean);
        }
        mJSCallbackObj.data = mImageIdBeans;
        function.onCallBack(JSON.toJSONString(mJSCallbackObj));
    }

    public void onUploadError(Map<String, String> map, CallBackFunction function) {
        // Lists every local id in map with an empty serverId and marks the reply state -1.
        JSCallbackBean<List<ImageIdBean>> mJSCallbackObj = new JSCallbackBean<>();
        List<ImageIdBean> mImageIdBeans = new ArrayList<>();
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            ImageIdBean mImageIdBean = new ImageIdBean();
            mImageIdBean.serverId = "";
            mImageIdBean.localId = entry.getValue();
            mImageIdBeans.add(mImageIdBean);
        }
        mJSCallbackObj.data = mImageIdBeans;
        mJSCallbackObj.state = -1;
        function.onCallBack(JSON.toJSONString(mJSCallbackObj));
    }

    /**
     * 下载图片
     *
     * @param paramsObj
     * @param function
     */
    public void downloadImage(JSONObject paramsObj, CallBackFunction function) {

        // serverId is passed to DownLoadUtils as the download source.
        final String serverId = paramsObj.getString("serverId");
        paramsObj.getIntValue("isShowProgressTips");
        final JSCallbackBean<ImageIdBean> mJSCallbackObj = new JSCallbackBean<>();
        final ImageIdBean mImageIdBean = new ImageIdBean();
        mJSCallbackObj.data = mImageIdBean;

        String cacheDir = mActivity.getCacheDir().getAbsolutePath();
        // The name is taken from the current millisecond, so each download gets a fresh .jpg name
        // in the app cache directory.
        final String fileName = System.currentTimeMillis() + ".jpg";
        onDownload(function, serverId, mJSCallbackObj, mImageIdBean, cacheDir, fileName);
    }

    public void onDownload(final CallBackFunction function, String serverId, final JSCallbackBean<ImageIdBean> mJSCallbackObj, final ImageIdBean mImageIdBean, final String cacheDir, final String fileName) {
        try {
            // Only onNext is overridden here, so the page is called back only when the download
            // Flowable emits a value.
            DownLoadUtils.downloadFile(serverId, cacheDir, fileName, "")
                    .compose(new LifecycleTransformer<Boolean>())
                    .subscribe(new EADefaultSubscriber<Boolean>() {
                        @Override
                        public void onNext(Boolean result) {
                            downloadSuccess(cacheDir, fileName, mImageIdBean, mJSCallbackObj, function);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void downloadSuccess(final String cacheDir, final String fileName, final ImageIdBean mImageIdBean, final JSCallbackBean<ImageIdBean> mJSCallbackObj, final CallBackFunction function) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // The id mapping and the reply both happen on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same id scheme as chooseImageCallback: the prefix plus the hash of the
                // full cache path, so later uploads and base64 reads can resolve it.
                String localId = IMG_REQUEST_PROTOCOL + (cacheDir + "/" + fileName).hashCode();
                Constant.mImgMappings.put(localId, cacheDir + "/" + fileName);
                mImageIdBean.localId = localId;
                String json = JSON.toJSONString(mJSCallbackObj);
                function.onCallBack(json);
            }
        });
    }

    /**
     * 获取base64格式图片数据
     *
     * @param paramsObj
     * @param function
     */
    public void getLocalImgData(JSONObject paramsObj, CallBackFunction function) {
        final JSCallbackBean<ImageIdBean> mJSCallbackObj = new JSCallbackBean<>();
        final ImageIdBean mImageIdBean = new ImageIdBean();
        mJSCallbackObj.data = mImageIdBean;
        final String localId = paramsObj.getString("localId");
        newCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                ByteArrayOutputStream bos = null;
                // An unknown id or an unreadable file makes decodeFile return null; compress then
                // throws and the catch sends state -1.
                Bitmap mThumbnail = BitmapFactory.decodeFile(Constant.mImgMappings.get(localId));
                try {
                    bos = new ByteArrayOutputStream();
                    // JPEG at quality 100, whatever the source format.
                    mThumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                    // Base64.DEFAULT wraps the output with line breaks, and those stay inside the
                    // data URI.
                    final String bitmapStr = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);

                    // If the activity is gone, the worker returns without calling function.
                    if (mActivity == null || mActivity.isFinishing()) {
                        return;
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // localData is filled in on the UI thread just before the bean is
                            // serialized.
                            mImageIdBean.localData = IMG_BASE64_DATA + bitmapStr;
                            function.onCallBack(JSON.toJSONString(mJSCallbackObj));
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mJSCallbackObj.state = -1;
                    // The error reply has state -1 and no localData.
                    mActivity.runOnUiThread(() -> function.onCallBack(JSON.toJSONString(mJSCallbackObj)));
                } finally {
                    // A second close is harmless, because closing a ByteArrayOutputStream does
                    // nothing.
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }
        });
    }

    /**
     * 获取图片的index
     *
     * @param content
     * @param current
     * @return index
     */
    public int getIndex(List<String> content, String current) {
        // Matches by suffix, and the first URL that ends with current wins. For example, "b.png"
        // against ["x/a.png","x/b.png"] gives 1; null input or no match gives 0.
        if (content != null && current != null) {
            for (int i = 0; i < content.size(); i++) {
                if (content.get(i).endsWith(current)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 图片选择 返回处理
     * <p>
     * 相册 拍照 选择单张多张 统一处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onImageHandlerResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick returns here, and the stored chooseImageCallback stays
        // pending.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            if (requestCode == REQUEST_CODE_CHOOSE) {
                //本地相册
                onImageReturn(Matisse.obtainPathResult(data));
            } else if (requestCode == PhotoUtils.REQUEST_CODE_TAKE_PHOTO) {
                //拍照
                onImageReturn(PhotoCacheUtils.getInstance().getCacheImageList());
            } else if (requestCode == 1089) {
                // Results from the multi-select screen arrive as serialized PhotoViewObj items,
                // and only their paths are passed on.
                if (data != null) {
                    //拿到选择图片
                    List<PhotoViewObj> selectedImagePaths = (List<PhotoViewObj>) data.getSerializableExtra(SelectPhotoActivity.RETURN_DATA);
                    if (selectedImagePaths != null && selectedImagePaths.size() > 0) {
                        List<String> mReallyPaths = new ArrayList<>();
                        for (int i = 0; i < selectedImagePaths.size(); i++) {
                            mReallyPaths.add(selectedImagePaths.get(i).getPath());
                        }
                        onImageReturn(mReallyPaths);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageReturn(List<String> imagePaths) {
        // With no paths, chooseImageCallback is not called, so the stored page callback is not
        // answered or cleared.
        if (imagePaths == null || imagePaths.isEmpty()) {
            return;
        }
        // concatMap compresses one file at a time and keeps the order; toList waits for all of
        // them, so a single failure sends null and the whole pick gets the error reply.
        Flowable.fromIterable(imagePaths)
                .concatMap(path -> Compress.Companion.with(mActivity, new File(path))
                        .strategy(Strategies.INSTANCE.compressor())
                        .setScaleMode(1)
                        .asFlowable())
                .map(File::getAbsolutePath)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> paths) throws Exception {
                        chooseImageCallback(paths);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        chooseImageCallback(null);
                    }
                });
    }

    /**
     * js端调用选择图片完成后 返回数据
     *
     * @param imagePaths
     */
    private void chooseImageCallback(List<String> imagePaths) {
        List<String> mLocalIds = new ArrayList<>();
        JSCallbackBean<ImageIdBean> mJSCallbackObj = new JSCallbackBean<>();
        ImageIdBean mImageIdBean = new ImageIdBean();
        // The bean holds the same list object that the loop fills, so the ids added below appear
        // in the serialized reply.
        mImageIdBean.localIds = mLocalIds;
        mJSCallbackObj.data = mImageIdBean;
        if (imagePaths != null) {
            for (int i = 0; i < imagePaths.size(); i++) {
                String realyPath = imagePaths.get(i);
                // The id comes from the path's hash, so the same path always maps to the same id,
                // and putting it again overwrites the mapping with that path.
                String uriPath = String.valueOf(realyPath.hashCode());
                String localId = IMG_REQUEST_PROTOCOL + uriPath;
                mLocalIds.add(localId);
                //放入映射
                Constant.mImgMappings.put(localId, realyPath);
            }
            // The page is answered once, and the callback is then cleared; with no pending
            // callback, the mappings are still stored but nobody is told.
            if (chooseImageCallback != null) {
                String json = JSON.toJSONString(mJSCallbackObj);
                chooseImageCallback.onCallBack(json);
                chooseImageCallback = null;
            }
        } else {
            if (chooseImageCallback != null) {
                // Compression failed, so the reply carries state -1 and an empty localIds list.
                mJSCallbackObj.state = -1;
                String json = JSON.toJSONString(mJSCallbackObj);
                chooseImageCallback.onCallBack(json);
                chooseImageCallback = null;
            }
        }
    }
}
