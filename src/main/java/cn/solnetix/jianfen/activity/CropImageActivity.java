/*
 * Shows a photo, whose path comes in the intent, in a crop view and lets the user rotate it, crop
 * and upload it, or retake it with the system camera. Each onResume reads a stored login token
 * and, when one exists, fetches user info and then the remaining count in nested callbacks before
 * updating the top-left text on the UI thread. Cropping needs a login and either a remaining count
 * or a membership. The upload first fetches a signature, then sends the cropped bitmap, then opens
 * the result screen and finishes. A crop tapped while logged out is remembered in bConfirmCrop and
 * replayed after login.
 */
package cn.solnetix.jianfen.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.HttpRequest;
import cn.solnetix.jianfen.util.SPUtils;
import cn.solnetix.jianfen.util.StatusBarUtil;
import cn.solnetix.jianfen.view.CropImageView;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.JSON;

public class CropImageActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
	private static final String TAG = "CropImageActivity";

	/**
	 * Extra key that createIntent writes and onCreate reads for the image path.
	 */
	private static final String INTENT_SPECIAL_PRACTICE_BITMAP = "INTENT_SPECIAL_PRACTICE_BITMAP";
	
	private LinearLayout cropViewContainer;
	private CropImageView cImgView;

	private Bitmap bmpImage ;
	private SharedPreferences sp;

	/**
	 * Set once in onCreate from the intent extra; deleteFile builds a File from it, so it is
	 * expected to stay non-null after that.
	 */
	private String strPath = "";//图片的本地路径
	private String strToken = "";

	private boolean bHaveCamera = false;
	private boolean bFlightOn = false;

	/**
	 * Set by refreshToken from the stored token; confirmCrop checks it before anything else.
	 */
	private boolean bHaveLogin = false;
	private boolean bHaveOneKeyLogin = false;
	private boolean bFirstShowPhoto = true;

	/**
	 * Set when crop is tapped while logged out; the count callback in netLoadData replays the crop
	 * and clears it.
	 */
	private boolean bConfirmCrop = false;

	// 返回图库中图片的时候,需要这个参数
	private int REQUEST_CODE = 22;

	private int iDP1 ;
	private int iScreenHeight;
	private int iScreenWidth;


	private RelativeLayout rlMid1;
	private LinearLayout llTopRight;
	private LinearLayout llMid1,llMid2,llMid3, llMid4, llMid5;
	private TextureView tvCameraPhoto;
	private ImageView ivPhoto;

	private Button btn1;
	private int iBtn1StA = 0;

	//底部三个按钮
	private ImageButton ib1, ib2, ib3;
	private int iBtn2StB = 0;
	private int iBtn3StC = 0;

	//顶部提示信息
	private TextView tvTopLeft;

	/**
	 * Filled from the xfjfCount field of the remaining-count response and reset to 0 before each
	 * read.
	 */
	private int iRemainCount = 0;
	private int iVipType = 0;//会员类型 0非会员 大于0会员
	/**
	 * Counts camera permission requests; once it passes 3, retake opens the app settings page
	 * instead of asking again.
	 */
	private int iPerTimes = 0;

	private CameraDevice caDevice;

	private Size imageDimension;
	private ImageReader imgReader;

	/**
	 * Request code shared by requestPermissions and onRequestPermissionsResult.
	 */
	private static final int REQUEST_CAMERA_PERMISSION = 200;

	private static final String[] pm3 = {
			Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private HandlerThread mBackgroundThread;
	private Handler mBackgroundHandler;
	private CaptureRequest.Builder crBuilder;
	private CameraCaptureSession ccSession;

	/**
	 * Content URI of the file the camera writes into; stored before the camera starts so
	 * handleCameraImageResult can read the photo back.
	 */
	private Uri uTempImageFile;


	public static Intent createIntent(Context context, String imgPath) {
		// 将 imgPath 传递给下一个 Activity
		return new Intent(context, CropImageActivity.class)
				.putExtra(INTENT_SPECIAL_PRACTICE_BITMAP, imgPath);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.crop_image_activity, this);

		intent = getIntent();
		strPath =  intent.getStringExtra(INTENT_SPECIAL_PRACTICE_BITMAP); // 获取传递的 imgPath

		// Decoded before initView and initData, because initData hands bmpImage to the crop view.
		bmpImage = decodeSampledBitmapFromFile(strPath);

		initView();
		initData();
		initEvent();

		StatusBarUtil.setColor(this, getResources().getColor(R.color.black), 0); //设置状态栏背景
		StatusBarUtil.toggleStatusBarTextColor(true, this); //设置状态栏字体颜色为深色
	}

	@Override
	public void onResume() {

		// Runs on every resume, so coming back from the login screen picks up a new token and lets
		// a pending crop continue.
		refreshToken();

		super.onResume();
	}


	@Override
	public void initView() {
		cImgView =  view.findViewById(R.id.cropImageView);
		cropViewContainer =  view.findViewById(R.id.crop_view_container);
		ib2 = findView(R.id.bmBtn2);
		tvTopLeft = findView(R.id.tvPFTopLeft);
		llTopRight = (LinearLayout)findView(R.id.llPFTopRight);
		ib1 = findView(R.id.bmBtn1);
		ib3 = findView(R.id.bmBtn3);


	}

	@Override
	public void initData(){

		// The view is set up first; if decoding failed, bmpImage is null and no image is set.
		cImgView.init();
		if (bmpImage != null) {
			cImgView.setImageBitmap(bmpImage);
		}
	}

	@Override
	public void initEvent(){

		ib3.setOnClickListener(this);
		ib2.setOnClickListener(this);
		ib1.setOnClickListener(this);
		llTopRight.setOnClickListener(this);

	}
	
	@Override
	public void onDragBottom(boolean rightToLeft) {
		finish();
	}

	@Override
	public void onClick(View view){

		switch (view.getId()){

			case R.id.llAboutMainTabActivity:
				finish();
				break;

			case R.id.llPFTopRight:
				btnConfirmAction();
				break;

			case R.id.bmBtn3:
				btnRotateAction();
				break;

			case R.id.bmBtn2://确认裁剪
				confirmCrop();
				break;

			case R.id.bmBtn1://重拍
				// Retake removes the old local file before starting the camera for a new shot.
				deleteFile();
				launchTakeImageWithCameraIntent();
				break;

		}


	}

	//旋转
	private void btnRotateAction(){
		// Nothing to turn when the photo could not be read.
		if (bmpImage == null) return;

		// Each tap turns the current bitmap a further 90 degrees and replaces it, so four taps
		// bring back the first orientation.
		bmpImage = rotateBitmap90(bmpImage);
		cImgView.setImageBitmap(bmpImage);

	}

	//进入 SampleTeacherActivity
	private void btnConfirmAction(){

		toActivity(SampleTeacherActivity.createIntent(context));

	}

	//重新获取LoginToken
	private void refreshToken() {


		String strLoginToken = (String) SPUtils.get(context, "strHaveLoginToken", "");
		strToken = strLoginToken;

		// A null or empty token counts as logged out and clears the top-left text.
		if(strLoginToken == null || strLoginToken.length() <= 0) {
			//未登陆
			bHaveLogin = false;
			tvTopLeft.setText("");
		}
		else {
			//已登陆
			bHaveLogin = true;

			netLoadData();
		}
	}

	//裁剪
	private void confirmCrop(){

		//检查是否登陆
		if(!bHaveLogin) {

			// The flag is read later, after resume calls refreshToken and netLoadData finishes, so
			// the crop continues without a second tap.
			loginApp();
			bConfirmCrop = true;
			return;
		}

		//检查是否有剩余次数
		if(iRemainCount < 1 && iVipType == 0) {
			showShortToast("剩余次数不足");
			toActivity(MemberCenterActivity.createIntent(context));
			return;
		}

		//上传图片
		// 1. 裁剪图片
		Bitmap croppedBitmap = cImgView.getCroppedBitmap();
		// When the crop view gives no bitmap, nothing is uploaded and nothing is shown.
		if (croppedBitmap != null) {

			// 2. 从服务器获取阿里云上传签名
			HttpRequest.getAliyunSign(0, new OnHttpResponseListener() {
				@Override
				public void onHttpResponse(int requestCode, String resultJson, Exception e) {
					JSONObject jsonObject = JSON.parseObject(resultJson);
					// result is null when the response has no JSON or no result object; it is
					// passed to the upload as is.
					Map<String,String> result = JSON.parseObject(jsonObject == null ? null : jsonObject.getJSONObject("result"), Map.class);

					// 3. 上传图片到阿里云OSS
					HttpRequest.uploadImageToAliyun(result, croppedBitmap, new HttpManager.UploadCallback() {
						@Override
						public void onSuccess(String imageUrl) {
							// 4. 上传成功，删除本地图片并进入结果页面
							deleteFile();

							toActivity(CameraScanResultActivity.createIntent(context, imageUrl, ""));

							finish();
						}

						@Override
						public void onFailure(String errorMessage) {
							showShortToast("图片上传失败，请稍后重试");
						}
					});
				}
			});
		}
	}

	//获取用户信息
	private void netLoadData() {

		HttpRequest.getUserInfo( new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int requestCode, String resultJson, Exception exception) {

				JSONObject jsonObject = JSON.parseObject(resultJson);
				Map<String,Object> result = JSON.parseObject(jsonObject == null ? null : jsonObject.getJSONObject("result"), Map.class);

				// Starts at -1 so a response without vipType is not taken for a non-member; the
				// cast expects an integer value.
				CropImageActivity.this.iVipType = -1;
				if(result != null && result.get("vipType") != null)
					CropImageActivity.this.iVipType = ((int) result.get("vipType"));

				String strNick = "";
				if(result != null && result.get("nickname") != null)
					strNick = result.get("nickname").toString();

				String strPar = "";
				if(result != null && result.get("avatar") != null)
					strPar = result.get("avatar").toString();

				String strEndDate = "";
				if(result != null && result.get("endDate") != null)
					strEndDate = result.get("endDate").toString();


				// Any non-empty endDate marks the user as a member, whatever vipType said.
				if(strEndDate.length() > 0) {
					CropImageActivity.this.iVipType = 1;
				}


				//获取剩余次数
				HttpRequest.getRemainSearchInfo( new OnHttpResponseListener() {

					@Override
					public void onHttpResponse(int requestCode, String resultJson, Exception exception) {

						JSONObject jsonObject = JSON.parseObject(resultJson);
						Map<String,Object> result = JSON.parseObject(jsonObject == null ? null : jsonObject.getJSONObject("result"), Map.class);

						// The count request runs only after the user info is in, so iVipType is
						// final by the time the UI block reads both.
						iRemainCount = 0;
						if(result != null && result.get("xfjfCount") != null)
							iRemainCount = ((int) result.get("xfjfCount"));

						// View changes and the replayed crop are posted to the UI thread.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {

								//刷新界面
								if(CropImageActivity.this.iVipType == 0) {
									if(iRemainCount < 1) {
										if(bHaveLogin) {
											showShortToast("剩余次数不足");
											tvTopLeft.setText("剩余搜题次数：0 次");
										}
									}
									else {

										tvTopLeft.setText("剩余搜题次数：" + iRemainCount + " 次");
									}
								}
								else {
									if(iVipType > 0) {
										tvTopLeft.setText("");
									}
								}




								//登录前点过裁剪，继续裁剪
								if(bConfirmCrop) {
									// bHaveLogin is true on this path, so confirmCrop does not set
									// the flag again and it is cleared right after.
									confirmCrop();
									bConfirmCrop = false;
								}

							}
						});


					}
				});
			}
		});
	}

	//跳转登陆
	private void loginApp() {

		bHaveOneKeyLogin = (boolean) SPUtils.get(context, "strKeyCanOneKeyLogin", false);

		// Login happens in another screen; its outcome reaches this one only through refreshToken
		// in onResume.
		toActivity(LoginActivity.createIntent(context));		// 进入登录页面，调用登录界面
	}


	//删除图片的本地缓存
	private void deleteFile() {

		// strPath must not be null here, or the File constructor throws.
		File file = new File(strPath);
		// The deletion result is only logged; the cache is cleared only when the file was there.
		if(file.exists()) {
			Log.d("CropImageActivity", "删除图片成功: " + file.delete());

			clearAppCache();
		}
	}



	private void launchTakeImageWithCameraIntent() {

		// Trace: the first four calls without permission each request it and raise iPerTimes to 4;
		// the fifth sees 4 > 3 and opens settings.
		if(iPerTimes > 3 && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {

			openCameraSystemSettings();
			return;
		}


		// Asks and returns; onRequestPermissionsResult starts this method again once permission is
		// granted.
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			// 请求相机权限
			ActivityCompat.requestPermissions(getActivity(),
					new String[]{Manifest.permission.CAMERA},
					REQUEST_CAMERA_PERMISSION);

			iPerTimes++;

			return;
		}


		// FileProvider.getUriForFile needs the authority of a declared provider; here it is the
		// package name plus ".provider".
		String authority = getActivity().getPackageName() + ".provider";

		//去掉编辑页面，直接打开到照相页面
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// 强制使用后置摄像头
		captureIntent.putExtra("android.intent.extras.CAMERA_FACING", 0);  // 0 表示后置摄像头，1 表示前置摄像头

		// 在 Android 8.0 及以上版本，同样指定不使用前置摄像头
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			captureIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", false);
		}

		// Always the same cache file, so each retake overwrites the previous shot.
		final File image = createTemporaryWritableImageFile();

		FileUriResolver uriResolver = new FileUriResolver() {

			public Uri resolveFileProviderUriForFile(String authority, File file) {
				return FileProvider.getUriForFile(getActivity(), authority, file);
			}

			public void getFullImagePath(Uri imageUri, OnPathReadyListener listener) {
				final String path = imageUri != null ? imageUri.getPath() : "";
				MediaScannerConnection.scanFile(getActivity(), new String[] { path }, null,
						(path1, uri) -> {
							listener.onPathReady(path1);
						});
			}
		};

		final Uri imageFileUri = uriResolver.resolveFileProviderUriForFile(authority, image);
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);

		// The camera app cannot write to the content URI unless it is granted, so every activity
		// that can handle the capture intent gets read and write access.
		grantUriPermissions(captureIntent, imageFileUri);

		// The result intent is not used for the photo; the image is read from this URI.
		uTempImageFile = imageFileUri;

		try {
            // 112 is the request code onActivityResult checks for camera shots.
            startActivityForResult(captureIntent , 112);
		}
		catch(ActivityNotFoundException e) {
			// With no camera app, the empty file is removed.
			try { image.delete(); } catch(SecurityException sec) { sec.printStackTrace(); }
		}
	}

	private File createTemporaryWritableImageFile() { return createTemporaryWritableFile(".jpg"); }

	@SuppressLint("LongLogTag")
	private File createTemporaryWritableFile(String ext) {
		final File outputDir = getActivity().getCacheDir();
		try {
			outputDir.mkdirs();
			// A fixed name in the cache dir: any old file is deleted and an empty one created; an
			// IOException becomes a RuntimeException.
			final File f = new File(outputDir, "111234567890"+ext);
			if(f.exists()){
				f.delete();
			}
			f.createNewFile();
			Log.d("createTemporaryWritableFile", "image = "+f.getAbsolutePath() );
			return f;
		}
		catch(IOException e) { throw new RuntimeException(e); }
	}

	/**
	 * @param captureIntent 调用系统相机时携带的intent
	 * @param imageFileUri 相机输出图片的Uri
	 */
	private void grantUriPermissions(final Intent captureIntent, final Uri imageFileUri) {
		PackageManager pm = getActivity().getPackageManager();

		List<ResolveInfo> resolvedIntentActivities ;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Android 13 and later take the flags as ResolveInfoFlags; older versions take an int.
			resolvedIntentActivities = pm.queryIntentActivities(captureIntent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY));
		} else {
			resolvedIntentActivities = pm.queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
		}
		for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
			final String packageName = resolvedIntentInfo.activityInfo.packageName;
			getActivity().grantUriPermission(packageName, imageFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
	}

	@SuppressLint("LongLogTag")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQUEST_CAMERA_PERMISSION) {
			// An empty result array, as on a cancelled request, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 权限已授予，继续打开相机
				launchTakeImageWithCameraIntent();
			} else {
				// 权限被拒绝，结果未使用
				ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA);
			}
		}
	}



	@SuppressLint("LongLogTag")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored; the gallery branch also needs a data intent.
		if (resultCode == RESULT_OK) {
			// 处理从图库中选择的图片
			if (requestCode == REQUEST_CODE && data != null) {
				handleGalleryImageResult(data);
			}
			// 处理通过摄像头拍摄的图片
			else if (requestCode == 112) {

				handleCameraImageResult();
			}
		}
	}

	// 处理图库中的图片
	private void handleGalleryImageResult(Intent data) {

		Uri selectedImage = data.getData();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			// 获取图片的临时 Bitmap
			Bitmap bmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(), selectedImage);

			// 检查图片大小
			int maxSize = 20 * 1024 * 1024; // 20MB
			// The image is fully decoded first and decoded again smaller only when it is over 20
			// MB. For example, 4000x3000 ARGB_8888 is 48,000,000 bytes, so it is re-decoded with a
			// sample size of 2 into a 2000x1500 RGB_565 bitmap.
			if (bmp.getByteCount() > maxSize) {
				// 如果图片大于20MB，使用缩小图像的方法
				bmp = decodeSampledBitmapFromUri(selectedImage);
			}

			// 保存选择的图片
			bmpImage = bmp;

		} catch (IOException e) {
			e.printStackTrace();
			showShortToast("加载图片失败");
		}
	}

	// 处理拍摄的图片
	private void handleCameraImageResult() {
		try {

			// Sample size 2 halves each side while decoding and reduceImageHalos halves it again,
			// so 4000x3000 ends as 1000x750.
			InputStream inputStream = context.getContentResolver().openInputStream(uTempImageFile);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888; // 提高质量
			options.inPreferQualityOverSpeed = true;  // 质量优先
			options.inSampleSize = 2;  // 采样率 2
			options.inJustDecodeBounds = false;
			bmpImage = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();

			if (bmpImage != null) {
				// 再缩小一半
				bmpImage = reduceImageHalos(bmpImage);

				cImgView.setImageBitmap(bmpImage);
			} else {
				showShortToast("加载拍照图片失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			showShortToast("加载拍照图片失败");
		}
	}


	// 复制为 ARGB_8888 格式并缩小为一半尺寸
	private Bitmap reduceImageHalos(Bitmap originalBitmap) {
		// Copies to ARGB_8888, then scales by integer division, so an odd side such as 1001
		// becomes 500.
		Bitmap processedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

		int width = originalBitmap.getWidth();
		int height = originalBitmap.getHeight();
		processedBitmap = Bitmap.createScaledBitmap(processedBitmap, width / 2, height / 2, true);

		return processedBitmap;
	}



	// 通过文件路径加载Bitmap，动态缩小避免OOM
	private Bitmap decodeSampledBitmapFromFile(String path) {
		// 第一次解码，仅获取图片的尺寸
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without loading pixels; the second
		// decode uses the sample size worked out from them.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// 计算图片的缩放比例
		options.inSampleSize = calculateInSampleSize(options, 1024, 1024);
		options.inJustDecodeBounds = false;

		// 降低图片质量，使用 RGB_565 配置以节省内存
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		// 返回缩放后的Bitmap
		return BitmapFactory.decodeFile(path, options);
	}

	// 通过Uri加载Bitmap，动态缩小避免OOM
	private Bitmap decodeSampledBitmapFromUri(Uri imageUri) {
		try {
			// 第一次解码，仅获取图片的尺寸
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream input = context.getContentResolver().openInputStream(imageUri);
			BitmapFactory.decodeStream(input, null, options);
			input.close();

			// 计算图片的缩放比例
			options.inSampleSize = calculateInSampleSize(options, 1024, 1024);
			options.inJustDecodeBounds = false;

			// 降低图片质量，使用 RGB_565 配置以节省内存
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			// 再次打开图片并返回缩放后的Bitmap
			input = context.getContentResolver().openInputStream(imageUri);
			Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
			input.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 计算缩放比例
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Finds the largest power of two that keeps both halved sides at or above the target. For
		// example, 5000x4000 gives 2500x2000 halves; 1 passes, so it becomes 2; 1250 passes but
		// 1000 is below 1024, so 2 is returned and the result is 2500x2000.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Images that fit within the target on both sides keep a sample size of 1.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// 确定最大的inSampleSize值，它是一个2的次方值
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}



	// 保存Bitmap到文件
	private String saveBitmapToFile(Bitmap bitmap) {
		try {
			// Writes a JPEG at quality 90 into the same fixed cache file the camera uses; returns
			// null on IOException.
			File file = createTemporaryWritableImageFile();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);  // 质量90%
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}



	//旋转Bitmap
	private Bitmap rotateBitmap90(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// A positive angle turns clockwise; width and height swap in the new bitmap.
		matrix.postRotate(90);  // 旋转90度
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}



	/**
	 * Receives the path reported once a media scan finishes.
	 */
	interface OnPathReadyListener {
		void onPathReady(final String fullPath);
	}

	/**
	 * Groups building a FileProvider URI for a file with looking up a scanned path for a URI.
	 */
	interface FileUriResolver {
		Uri resolveFileProviderUriForFile(String authority, File file);
		void getFullImagePath(Uri uri, OnPathReadyListener listener);
	}


	/**
	 * Called after the photo file is removed; tries to delete the app cache directory itself
	 * through File.delete.
	 */
	private void clearAppCache() {
		// 获取应用程序的缓存目录
		File cacheDir = getActivity().getCacheDir();

		// 如果缓存目录存在，删除该目录
		if (cacheDir != null && cacheDir.exists()) {
			cacheDir.delete();
		}
	}

	private void openCameraSystemSettings() {
		// This app's page in the system settings, where the camera can be allowed.
		startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
	}



}
