/*
 * Lets the user replace their profile portrait. On start it shows the current portrait from the
 * "prePortrait" URL and requests an upload token. An album pick or camera shot is sent to
 * ClipImageActivity for cropping, and the cropped file is shown. On save, that file is uploaded
 * with the Qiniu UploadManager under a per-user timestamped key, and the resulting URL is sent to
 * the server through RequestFactory.saveUserPortrait. Network replies arrive as Messages on
 * EditHeadPortraitHandler, which updates the shared fields qiniu_token, preBitmap, newBitmap and
 * hasChange_portrait that backClick and the save button read.
 */
package com.velravia.evalet.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velravia.evalet.Constants;
import com.velravia.evalet.R;
import com.velravia.evalet.listener.CheckPermissionListener;
import com.velravia.evalet.net.RequestFactory;
import com.velravia.evalet.utils.DensityUtil;
import com.velravia.evalet.utils.DialogUtil;
import com.velravia.evalet.utils.FileUtils;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.widget.CircleImageView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 编辑头像
 */
public class EditHeadPortraitActivity extends BaseActivity{

	private TextView tv_edit_header_center;
	private ImageView iv_edit_header_left;
	private TextView tv_edit_header_save;
	private CircleImageView civ_edit_headportrait;
	private Button btn_edit_from_album;
	private Button btn_edit_from_camera;
	
	/**
	 * Starts as the caller's URL and is replaced by the uploaded URL after a successful upload;
	 * backClick hands it back to the caller.
	 */
	private String portraitUrl = "";
	/**
	 * Loaded current portrait; it is shown enlarged on tap when there is no unsaved crop.
	 */
	private Bitmap preBitmap = null;
	/**
	 * Cropped but unsaved image; it is cleared to null once the server confirms the save, and
	 * while non-null, leaving asks for confirmation.
	 */
	private Bitmap newBitmap = null;
	/**
	 * Filled by the handler on GET_QINIU_TOKEN_OK; it stays empty if the device was offline at
	 * start or the token request failed.
	 */
	private String qiniu_token = "";
	private String qiniu_key = "";
	/**
	 * Path of the cropped file returned by ClipImageActivity; this is the file that gets uploaded.
	 */
	private String portraitPath = "";
	/**
	 * Set on a successful crop and kept true after saving; it gates both the upload and returning
	 * a result.
	 */
	private boolean hasChange_portrait = false;
	private UploadManager uploadManager;
	public static final int REQUESTCODE_CAMERA = 11;
	public static final int REQUESTCODE_PICTURE = 12;
	public static final int REQUESTCODE_CROP = 13;
	/**
	 * Result code ClipImageActivity must return, together with the "bitmap" path extra, for the
	 * crop to be accepted.
	 */
	public static final int RESULTCODE_CROP = 14;
	
	private ProgressDialog mProgressDialog;
	
	public static final String TAG = "Request_EditHeadPortraitActivity";
	/**
	 * Created during field initialisation, so it binds to the Looper of the thread that constructs
	 * the activity, which lets its callbacks touch views.
	 */
	Handler mHandler = new EditHeadPortraitHandler();
	/**
	 * Kept as a field because the camera result is written to this file, and onActivityResult
	 * reads the path from here.
	 */
	private Uri photoUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_head_portrait);
		// Order matters: loadData uses portraitUrl from initVariables and the views found in
		// initView.
		initVariables();
		initView();
		addListener();
		loadData();
	}
	
	private void initVariables() {
		portraitUrl = getIntent().getStringExtra("prePortrait");
		try {
			uploadManager = new UploadManager();
		} catch (Exception e) {
			Log.e("Exception", "EditHeadPortraitActivity" + e.getMessage() + e);
		}
		mProgressDialog = new ProgressDialog(this);
		// The dialog stays up until the upload completion handler dismisses it.
		mProgressDialog.setCanceledOnTouchOutside(false);
     }
	
	private void initView() {
		tv_edit_header_center = (TextView) ViewFindUtils.find(this, R.id.tv_edit_header_center);
		tv_edit_header_center.setText("编辑头像");
		iv_edit_header_left = (ImageView) ViewFindUtils.find(this, R.id.iv_edit_header_left);
		tv_edit_header_save = (TextView) ViewFindUtils.find(this, R.id.tv_edit_header_save);
		civ_edit_headportrait = (CircleImageView) ViewFindUtils.find(this, R.id.civ_edit_headportrait);
		btn_edit_from_album = (Button) ViewFindUtils.find(this, R.id.btn_edit_from_album);
		btn_edit_from_camera = (Button) ViewFindUtils.find(this, R.id.btn_edit_from_camera);
		
		int screen_width = getResources().getDisplayMetrics().widthPixels;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The portrait is a square one third of the screen width; for example, a 1080 px wide
		// screen gives 360 x 360 px.
		params.width = params.height = screen_width/3;
		params.bottomMargin = DensityUtil.dip2px(this, 16f);
		civ_edit_headportrait.setLayoutParams(params);
	}
	
	private void addListener() {
		iv_edit_header_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backClick();
			}
		});
		
		tv_edit_header_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled at once to block repeated taps; the upload callback re-enables it. If
				// nothing has changed, it simply stays disabled.
				tv_edit_header_save.setEnabled(false);
				if (hasChange_portrait) {
					uploadFileToQiNiu(new File(portraitPath), qiniu_token);
				}
			}
		});
		
		civ_edit_headportrait.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Prefers the unsaved crop over the loaded portrait; if neither exists, the tap
				// does nothing.
				if (newBitmap != null) {
					RequestFactory.getBigPicture(EditHeadPortraitActivity.this, newBitmap);
				}else if (preBitmap != null) {
					RequestFactory.getBigPicture(EditHeadPortraitActivity.this, preBitmap);
				}
			}
		});
		
		btn_edit_from_album.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkAndRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new CheckPermissionListener() {
					@Override
					public void onPermissionGranted(String permission) {
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, REQUESTCODE_PICTURE);
					}
					
					@Override
					public void onPermissionDenied(String permission) {
						toast("开启存储权限，可选择头像图片");
					}
				});
			}
		});
		
		btn_edit_from_camera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkAndRequestPermission(Manifest.permission.CAMERA, new CheckPermissionListener() {
					@Override
					public void onPermissionGranted(String permission) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The file name is the capture time to the second, in the form
						// yyyyMMdd_HHmmss, with .png appended below.
						String finalName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis());
				        ContentValues values = new ContentValues();
				        values.put(MediaStore.Images.Media.TITLE, finalName);
				        photoUri = Uri.fromFile(new File(FileUtils.getSaveFileBasePath(EditHeadPortraitActivity.this, false), finalName + ".png"));
				        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						startActivityForResult(intent, REQUESTCODE_CAMERA);
					}
					
					@Override
					public void onPermissionDenied(String permission) {
						toast("开启拍照权限，可选择头像图片");
					}
				});
			}
		});
	}
	
	private void backClick() {
		// With a pending crop, "是" finishes without setting a result, and "否" re-enables save so
		// the user can still upload.
		if (newBitmap != null) {
			DialogUtil.showAlertDialog(EditHeadPortraitActivity.this, "服务提示", "您的头像还未保存，是否放弃本次编辑？", "是", "否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditHeadPortraitActivity.this.finish();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tv_edit_header_save.setEnabled(true);
				}
			});
		}else {
			// Reached with the flag set typically after a confirmed save, so portraitUrl then
			// holds the uploaded URL.
			if (hasChange_portrait) {
				Intent intent = new Intent();
				intent.putExtra("prePortrait", portraitUrl);
				setResult(PersonalInfoActivity.RESULT_CODE_PORTRAIT, intent);
			}
			this.finish();
		}
	}

	private void loadData() {
		// Success and failure both use MSG_GET_IMAGE_OK, so the handler tells them apart by
		// whether obj is a Bitmap.
		RequestFactory.loadImage(mHandler, portraitUrl, civ_edit_headportrait, 
				Constants.MSG_GET_IMAGE_OK, Constants.MSG_GET_IMAGE_OK, true);
		if (!NetStateUtil.isNetworkConnected(EditHeadPortraitActivity.this)) {
			toast("网络异常，请检查网络！");
		} else {
			// The token is only requested while connected; otherwise a later upload gets the empty
			// token.
			RequestFactory.getQiNiuToken(EditHeadPortraitActivity.this, mHandler, EditHeadPortraitActivity.TAG);
		}
		
		// Requested up front with no listener, so the outcome is not acted on here.
		checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
		checkAndRequestPermission(Manifest.permission.CAMERA, null);
	}
	
	private void uploadFileToQiNiu(File file, final String token) {
        DialogUtil.showProgress(mProgressDialog, "正在上传，请稍后...");
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		// The key is "user/<userId>/<yyyyMMddHHmmss>.jpg"; for example, user 42 saving at some
		// second gets "user/42/" plus that 14-digit stamp plus ".jpg".
		qiniu_key = "user/"+ sUtil.getUserId(getApplicationContext())+"/"+sdf.format(new Date())+".jpg";
		uploadManager.put(file, qiniu_key, token,
                new UpCompletionHandler() {
          @Override
          public void complete(String key, ResponseInfo info, JSONObject res) {
			// Runs on both success and failure, so save is re-enabled and the progress dialog
			// closed either way.
			tv_edit_header_save.setEnabled(true);
            DialogUtil.dismissProgress(mProgressDialog);
            LogUtil.d("qiniu_upload","complete=="+key+",\r\n "+info+",\r\n "+res);
            if (info.isOK()) {
            	toast("头像已上传");
				// The public URL is a fixed host prefix plus the upload key; the saveUserPortrait
				// reply arrives as SAVE_USER_PORTRAIT_OK or SAVE_USER_PORTRAIT_FAIL.
				portraitUrl = "http://img-cdn.example/"+key;
				RequestFactory.saveUserPortrait(tv_edit_header_save, EditHeadPortraitActivity.this, mHandler, TAG, portraitUrl);
            }else{
				toast("图片上传失败，请拍照后重试！");
            }
          }
        },null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE_CAMERA && resultCode == RESULT_OK) {
			// The camera returns no data when EXTRA_OUTPUT is set, so the path comes from the
			// stored photoUri.
			String filePath = FileUtils.getImageAbsolutePath(EditHeadPortraitActivity.this, photoUri);
			LogUtil.i("1", "camera-filePath=="+filePath);
			if (StringUtils.isNotEmpty(filePath)) {
				Intent intent = new Intent(EditHeadPortraitActivity.this,ClipImageActivity.class);
				intent.putExtra("bitmap", filePath);
				startActivityForResult(intent, REQUESTCODE_CROP);
			}else {
				toast("获取照片失败，请重新拍照!");
			}
		}else if (requestCode == REQUESTCODE_PICTURE && resultCode == RESULT_OK) {
			// A null result intent from the picker is ignored without any message.
			if (data != null) {
				String filePath = FileUtils.getImageAbsolutePath(EditHeadPortraitActivity.this, data.getData());
				LogUtil.i("1", "camera-filePath=="+filePath);
				if (StringUtils.isNotEmpty(filePath)) {
					Intent intent = new Intent(EditHeadPortraitActivity.this,ClipImageActivity.class);
					intent.putExtra("bitmap", filePath);
					startActivityForResult(intent, REQUESTCODE_CROP);
				}else {
					toast("获取照片失败，请重新选择!");
				}
			}
		}else if (requestCode == REQUESTCODE_CROP && resultCode == RESULTCODE_CROP) {
			// A null crop path shows the app icon instead and leaves the change flag untouched.
			portraitPath = data.getStringExtra("bitmap");
			if (portraitPath != null) {
				newBitmap = BitmapFactory.decodeFile(portraitPath);
				hasChange_portrait = true;
				civ_edit_headportrait.setImageBitmap(newBitmap);
				tv_edit_header_save.setEnabled(true);
			}else{
				civ_edit_headportrait.setImageResource(R.drawable.icon);
			}
		}
	}

	@Override
	public void onBackPressed() {
		backClick();
	}

	@SuppressLint("HandlerLeak") 
	private class EditHeadPortraitHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.GET_QINIU_TOKEN_OK:
				if (msg.obj instanceof String)
					qiniu_token = (String) msg.obj;
				break;
			case Constants.MSG_GET_IMAGE_OK:
				if (msg.obj instanceof Bitmap) {
					preBitmap = (Bitmap) msg.obj;
					civ_edit_headportrait.setImageBitmap(preBitmap);
				}else{
					civ_edit_headportrait.setImageResource(R.drawable.default_portrait_240);
				}
				break;
			// This code also shows the default portrait, just as a non-Bitmap image result does.
			case 392:
				civ_edit_headportrait.setImageResource(R.drawable.default_portrait_240);
				break;
			case Constants.SAVE_USER_PORTRAIT_OK:
				// Clearing newBitmap stops the discard prompt; keeping the flag true makes
				// backClick return the new URL.
				tv_edit_header_save.setEnabled(false);
				hasChange_portrait = true;
				newBitmap = null;
				if (msg.obj instanceof String) {
					toast((String) msg.obj);
				}
				break;
			case Constants.SAVE_USER_PORTRAIT_FAIL:
				// Re-enabled so the user can retry the save.
				tv_edit_header_save.setEnabled(true);
				break;
			case Constants.GET_QINIU_TOKEN_FAIL:
				if (msg.obj instanceof VolleyError) {
					VolleyError error = (VolleyError) msg.obj;
					toast(error.getMessage());
				}
				break;
			default:
				break;
			}
		}
	}
}
