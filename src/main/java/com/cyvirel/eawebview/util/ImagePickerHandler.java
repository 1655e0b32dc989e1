package com.cyvirel.eawebview.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.ea.net.utils.ToastUtils;
import com.cyvirel.permission.utils.FileProvider7;
import com.cyvirel.x5webview.core.Constant;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.BridgeHandlerParam;
import com.cyvirel.x5webview.handler.BridgeHandlerParser;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;
import com.cyvirel.x5webview.handler.DefaultHandler;
import com.cyvirel.x5webview.handler.JSCallbackBean;
import com.cyvirel.x5webview.handler.image.ImageIdBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ImagePickerHandler extends DefaultHandler {
	private final static String TAG = "ImagePickerHandler";
	/**
	 * Set in register from the bridge context; launching intents and resolving files go through
	 * fragment instead.
	 */
	public Activity mActivity;
	/**
	 * The values 100 and 101 are also passed as activity request codes in openCamera and
	 * openGallery, and onImageHandlerResult compares them as literals.
	 */
	private static final int REQUEST_CAMERA_PERMISSION = 100;
	private static final int REQUEST_GALLERY_PERMISSION = 101;
	private static final int REQUEST_GALLERY_MULTIPLE_PERMISSION = 102;
	/**
	 * Receives the plain "Permission denied" string, while chooseImageCallback receives JSON and
	 * is cleared after one reply.
	 */
	private CallBackFunction callback;
	private Fragment fragment;

	/**
	 * Keyed by apiName, and the value is the rationale shown before the permission request; camera
	 * keys end in Camera and gallery keys in Gallery, so each key filled here is in just one map.
	 */
	private static HashMap<String, String> mapCamera = new HashMap<String, String>();
	private static HashMap<String, String> mapGallery = new HashMap<String, String>();
	/**
	 * Prefix of every id handed back to the page, followed by the hash of the file path.
	 */
	public static String IMG_REQUEST_PROTOCOL = "eaimg://";

	public CallBackFunction chooseImageCallback;
	/**
	 * Set before the camera launches and read when request code 100 returns; the camera writes to
	 * this URI through EXTRA_OUTPUT, so the result Intent's data is not used.
	 */
	private Uri cameraImageUri;

	static {
		//车队长身份认证
		String camera_shouche = "“运多星司机”需获取您的相机权限，仅用于拍摄身份证人像面/国徽面（用于车队长身份认证，认证通过后可使用车队长相关功能）。若拒绝授权，将无法通过拍照方式上传认证资料。";
		String gallery_shouche = "“运多星司机”需获取您的存储权限，仅用于从相册选择身份证人像面/国徽面（用于车队长身份认证，认证通过后可使用车队长相关功能）。若拒绝授权，将无法通过相册方式上传认证资料。";
		//运多星司机
		String camera_driver = "“运多星司机”需获取您的相机权限,仅用于拍摄驾驶证/从业资格证(用于司机认证,认证通过后可使用相关功能)。若拒绝授权,将无法通过拍照方式上传认证资料。";
		String gallery_driver = "“运多星司机”需获取您的存储权限,仅用于从相册选择驾驶证/从业资格证(用于司机认证,认证通过后可使用相关功能)。若拒绝授权,将无法通过相册方式上传认证资料。";
		//上传头像
		String camera_avatar = "“运多星司机”需获取您的相机权限，仅用于拍摄照片（用于更新您的个人头像，便于账号身份识别）。若拒绝授权，将无法通过拍照方式更新头像。";
		String gallery_avatar = "“运多星司机”需获取您的存储权限，仅用于从相册选择照片（用于更新您的个人头像，便于账号身份识别）。若拒绝授权，将无法通过相册方式更新头像。";
		//司机接货
		String camera_good = "“运多星司机”需获取您的相机权限，仅用于司机接单。若拒绝授权，将无法通过拍照方式承接货源。";
		String gallery_good = "“运多星司机”需获取您的存储权限，仅用于从相册选择照片（用于司机接单）。若拒绝授权，将无法通过相册方式承接货源。";
		//运输凭证上传
		String camera_waybill = "“运多星司机”需获取您的相机权限，仅用于运输凭证上传。若拒绝授权，将无法通过拍照方式上传凭证，从而影响运费结算。";
		String gallery_waybill = "“运多星司机”需获取您的存储权限，仅用于运输凭证上传。若拒绝授权，将无法通过相册方式上传凭证，从而影响运费结算。";
		//车辆证件上传
		String camera_car = "“运多星司机”需获取您的相机权限，仅用于拍摄车辆证件资质（用于车辆认证，认证通过后可被指派运输）。若拒绝授权，将无法通过拍照方式上传认证资料。";
		String gallery_car = "“运多星司机”需获取您的存储权限，仅用于从相册选择车辆证件资质（用于车辆认证，认证通过后可被指派运输）。若拒绝授权，将无法通过相册方式上传认证资料。";
		//实名认证司机上传
		String camera_realName = "“运多星司机”需获取您的相机权限,仅用于拍摄身份证人像面/国徽面/驾驶证等(用于司机身份认证,认证通过后可使用司机相关功能)。若拒绝授权,将无法通过拍照方式上传认证资料。";
		String gallery_realName = "“运多星司机”需获取您的存储权限，仅用于从相册选择身份证人像面/国徽面/驾驶证等(用于司机身份认证,认证通过后可使用司机相关功能)。若拒绝授权，将无法通过相册方式上传认证资料。";

		//司机认证
		String camera_yinhnagDrvier = "“运多星司机”需获取您的相机权限,仅用于拍摄驾驶证/从业资格证(用于司机认证,认证通过后可使用相关功能)。若拒绝授权,将无法通过相机方式上传认证资料。";
		String gallery_yinHnagDriver = "“运多星司机”需获取您的存储权限,仅用于从相册选择驾驶证/从业资格证(用于司机认证,认证通过后可使用相关功能)。若拒绝授权,将无法通过相册方式上传认证资料。";

		mapCamera.put("fleetManagerCamera", camera_shouche);
		mapGallery.put("fleetManagerGallery", gallery_shouche);

		mapCamera.put("driverCamera", camera_driver);
		mapGallery.put("driverGallery", gallery_driver);

		mapCamera.put("avatarCamera", camera_avatar);
		mapGallery.put("avatarGallery", gallery_avatar);

		mapCamera.put("goodCamera", camera_good);
		mapGallery.put("goodGallery", gallery_good);

		mapCamera.put("wayBillCamera", camera_waybill);
		mapGallery.put("wayBillGallery", gallery_waybill);

		mapCamera.put("carCamera", camera_car);
		mapGallery.put("carGallery", gallery_car);
		
		mapCamera.put("realNameCamera", camera_realName);
		mapGallery.put("realNameGallery", gallery_realName);

		mapCamera.put("yinHnagDriverCamera",camera_yinhnagDrvier);
		mapGallery.put("yinHnagDriverGallery" ,gallery_yinHnagDriver);

	}

	@Override
	public void register(BridgeHandlerParam param) throws Exception {
		super.register(param);
		// The bridge context must be an Activity, or this cast throws ClassCastException.
		mActivity = (Activity) param.getContext();
	}

	/**
	 * The fragment provides the context and activity and is what calls startActivityForResult, so
	 * activity results arrive at the fragment first.
	 */
	public ImagePickerHandler(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handle(String msg, CallBackFunction callback) throws Exception {
		// A message that parses to null, or one with no apiName, returns without ever answering
		// the callback.
		BridgeHandlerParserModel model = BridgeHandlerParser.convert(msg);

		if (model == null) {
			return;
		}
		this.callback = callback;
		String apiName = model.getApiName();

		if(apiName == null) {
			return;
		}

		// Both fields hold the same callback; this one is the one nulled after a JSON reply.
		this.chooseImageCallback = callback;

		//相机权限
		if (mapCamera.containsKey(apiName)){
			checkAndRequestPermissionOpenCamera(Manifest.permission.CAMERA, REQUEST_CAMERA_PERMISSION, this::openCamera, apiName);
		}

		if (mapGallery.containsKey(apiName)){
			checkAndRequestPermissionOpenGallery(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_GALLERY_PERMISSION, this::openGallery, apiName);
		}

	}

	/**
	 * A general version with fixed dialog text; confirming requests the permission, and cancelling
	 * only dismisses the dialog, so the page gets no answer.
	 */
	private void checkAndRequestPermission(String permission, int requestCode, Runnable action) {
		if (ContextCompat.checkSelfPermission(fragment.getContext(), permission)
				!= PackageManager.PERMISSION_GRANTED) {
			Log.e(TAG, "####handle apiName: openCamera 22222 #####");
			// 权限未授予，显示权限说明
			DialogUtil.showAlertDialog(fragment.getActivity(), "相机权限获取提醒", "运多星APP需要使用您的相机和存储权限，用于调用摄像头扫码货源二维码跟上传司机资料信息，以及上传用户运单凭证，也可以用于扫码相册中的货源二维码图片，请您确认授权，否则无法使用该功能",
					"确认","取消", (dialog, which) -> {
						ActivityCompat.requestPermissions(fragment.getActivity(),
								new String[]{permission},
								requestCode);
						dialog.dismiss();
					}, (dialog, which) -> dialog.dismiss());
		} else {
			Log.e(TAG, "####handle apiName: openCamera 33333 #####");
			// 权限已授予
			action.run();
		}
	}

	private void checkAndRequestPermissionOpenCamera(String permission, int requestCode, Runnable action, String apiName) {
		if (ContextCompat.checkSelfPermission(fragment.getContext(), permission)
				!= PackageManager.PERMISSION_GRANTED) {
			// The rationale text is taken from the map by apiName; handle only calls this when the
			// key is present.
			String s = mapCamera.get(apiName);
			Log.e(TAG, "####handle apiName: openCamera 22222 #####");
			// 权限未授予，显示权限说明
			DialogUtil.showAlertDialog(fragment.getActivity(), "相机权限获取提醒", s,
					"允许","拒绝", (dialog, which) -> {
						// The system's answer arrives in onRequestPermissionsResult, which picks
						// the open action by requestCode rather than by the Runnable passed here.
						ActivityCompat.requestPermissions(fragment.getActivity(),
								new String[]{permission},
								requestCode);
						dialog.dismiss();
					}, (dialog, which) -> dialog.dismiss());
		} else {
			Log.e(TAG, "####handle apiName: openCamera 33333 #####");
			// 权限已授予
			action.run();
		}
	}

	private void checkAndRequestPermissionOpenGallery(String permission, int requestCode, Runnable action, String apiName) {
		if (ContextCompat.checkSelfPermission(fragment.getContext(), permission)
				!= PackageManager.PERMISSION_GRANTED) {
			// Same flow as the camera variant, but it asks for READ_EXTERNAL_STORAGE with the
			// gallery text.
			String s = mapGallery.get(apiName);
			Log.e(TAG, "####handle apiName: openCamera 22222 #####");
			// 权限未授予，显示权限说明
			DialogUtil.showAlertDialog(fragment.getActivity(), "相册权限获取提醒", s,
					"允许","拒绝", (dialog, which) -> {
						ActivityCompat.requestPermissions(fragment.getActivity(),
								new String[]{permission},
								requestCode);
						dialog.dismiss();
					}, (dialog, which) -> dialog.dismiss());
		} else {
			Log.e(TAG, "####handle apiName: openCamera 33333 #####");
			// 权限已授予
			action.run();
		}
	}

	/**
	 * Only the first grant result is checked, since each request asks for one permission. A denial
	 * replies with a plain string rather than JSON and leaves chooseImageCallback set.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			switch (requestCode) {
				case REQUEST_CAMERA_PERMISSION:
					openCamera();
					break;
				case REQUEST_GALLERY_PERMISSION:
					openGallery();
					break;
				case REQUEST_GALLERY_MULTIPLE_PERMISSION:
					openGalleryMultiple();
					break;
			}
		}else {
			callback.onCallBack("Permission denied");
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		onImageHandlerResult(requestCode, resultCode, data);
	}

	private void openCamera() {
		Log.e(TAG, "####handle apiName: openCamera 44444 #####");
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File photoFile = createImageFile();
		// If createImageFile failed and returned null, nothing is launched and the page gets no
		// reply.
		if (photoFile != null) {
			// The authority must match a FileProvider declared in the manifest whose paths cover
			// the app's external Pictures directory.
			cameraImageUri = FileProvider.getUriForFile(fragment.getContext(),
					FileProvider7.AUTHORITY,
					photoFile);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
			fragment.startActivityForResult(takePictureIntent, 100);
		}
	}

	private File createImageFile() {
		// createTempFile adds random digits between the prefix and ".png", so two shots taken in
		// the same second still get separate files.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

		String imageFileName = "JPEG_" + timeStamp + "_";
		// This is an app-specific directory, so no storage permission is needed; if it is null,
		// createTempFile uses the default temp directory.
		File storageDir = fragment.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

		File image = null;
		try {
			image = File.createTempFile(
					imageFileName,
					".png",
					storageDir
			);
		} catch (IOException e) {
			Log.e(TAG, "Error creating image file", e);
		}

		return image;
	}

	private void openGalleryMultiple() {
		// This result also comes back under 101, so it is handled by the branch that keeps a
		// single image.
		Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickPhoto.setType("image/*");
		pickPhoto.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		fragment.startActivityForResult(Intent.createChooser(pickPhoto, "请选择"), 101);
	}

	private void openGallery() {
		Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickPhoto.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
		fragment.startActivityForResult(pickPhoto, 101);
	}

	public void onImageHandlerResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or picker returns here, and the page gets no reply.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		try {
			//相册图片选择
			if (requestCode == 101) {
				Log.d(TAG, "相册图片");
				// Some pickers return only ClipData. If both getData and getClipData are null, the
				// NullPointerException is caught below and a failure reply is sent.
				Uri selectedImageUri = data.getData();
				if (selectedImageUri == null) {
					//获取剪辑数据中的第一张图片
					selectedImageUri = data.getClipData().getItemAt(0).getUri();
				}
				String selectedImagePath = getRealPathFromURI(fragment.getContext(), selectedImageUri);
				// A null path makes toString throw, which also ends in the catch and a state -1
				// reply.
				Log.d(TAG, "相册图片：" + selectedImagePath.toString());
				List<String> path = new ArrayList<>();
				path.add(selectedImagePath);
				onImageReturn(path);
			}
			//多选图片
			else if (requestCode == 102) {
				// All clip items are resolved, but onImageReturn uses only the first path.
				List<String> paths = new ArrayList<>();
				if (data.getClipData() != null) {
					ClipData clipData = data.getClipData();
					for (int i = 0; i < clipData.getItemCount(); i++) {
						Uri selectedImageUri = clipData.getItemAt(i).getUri();
						paths.add(getRealPathFromURI(fragment.getContext(), selectedImageUri));
					}
				}
				onImageReturn(paths);
			}
			//拍照图片
			else if (requestCode == 100) {
				Log.d(TAG, "拍照图片");
				if (cameraImageUri != null) {
					String selectedImagePath = getRealPathFromURI(fragment.getContext(), cameraImageUri);
					Log.d(TAG, "拍照图片selectedImageUri:" + selectedImagePath);
					List<String> path = new ArrayList<>();
					path.add(selectedImagePath);
					onImageReturn(path);
				}
			}
		} catch (Exception e) {
			// Any exception in resolving, sizing or compressing ends here and answers the page
			// with a failure.
			e.printStackTrace();
			chooseImageCallback(null);
		}
	}

	/**
	 * Returns the MediaStore DATA path for content URIs, a copy in the cache dir when that column
	 * cannot be read, the plain path for file URIs, and null otherwise. A URI with a null scheme
	 * throws here.
	 */
	public String getRealPathFromURI(Context context, Uri uri) {
		String filePath = null;

		// Check if the URI is from MediaStore
		if (uri.getScheme().equals("content")) {
			String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = null;

			try {
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					// If the provider does not offer the DATA column, getColumnIndexOrThrow throws
					// IllegalArgumentException and the copy fallback below runs.
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					filePath = cursor.getString(columnIndex);
				}
			} catch (IllegalArgumentException e) {
				// Handle the exception by copying the image to a temporary file
				try {
					// The millisecond stamp keeps names distinct between calls; the ".png" suffix
					// is used whatever the real format is.
					File tempFile = new File(context.getCacheDir(), "temp_image_" + System.currentTimeMillis() + ".png");
					InputStream inputStream = context.getContentResolver().openInputStream(uri);

					// If no stream can be opened, filePath stays null.
					if (inputStream != null) {
						OutputStream outputStream = new FileOutputStream(tempFile);
						byte[] buffer = new byte[4096];
						int read;
						// Copies in 4096-byte blocks until read returns -1 at end of stream.
						while ((read = inputStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, read);
						}
						outputStream.flush();
						outputStream.close();
						inputStream.close();
						filePath = tempFile.getAbsolutePath();
					}
				} catch (IOException ioException) {
					ioException.printStackTrace();
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if (uri.getScheme().equals("file")) {
			// Any scheme other than content or file leaves filePath null.
			filePath = uri.getPath();
		}

		return filePath;
	}

	/**
	 * Only the first path is used. An empty or null list does nothing and sends no reply.
	 */
	public void onImageReturn(List<String> selectedImagePaths) throws Exception {
		if (selectedImagePaths != null && !selectedImagePaths.isEmpty()) {
			final File file = new File(selectedImagePaths.get(0));
			String fileSize = getFileSize(file);
			Log.d(TAG, "原图大小: " + fileSize);
			// The label is "10KB" for sizes from 1024 bytes up to 11 KB. For example, 8000 bytes
			// is 7.81 KB, which gets rejected, while 500 bytes becomes "500.00B" and passes.
			if(fileSize.equals("10KB")){
				Log.d(TAG,"上传失败，图片过小，请重新选择图片");
				// After this toast the page gets no callback reply.
				ToastUtils.show("上传失败，图片过小，请重新选择图片");
				return;
			}
			// If writing fails, compressImage returns the original file, so that path is what gets
			// sent.
			final File compressedFile = compressImage(file, 95, 1024, 1024); // 95是压缩质量，1024x1024是最大宽度和高度
			Log.d(TAG, "压缩后图片大小: " + getFileSize(compressedFile));

			chooseImageCallback(new ArrayList<String>() {{
				Log.d(TAG, "返回到H5图片：" + compressedFile.getName());
				add(compressedFile.getAbsolutePath());
			}});
		}
	}

	/**
	 * 取得文件大小
	 */
	private String getFileSize(File f) throws Exception {
		// For a regular file, available() on a fresh stream gives the bytes left, which is the
		// file length.
		long size = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			size = fis.available();
			fis.close();
		} else {
			// A missing file is created empty, and its size of 0 formats as "0B".
			f.createNewFile();
			Log.e("获取文件大小", "文件不存在!");
		}
		return formetFileSize(size);
	}

	/**
	 * 转换文件大小，不超过11KB的统一返回"10KB"
	 */
	private String formetFileSize(long fileS) {
		// Two decimals with no forced leading digit, so 1536 bytes gives "1.50KB" and 1048576
		// bytes gives "1.00MB".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS == 0) {
			fileSizeString = "0B";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024)  + "KB";
			if ((double) fileS / 1024 <= 11) {
				fileSizeString = "10KB";
			}
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}

	private void chooseImageCallback(List<String> mImages) {
		List<String> localIds = new ArrayList<>();
		JSCallbackBean bean = new JSCallbackBean<>();
		ImageIdBean data = new ImageIdBean();
		data.localIds = localIds;
		bean.data = data;
		if (mImages != null) {
			for (int i = 0; i < mImages.size(); i++) {
				String selectedImagePath = mImages.get(i);
				String selectedImagePathKey = String.valueOf(selectedImagePath.hashCode());
				String s = IMG_REQUEST_PROTOCOL + selectedImagePathKey;
				localIds.add(s);
				Constant.mImgMappings.put(s, selectedImagePath);
			}

			if (chooseImageCallback != null) {
				String json = JSON.toJSONString(bean);
				chooseImageCallback.onCallBack(json);
				// Clearing the callback ensures a later result cannot answer the same request
				// twice.
				chooseImageCallback = null;
			}
		} else {
			if (chooseImageCallback != null) {
				// State -1 with an empty localIds list signals failure; on success, state keeps
				// the bean's default.
				bean.state = -1;
				String json = JSON.toJSONString(bean);
				chooseImageCallback.onCallBack(json);
				chooseImageCallback = null;
			}
		}
	}

	private File compressImage(File file, int quality, int maxWidth, int maxHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// This first decode fills outWidth and outHeight for the sampling step.
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);

			// For example, 4000x3000 gives min(3,2)=2, a half-size decode. An 800x600 image gives
			// 0, which BitmapFactory treats as 1, a full-size decode.
			int inSampleSize = Math.min(options.outWidth / maxWidth, options.outHeight / maxHeight);
			options.inJustDecodeBounds = false;
			options.inSampleSize = inSampleSize;
			options.inPurgeable = true;

			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

			File path = fragment.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			// The output name reuses the original name, so an earlier file with the same name is
			// overwritten, and the data is JPEG even when the name ends in .png.
			File compressedFile = new File(path, "compressed_" + file.getName());

			try (FileOutputStream out = new FileOutputStream(compressedFile)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				out.flush();
			}
			// The bitmap is freed only after the stream has been flushed and closed.
			bitmap.recycle();

			return compressedFile;
		} catch (IOException e) {
			e.printStackTrace();
			return file;
		}
	}

	/**
	 * Doubles the power of two while both halved sides still reach the target. For 4000x3000 with
	 * 1024: halves 2000 and 1500 pass at 1, giving 2; at 2 they are 1000 and 750, below 1024, so
	 * the result is 2.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	@Override
	public String getHandlerName() {
		return "imagePickerHandler";
	}
}
