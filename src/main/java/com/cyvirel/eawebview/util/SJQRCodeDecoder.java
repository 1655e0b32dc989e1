/*
 * Lets a web page ask the app to read a QR code from a gallery image and returns the decoded text
 * as a JSON reply. A bridge call to handle starts a chain: a camera permission check, then a
 * storage permission check, then the system image picker. Each step resumes only if the host
 * fragment forwards its onRequestPermissionsResult and onActivityResult calls here. Decoding first
 * tries ZXing on the full-size image. If that throws, it tries a scaled, grayscale, blurred,
 * Otsu-binarized copy, then several downscaled copies. Each outcome is sent through the stored
 * callback as a JSON object with a state of 0 for success or 1 for failure, plus a data field.
 */
package com.cyvirel.eawebview.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.BridgeHandlerParam;
import com.cyvirel.x5webview.handler.BridgeHandlerParser;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;
import com.cyvirel.x5webview.handler.DefaultHandler;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;

public class SJQRCodeDecoder extends DefaultHandler {
    /**
     * Set in register by casting the bridge context, so that context must be an Activity or
     * register throws ClassCastException.
     */
    public Activity mActivity;
    private static final String TAG = "qrcode";
    public static final Map<DecodeHintType, Object> HINTS;
    /**
     * The request codes are matched in onRequestPermissionsResult and onActivityResult, so they
     * must not clash with codes the host fragment uses for its own requests.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 104;
    public static String IMG_REQUEST_PROTOCOL=  "eaimg://";
    /**
     * Both this and callback are set from the same handle call; callBack replies through this one,
     * while a permission denial replies through callback.
     */
    public CallBackFunction chooseImageCallback;
    private static final int REQUEST_PICK_QRCODE_IMAGE = 105;
    private static final int REQUEST_READ_EXTERNAL_STORAGE_PERMISSION = 103;
    private Fragment fragment;
    private static final int REQUEST_GALLERY_MULTIPLE_PERMISSION = 102;

    private CallBackFunction callback ;
    @Override
    public void register(BridgeHandlerParam bridgeHandlerParam) throws Exception {
        super.register(bridgeHandlerParam);
        mActivity = (Activity) bridgeHandlerParam.getContext();
    }

    static {
        HINTS = new EnumMap(DecodeHintType.class);
    }

    /**
     * The fragment supplies the context, activity and content resolver for every later step, so it
     * must stay attached while a scan is in progress.
     */
    public SJQRCodeDecoder(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handle(String data, CallBackFunction callback) throws Exception {
        BridgeHandlerParserModel model = BridgeHandlerParser.convert(data);
        if(model == null){
            return;
        }
        // callback is stored before the API name is checked, but chooseImageCallback only after
        // it, so a request without a name still replaces callback.
        this.callback = callback;
        String apiName = model.getApiName();
        if(apiName == null ){
            return;
        }
        chooseImageCallback=callback;
        switch (apiName){
            case "scanQRCGallery":
                // Camera permission is checked first; once granted, scanQRCGallery also checks
                // read-storage permission, so the user may see two prompts in a row.
                checkAndRequestPermission(Manifest.permission.CAMERA, REQUEST_CAMERA_PERMISSION, this::scanQRCGallery);
                break;

        }


    }

    /**
     * When permission is missing, this only issues the request and returns; successAction then
     * runs only through onRequestPermissionsResult.
     */
    private void checkAndRequestPermission(String permission, int requestCode, Runnable successAction) {
        if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{permission}, requestCode);
        } else {
            successAction.run();
        }
    }

    /**
     * Only the first grant result is read. Both request codes lead to scanQRCGallery, which checks
     * storage permission again and may issue the second request. An empty or denied result for any
     * request code replies with a plain string rather than the JSON shape.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case REQUEST_CAMERA_PERMISSION:
                case REQUEST_READ_EXTERNAL_STORAGE_PERMISSION:
                    // 权限已授予，进入相册选择图片

                    scanQRCGallery();
                    break;
            }
        } else {
            // 权限被拒绝，处理拒绝的情况
            callback.onCallBack("Permission denied");
        }
    }


    /**
     * Runs either directly after the camera check or again from onRequestPermissionsResult; it
     * opens the picker only when storage permission is already held.
     */
    private void scanQRCGallery() {
        // 检查并请求读取外部存储权限
        if (ContextCompat.checkSelfPermission(fragment.getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(fragment.getActivity(),
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_READ_EXTERNAL_STORAGE_PERMISSION);
        } else {
            Log.d(TAG, "进入相册，选择图片");
            // 拥有读取外部存储权限，直接启动相册
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Asks for a single image, so only data.getData() is read when the result arrives.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            // The result comes back with REQUEST_PICK_QRCODE_IMAGE through the fragment's
            // onActivityResult.
            fragment.startActivityForResult(intent, REQUEST_PICK_QRCODE_IMAGE);
        }
    }

    /**
     * Reacts only to the picker request with RESULT_OK and a non-null intent; a cancelled pick
     * sends no reply at all.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_QRCODE_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri u = data.getData();
                    try {
                        // Any exception in this first attempt, including ZXing's NotFoundException
                        // when no code is found, moves on to the preprocessing fallback in the
                        // catch block.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(fragment.getContext().getContentResolver(), u);

                        int width = bitmap.getWidth(), height = bitmap.getHeight();
                        // One int is needed per pixel; for example, a 4000x3000 photo takes
                        // 12,000,000 ints, about 48 MB.
                        int[] pixels = new int[width * height];
                        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                        // 新建一个二进制位图对象
                        BinaryBitmap binBitmap = new BinaryBitmap(new HybridBinarizer(source));
                        // 新建一个多功能阅读器对象
                        MultiFormatReader reader = new MultiFormatReader();
                        // 从二进制位图中，读取二维码的信息
                        Result result = reader.decode(binBitmap);
                        if (result != null&&result.getText()!=null&&!result.getText().isEmpty()){
                            callBack(result.getText(),0);
                        }else{
                            callBack("识别失败，请确保图片二维码清晰",1);
                        }
                    } catch (Exception e) {
                        // The fallback reopens the image from its URI and builds a cleaned-up copy
                        // before decoding again.
                        Log.d(TAG, "二维码识别异常：重新识别1111");
                        Uri path = data.getData();
                        Log.d(TAG, "二维码地址:" + (path != null ? path.getPath() : null));
                        try {
                            // 打开输入流获取图片
                            if (path != null) {
                                Uri selectedImage = data.getData();
                                InputStream imageStream = null;
                                Bitmap bitmap = null;
                                imageStream = fragment.getContext().getContentResolver().openInputStream(selectedImage);
                                bitmap = BitmapFactory.decodeStream(imageStream);//加载图像
                                // The copy is always 1000x1000 whatever the aspect ratio, so a
                                // 4000x3000 image is scaled by 0.25 horizontally and about 0.33
                                // vertically.
                                bitmap = Bitmap.createScaledBitmap(bitmap, 1000, 1000, true);//调整大小
                                // Order matters here. Binarization reads only the red channel, so
                                // the image must be gray first, and the blur smooths noise before
                                // the threshold is chosen.
                                Bitmap grayscaleBitmap = convertBitmapToGrayscale(bitmap);//灰度化
                                Bitmap blurredBitmap = applyGaussianBlur(fragment.getContext(), grayscaleBitmap);//模糊化
                                Bitmap binaryBitmap = convertBitmapToBinaryBitmap(blurredBitmap);//二值化

                                int width = binaryBitmap.getWidth(), height = binaryBitmap.getHeight();
                                int[] pixels = new int[width * height];
                                binaryBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                                RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                                // 新建一个二进制位图对象
                                BinaryBitmap binBitmap = new BinaryBitmap(new HybridBinarizer(source));
                                // PURE_BARCODE makes the reader treat the image as containing only
                                // the code with little margin; TRY_HARDER spends more time
                                // searching.
                                Map<DecodeHintType, Object> hints = new Hashtable<>();
                                hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
                                hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                                MultiFormatReader reader = new MultiFormatReader();
                                // 从二进制位图中，读取二维码的信息
                                try {
                                    Result result = reader.decode(binBitmap, hints);
                                    Log.d(TAG,"二维码识别内容："+result.getText());
                                    if (result != null&&result.getText()!=null&&!result.getText().isEmpty()){
                                        callBack(result.getText(),0);
                                    }else{
                                        callBack("识别失败，请确保图片二维码清晰",1);
                                    }
                                }catch (NotFoundException e1){
                                    Log.d(TAG, "二维码识别异常：重新识别2222");
                                    // 依次用不同方式缩放图片后再识别
                                    if (data != null) {
                                        Bitmap smallerBitmap = BitmapUtil.getSmallerBitmap(BitmapFactory.decodeStream(fragment.getContext().getContentResolver().openInputStream(u)));
                                        Result resultTwo = decodeQrCode(smallerBitmap);
                                        if (resultTwo == null) {
                                            Log.d(TAG, "二维码识别异常：重新识别3333");
                                            String picturePath = BitmapUtil.getPicturePathFromUri(fragment.getContext(), u);
                                            Bitmap smallerPathBitmap = BitmapUtil.compressPicture(picturePath);
                                            Result resultThree = decodeQrCode(smallerPathBitmap);
                                            if (resultThree == null) {
                                                Bitmap smallerBitmap2 = BitmapUtil.getSmallerBitmap2(BitmapFactory.decodeStream(fragment.getContext().getContentResolver().openInputStream(u)));
                                                Result resultFour = decodeQrCode(smallerBitmap2);
                                                if (resultFour == null) {
                                                    Log.d(TAG, "二维码识别异常：重新识别4444");
                                                    Bitmap smallerBitmap3 = BitmapUtil.getSmallerBitmap3(BitmapFactory.decodeStream(fragment.getContext().getContentResolver().openInputStream(u)));
                                                    Result resultFive = decodeQrCode(smallerBitmap3);
                                                    if (resultFive == null) {
                                                        Log.d(TAG, "二维码识别异常：重新识别5555");
                                                        // Shows a toast as well as sending the failure
                                                        // reply, since none of the four variants decoded.
                                                        Toast.makeText(fragment.getContext(), "识别失败，请确保图片二维码清晰", Toast.LENGTH_SHORT).show();
                                                        callBack("识别失败，请确保图片二维码清晰",1);
                                                    } else {
                                                        String result2 = resultFive.getText();
                                                        Log.d(TAG, "识别成功，二维码：" + result2);
                                                        callBack(result2,0);
                                                    }
                                                } else {
                                                    String result2 = resultFour.getText();
                                                    Log.d(TAG, "识别成功，二维码：" + result2);
                                                    callBack(result2,0);
                                                }
                                            } else {
                                                String result2 = resultThree.getText();
                                                Log.d(TAG, "识别成功，二维码：" + result2);
                                                callBack(result2,0);
                                            }
                                        } else {
                                            String result2 = resultTwo.getText();
                                            Log.d(TAG, "识别成功，二维码：" + result2);
                                            callBack(result2,0);
                                        }
                                    }
                                }catch (Exception e1) {
                                    Log.d(TAG, "Exception：" + e1.getMessage());
                                    e1.printStackTrace();
                                    callBack("出现错误，请重试",1);
                                }
                            } else {
                                // Without a URI, the page gets state 1 with null data through
                                // chooseImageCallback.
                                Toast.makeText(fragment.getContext(), "未选择图片", Toast.LENGTH_SHORT).show();
                                chooseImageCallback(null);
                            }
                        } catch (FileNotFoundException | NullPointerException fe) {
                            Log.d(TAG, "FileNotFoundException：" + e.getMessage());
                            callBack("图片读取失败",1);
                        }
                        // This prints the first-attempt exception after the fallback has finished,
                        // whatever the fallback's outcome.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Uses QRCodeReader, so it reads only QR codes, with UTF-8 text and TRY_HARDER. It returns
     * null for a null bitmap and for each of the three decode exceptions, which lets the caller
     * chain attempts by null checks.
     */
    private static Result decodeQrCode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader();
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            try {
                return reader.decode(binaryBitmap, hints);
            } catch (NotFoundException e) {
                Log.d(TAG, "最后识别失败1：" + e.getMessage());
            } catch (ChecksumException e) {
                Log.d(TAG, "最后识别失败2：" + e.getMessage());
            } catch (FormatException e) {
                Log.d(TAG, "最后识别失败3：" + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Setting saturation to 0 makes red, green and blue equal in every output pixel, which
     * convertBitmapToBinaryBitmap relies on when it reads red alone; the output is always
     * ARGB_8888.
     */
    public static Bitmap convertBitmapToGrayscale(Bitmap bitmap) {
        // 创建灰度化的Bitmap
        Bitmap grayscaleBitmap = Bitmap.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        // 创建ColorMatrix并设置为灰度效果
        Canvas canvas = new Canvas(grayscaleBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixFilter);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return grayscaleBitmap;
    }

    /**
     * The output takes the input's config, and the U8_4 element expects four bytes per pixel;
     * callers here pass the ARGB_8888 grayscale bitmap, which meets that.
     */
    public static Bitmap applyGaussianBlur(Context context, Bitmap bitmap) {
        Bitmap blurredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        Allocation output = Allocation.createFromBitmap(rs, blurredBitmap);

        // Set blur radius and apply Gaussian blur
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25; 3 softens single-pixel noise
        // without merging the code's modules.
        scriptIntrinsicBlur.setRadius(3.0f);
        scriptIntrinsicBlur.setInput(input);
        scriptIntrinsicBlur.forEach(output);

        // forEach writes only into the Allocation, so the pixels must be copied back before the
        // RenderScript objects are destroyed.
        output.copyTo(blurredBitmap);

        rs.destroy();
        input.destroy();
        output.destroy();
        scriptIntrinsicBlur.destroy();

        return blurredBitmap;
    }

    /**
     * Turns a null result into state 1 and anything else into state 0.
     */
    private void chooseImageCallback(String data) {
        if (data != null) {
            callBack(data,0);
        }else{
            callBack(data,1);
        }
    }

    /**
     * The reply is a JSON object with keys state and data. It goes through chooseImageCallback,
     * which handle sets, so a scan result arriving before any handle call would fail on a null
     * callback.
     */
    private void callBack(String data,Integer state){
        JSONObject result=new JSONObject();
        result.put("state",state);
        result.put("data",data);
        chooseImageCallback.onCallBack(JSON.toJSONString(result));
    }


    @Override
    public String getHandlerName() {
        return "QRCodeDecoderHandle";
    }


    /**
     * Reads only the red channel, so the input must already be gray. Levels above the threshold
     * become white, the rest black; alpha is dropped.
     */
    public static Bitmap convertBitmapToBinaryBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Otsu's method picks the level that best splits the histogram into dark and light groups.
        int threshold = otsuThreshold(pixels, width, height);

        Bitmap binaryBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int gray = Color.red(pixels[i * width + j]);
                // The comparison is strict, so a pixel exactly at the threshold turns black. For
                // example, with a threshold of 120, level 121 turns white and 120 turns black.
                binaryBitmap.setPixel(j, i, (gray > threshold) ? Color.WHITE : Color.BLACK);
            }
        }

        return binaryBitmap;
    }

    /**
     * Builds a 256-bin histogram of the red channel, then tries each level t as the upper end of
     * the background class. It returns the first t that maximizes between-class variance, or 0
     * when no split gives positive variance. For example, with half the pixels at 0 and half at
     * 255, t=0 already gives the maximum; later levels only tie and never exceed it, and at 255
     * the foreground is empty, so the result is 0.
     */
    private static int otsuThreshold(int[] pixels, int width, int height) {
        int histogram[] = new int[256];

        // Compute histogram
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int gray = Color.red(pixels[i * width + j]);
                histogram[gray]++;
            }
        }

        // Total number of pixels
        int total = width * height;

        float sum = 0;
        for (int t = 0; t < 256; t++) {
            sum += t * histogram[t];
        }

        float sumB = 0;
        int wB = 0;
        int wF = 0;

        float varMax = 0;
        int threshold = 0;

        for (int t = 0; t < 256; t++) {
            wB += histogram[t];
            // Skips levels below the darkest used gray, where the background class is still empty
            // and its mean would divide by zero.
            if (wB == 0) {
                continue;
            }

            wF = total - wB;
            // Once every pixel is in the background, the foreground mean would divide by zero and
            // no later level can split the image.
            if (wF == 0) {
                break;
            }

            sumB += t * histogram[t];

            float mB = sumB / wB;
            float mF = (sum - sumB) / wF;

            // wB is cast to float before multiplying, because wB*wF can pass the int range. For
            // example, 500,000 times 500,000 is 2.5e11.
            float varBetween = (float) wB * wF * (mB - mF) * (mB - mF);

            // The strict comparison keeps the lowest level among equal variances.
            if (varBetween > varMax) {
                varMax = varBetween;
                threshold = t;
            }
        }

        return threshold;
    }

}
