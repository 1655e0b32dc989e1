package com.cyvirel.eawebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvirel.photo.activity.ShowPhotosActivity;
import com.cyvirel.testing.AppHarness;
import com.cyvirel.testing.AppHarness.Replies;
import com.cyvirel.tms.MainActivity;
import com.cyvirel.tms.R;
import com.cyvirel.x5webview.core.Constant;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Images and QR codes: imageHandler, imagePickerHandler and QRCodeDecoderHandle as the main screen registers them.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void qrScanResumesOnEachGrantAndThePickedImageDecodesToItsTextAndOtherFilesFail() throws Exception {
        MainActivity main = AppHarness.startMain();
        BitMatrix matrix = new QRCodeWriter().encode("https://tms.example/waybill/42", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap qr = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File png = png("qr.png", qr);

        Replies replies = AppHarness.call(main, "QRCodeDecoderHandle", "scanQRCGallery", new JSONObject());
        grant(main, Manifest.permission.CAMERA);
        grant(main, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals("state 0 with the text", "https://tms.example/waybill/42", pick(main, Uri.fromFile(png), replies).getString("data"));
        assertEquals(0, replies.last().getIntValue("state"));

        replies = AppHarness.call(main, "QRCodeDecoderHandle", "scanQRCGallery", new JSONObject());
        JSONObject failed = pick(main, Uri.fromFile(new File(app.getCacheDir(), "gone.png")), replies);
        assertEquals(1, failed.getIntValue("state"));
        assertEquals("图片读取失败", failed.getString("data"));

        replies = AppHarness.call(main, "QRCodeDecoderHandle", "scanQRCGallery", new JSONObject());
        JSONObject unread = pick(main, Uri.fromFile(png("plain.png", noise(120, 120))), replies);
        assertEquals(1, unread.getIntValue("state"));
        assertEquals("识别失败，请确保图片二维码清晰", unread.getString("data"));
    }

    @Test
    public void previewImageShowsTheCurrentWebImageAndTheUrlOfOneThatFails() throws Exception {
        MainActivity main = AppHarness.startMain();
        HttpServer server = serve(Files.readAllBytes(png("web.png", noise(40, 30)).toPath()));
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            JSONObject params = new JSONObject();
            params.put("current", "img.png");
            params.put("urls", Arrays.asList(base + "/gone.png", base + "/img.png"));
            Replies replies = AppHarness.call(main, "imageHandler", "previewImage", params);

            Intent viewer = shadowOf(main).getNextStartedActivity();
            assertEquals(ShowPhotosActivity.class.getName(), viewer.getComponent().getClassName());
            assertEquals(1, viewer.getIntExtra(ShowPhotosActivity.CURRENT_ITEM, -1));
            assertEquals(0, replies.last().getIntValue("state"));

            ViewGroup root = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(ShowPhotosActivity.class, viewer).setup().get()
                    .findViewById(android.R.id.content)).getChildAt(0);
            ImageView image = (ImageView) root.getChildAt(0);
            TextView url = (TextView) root.getChildAt(1);
            AppHarness.waitFor(() -> image.getVisibility() == View.VISIBLE);
            assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            assertEquals(View.GONE, url.getVisibility());

            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            Thread.sleep(500);
            AppHarness.idle();
            assertEquals(base + "/gone.png", url.getText().toString());
            assertEquals(View.VISIBLE, url.getVisibility());
            assertEquals(View.GONE, image.getVisibility());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void galleryPickComesBackAsAServedLocalIdTinyFilesAreRefusedCameraOpensOnItsOwnGrantOnly() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = AppHarness.startMain();
        File photo = png("photo.png", noise(200, 200));
        assertTrue(photo.length() > 11264);

        Replies replies = AppHarness.call(main, "imagePickerHandler", "avatarGallery", new JSONObject());
        JSONObject reply = pick(main, Uri.fromFile(photo), replies);
        assertEquals(0, reply.getIntValue("state"));
        String id = reply.getJSONObject("data").getJSONArray("localIds").getString(0);
        assertTrue(id.startsWith("eaimg://"));
        WebResourceResponse served = main.webFragment.bridgeWebViewClient.shouldInterceptRequest(main.webFragment.mWebView, AppHarness.request(id));
        byte[] bytes = read(served.getData());
        assertEquals("image/png", served.getMimeType());
        assertArrayEquals(Files.readAllBytes(new File(Constant.mImgMappings.get(id)).toPath()), bytes);
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(200, image.getWidth());

        File tiny = new File(app.getCacheDir(), "tiny.png");
        Files.write(tiny.toPath(), randomBytes(5000));
        replies = AppHarness.call(main, "imagePickerHandler", "goodGallery", new JSONObject());
        deliver(main, Uri.fromFile(tiny));
        AppHarness.idle();
        assertTrue(replies.values.isEmpty());
        assertEquals("上传失败，图片过小，请重新选择图片", ShadowToast.getTextOfLatestToast());

        replies = AppHarness.call(main, "imagePickerHandler", "goodGallery", new JSONObject());
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        AppHarness.idle();
        assertEquals(-1, replies.last().getIntValue("state"));

        AppHarness.call(main, "CommUtil", "checkPhotoPermiss", null);
        grant(main, Manifest.permission.CAMERA);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);

        AppHarness.call(main, "imagePickerHandler", "avatarCamera", new JSONObject());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("相机权限获取提醒", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("更新您的个人头像"));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        grant(main, Manifest.permission.CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void chooseImageAlbumResultBecomesACompressedLocalId() throws Exception {
        MainActivity main = AppHarness.startMain();
        File photo = png("album.png", noise(300, 200));
        Replies replies = AppHarness.call(main, "imageHandler", "chooseImage", JSONObject.parseObject("{\"count\":\"1\"}"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSelectPic).performClick();
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertEquals(101, album.requestCode);

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AppHarness.waitFor(() -> !replies.values.isEmpty());
        String id = replies.last().getJSONObject("data").getJSONArray("localIds").getString(0);
        File compressed = new File(Constant.mImgMappings.get(id));
        assertNotEquals(photo, compressed);
        Bitmap image = BitmapFactory.decodeFile(compressed.getPath());
        assertEquals(300, image.getWidth());
        assertEquals(200, image.getHeight());

        // Several picked images all come back.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(photo.getPath(), png("album2.png", noise(30, 20)).getPath()));
        Replies several = AppHarness.call(main, "imageHandler", "chooseImage", JSONObject.parseObject("{\"count\":\"2\"}"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSelectPic).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
        AppHarness.waitFor(() -> !several.values.isEmpty());
        JSONArray ids = several.last().getJSONObject("data").getJSONArray("localIds");
        assertEquals(2, ids.size());
        assertEquals(30, BitmapFactory.decodeFile(Constant.mImgMappings.get(ids.getString(1))).getWidth());
    }

    @Test
    public void uploadImagesPostsTheMappedFileAndPassesTheReturnedUrlOrError() throws Exception {
        MainActivity main = AppHarness.startMain();
        File photo = png("upload.png", noise(20, 20));
        Constant.mImgMappings.put("eaimg://upload-test", photo.getPath());
        AtomicReference<String> answer = new AtomicReference<>("{\"url\":\"https://cdn.example/a.png\"}");
        AtomicReference<byte[]> body = new AtomicReference<>();
        AtomicReference<String> auth = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            auth.set(exchange.getRequestHeaders().getFirst("Authorization") + "|" + exchange.getRequestHeaders().getFirst("appId"));
            body.set(read(exchange.getRequestBody()));
            byte[] out = answer.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        try {
            JSONObject params = new JSONObject();
            params.put("localId", new JSONArray(Collections.singletonList("eaimg://upload-test")));
            params.put("uploadPath", "http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
            params.put("appId", "app-1");
            params.put("authorization", "Bearer t");
            Replies replies = AppHarness.call(main, "imageHandler", "uploadImages", params);
            AppHarness.waitFor(() -> !replies.values.isEmpty());
            assertEquals("https://cdn.example/a.png", replies.last().getString("data"));
            assertEquals("Bearer t|app-1", auth.get());
            String sent = new String(body.get(), StandardCharsets.ISO_8859_1);
            assertTrue(sent.contains("name=\"multipartFile\"; filename=\"upload.png\""));
            assertTrue(sent.contains(new String(Files.readAllBytes(photo.toPath()), StandardCharsets.ISO_8859_1)));

            answer.set("{}");
            Replies failed = AppHarness.call(main, "imageHandler", "uploadImages", params);
            AppHarness.waitFor(() -> !failed.values.isEmpty());
            assertEquals("error", failed.last().getString("msg"));

            params.put("localId", new JSONArray(Collections.singletonList("eaimg://not-mapped")));
            Replies unmapped = AppHarness.call(main, "imageHandler", "uploadImages", params);
            AppHarness.idle();
            assertEquals("error", unmapped.last().getString("msg"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadImageSavesTheFileAndItsLocalIdGivesBase64Data() throws Exception {
        MainActivity main = AppHarness.startMain();
        byte[] image = Files.readAllBytes(png("served.png", noise(40, 30)).toPath());
        HttpServer server = serve(image);
        try {
            JSONObject params = new JSONObject();
            params.put("serverId", "http://127.0.0.1:" + server.getAddress().getPort() + "/img.png");
            Replies replies = AppHarness.call(main, "imageHandler", "downloadImage", params);
            AppHarness.waitFor(() -> !replies.values.isEmpty());
            String id = replies.last().getJSONObject("data").getString("localId");
            File saved = new File(Constant.mImgMappings.get(id));
            assertEquals(main.getCacheDir(), saved.getParentFile());
            assertArrayEquals(image, Files.readAllBytes(saved.toPath()));

            params = new JSONObject();
            params.put("localId", id);
            Replies data = AppHarness.call(main, "imageHandler", "getLocalImgData", params);
            AppHarness.waitFor(() -> !data.values.isEmpty());
            String local = data.last().getJSONObject("data").getString("localData");
            assertTrue(local.startsWith("data:image/png;base64,"));
            byte[] jpeg = Base64.decode(local.substring("data:image/png;base64,".length()), Base64.DEFAULT);
            assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        } finally {
            server.stop(0);
        }
    }

    /** A local server that answers /img.png with image; other paths are not found. */
    private static HttpServer serve(byte[] image) throws java.io.IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The user grants permission at the system prompt that the app opened last. */
    private void grant(MainActivity main, String permission) {
        ShadowActivity.IntentForResult prompt = shadowOf(main).getNextStartedActivityForResult();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(request.requestCode, prompt.requestCode);
        assertEquals(permission, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(permission);
        shadowOf(main).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        AppHarness.idle();
    }

    /** The gallery answers the picker the fragment started; returns the page's reply. */
    private static JSONObject pick(MainActivity main, Uri uri, Replies replies) throws Exception {
        deliver(main, uri);
        AppHarness.waitFor(() -> !replies.values.isEmpty());
        return replies.last();
    }

    private static void deliver(MainActivity main, Uri uri) {
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(picker);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private File png(String name, Bitmap bitmap) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Bitmap noise(int width, int height) {
        Random random = new Random(7);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        return bitmap;
    }

    private static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        new Random(5).nextBytes(bytes);
        return bytes;
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
