/*
 * Lets the user attach photos of up to eleven documents and send them to the server as one zip.
 * Tapping a slot opens a bottom dialog that offers the gallery or the camera. The request code is
 * the slot's base number (10, 20 … 110) plus 1 for the camera or 2 for the gallery, so
 * onActivityResult can route each result back to the right view. Each returned bitmap is shown,
 * saved through BitmapUtils, and its path kept in map under that request code, one entry per slot.
 * The finish button zips the stored paths and posts them with the user id.
 */
package com.dz.financing.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dz.financing.R;
import com.dz.financing.utils.BitmapUtils;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.CompressUtils;
import com.dz.financing.utils.Const;
import com.dz.financing.utils.InterfaceAddress;
import com.dz.financing.utils.LoadDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传附件
 */
public class AttachmentActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.back)
	private ImageView back;// 返回
	
	@ViewInject(R.id.iv_cardPositive)
	private ImageView iv_cardPositive;// 身份证正面
	@ViewInject(R.id.iv_cardContrary)
	private ImageView iv_cardContrary;// 身份证反面
	@ViewInject(R.id.iv_cardHand)
	private ImageView iv_cardHand;// 户口本
	@ViewInject(R.id.iv_cardMarriage)
	private ImageView iv_cardMarriage;// 结婚证
	
	@ViewInject(R.id.iv_cardID)
	private ImageView iv_cardID;// 征信授权
	
	@ViewInject(R.id.iv_cardDriving)
	private ImageView iv_cardDriving;// 行驶证
	@ViewInject(R.id.iv_cardCarPlate)
	private ImageView iv_cardCarPlate;// 车牌照
	@ViewInject(R.id.iv_cardCarPhoto)
	private ImageView iv_cardCarPhoto;// 车辆拍照
	
	@ViewInject(R.id.iv_cardHouse)
	private ImageView iv_cardHouse;// 房产证
	@ViewInject(R.id.iv_cardDeed)
	private ImageView iv_cardDeed;// 契税
	@ViewInject(R.id.iv_cardLand)
	private ImageView iv_cardLand;// 土地证
	
	@ViewInject(R.id.btn_finish)
	private Button btn_finish;// 跳过
	
	/**
	 * Holds the latest camera thumbnail; only submitUpCamera writes it.
	 */
	Bitmap bitmap ;
	
	private LoadDialog loadDialog;
	private TextView tv_native;
	private TextView tv_camera;
	private TextView tv_cancel;
	
	/**
	 * Full endpoint for the zip upload, built once from the shared base address.
	 */
	String uploadHost = Const.ADDRESS + InterfaceAddress.IMAGEUPLOAD;
	
	//压缩后的多个文件的路径
	Map<Integer, String> map = new HashMap<Integer, String>();
	
	/**
	 * Base directory on external storage; zipPath below places the archive beneath it.
	 */
	String path = Environment.getExternalStorageDirectory().toString() + File.separator + "dong/image/";
	String zipPath = path + File.separator + "zip.zip";//压缩文件路径
	
	/**
	 * Scratch list the finish button reuses to turn map's values into the array that
	 * CompressUtils.zip takes.
	 */
	ArrayList<String> fileArray = new ArrayList<String>();
	
	/**
	 * Routes clicks on the back arrow, all eleven image slots and the finish button to onClick.
	 */
	private void setView() {
		
		back.setOnClickListener(this);
		
		iv_cardPositive.setOnClickListener(this);
		iv_cardContrary.setOnClickListener(this);
		iv_cardHand.setOnClickListener(this);
		iv_cardMarriage.setOnClickListener(this);
		
		iv_cardID.setOnClickListener(this);
		
		iv_cardDriving.setOnClickListener(this);
		iv_cardCarPlate.setOnClickListener(this);
		iv_cardCarPhoto.setOnClickListener(this);
		
		iv_cardHouse.setOnClickListener(this);
		iv_cardDeed.setOnClickListener(this);
		iv_cardLand.setOnClickListener(this);
		
		btn_finish.setOnClickListener(this);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attachment);
		ViewUtils.inject(this);

		// setView uses the fields that ViewUtils.inject has just filled; called earlier, each
		// setOnClickListener would throw a NullPointerException.
		setView();

	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {

		// Each slot passes a distinct base from 10 to 110 in steps of 10, and UploadPictures adds
		// 1 or 2 to it. For example, the second slot yields 21 for the camera and 22 for the
		// gallery.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.iv_cardPositive:
			UploadPictures(10);

			break;
		case R.id.iv_cardContrary:
			UploadPictures(20);
			break;
		case R.id.iv_cardHand:
			UploadPictures(30);
			break;
			case R.id.iv_cardMarriage:
				UploadPictures(40);
				break;
			case R.id.iv_cardID:
				UploadPictures(50);
				break;
			case R.id.iv_cardDriving:
				UploadPictures(60);
				break;
			case R.id.iv_cardCarPlate:
				UploadPictures(70);
				break;
			case R.id.iv_cardCarPhoto:
				UploadPictures(80);
				break;
			case R.id.iv_cardHouse:
				UploadPictures(90);
				break;
			case R.id.iv_cardDeed:
				UploadPictures(100);
				break;
			case R.id.iv_cardLand:
				UploadPictures(110);
				break;
			case R.id.btn_finish:
				// Sends whatever map holds at this moment, and slots never filled are simply
				// absent. If zip returns false, the request still goes out, carrying only userId.
				RequestParams params = new RequestParams();
				params.addBodyParameter("userId", CommonMethod.getUserModel(this).getUserId());
				
				// Cleared first so a second press does not add the previous round's paths again.
				fileArray.clear();
				Iterator<Map.Entry<Integer, String>> iterator = map.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Integer, String> next = iterator.next();
					String value = next.getValue();
					// Skips slots whose saved path came back null.
					if (value != null) {
						fileArray.add(value);
					}
				}
				String[] array = new String[fileArray.size()];
				fileArray.toArray(array);
				boolean zip = CompressUtils.zip(array, zipPath) ;
				
				if (zip) {
					params.addBodyParameter("zipFile", new File(zipPath));
				}
				
				submitUploadFile(params, uploadHost);
				
				break;

		default:
			break;
		}

	}

	/**
	 * Shows LoadDialog as a bottom sheet and wires its three choices for one slot. flag is that
	 * slot's base code, and the chosen source adds 1 (camera) or 2 (gallery) to it when starting
	 * the picker. loadDialog and the tv_* fields are reassigned on every call.
	 */
	protected void UploadPictures(final int flag) {
		loadDialog = LoadDialog.getInstance(this);
		loadDialog.setContentView(R.layout.dialog_marriage_uploadpictures);
		loadDialog.getWindow().setGravity(Gravity.BOTTOM);
		loadDialog.show();
		tv_native = (TextView) loadDialog.findViewById(R.id.tv_native);
		tv_camera = (TextView) loadDialog.findViewById(R.id.tv_camera);
		tv_cancel = (TextView) loadDialog.findViewById(R.id.tv_cancel);
		tv_native.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/* 开启Pictures画面Type设定为image */
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				// Asks for an openable image from any content provider; the chosen item's Uri
				// comes back through data.getData(), which submitUpLocalImage reads.
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");

				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 80);
				intent.putExtra("outputY", 80);
				intent.putExtra("return-data", true);
				// 设定结果返回，flag+2 作为本地图片返回的标识
				startActivityForResult(intent, flag + 2);

				// Closes the dialog about one second after the picker is launched; the wait runs
				// on a separate thread, not in the click handler.
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						loadDialog.dismiss();
					}
				});
				thread.start();

			}
		});
		tv_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without EXTRA_OUTPUT the camera app returns only a small bitmap in the result's
				// "data" extra, which submitUpCamera reads.
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, (flag+1)); // flag+1 作为“打开照相机后返回数据”的标识
				
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						loadDialog.dismiss();
					}
				});
				thread.start();
			}
		});
		// Cancel only closes the dialog and starts no request, so map keeps any earlier picture
		// for this slot.
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadDialog.dismiss();
			}
		});

	}

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i("TAG", "FANHUILE");		
		// Only successful results that carry an Intent are handled. A cancelled pick just logs,
		// leaving the slot's view and map entry unchanged.
		if (data != null && resultCode != Activity.RESULT_CANCELED && resultCode == Activity.RESULT_OK) {

			// Codes ending in 1 came from the camera and those ending in 2 from the gallery, while
			// the tens select the ImageView. For example, 72 is a gallery pick for
			// iv_cardCarPlate. Other codes are ignored.
			switch (requestCode) {
			case 11:
				submitUpCamera(data, iv_cardPositive,11);// 调用上传照相Camera
				break;

			case 12:
				submitUpLocalImage(data, iv_cardPositive,12);
				Log.i("TAG", "FANHUILE 1212");
				break;
				
			case 21:
				submitUpCamera(data, iv_cardContrary,21);// 调用上传照相Camera
				break;
				
			case 22:
				submitUpLocalImage(data, iv_cardContrary,22);
				break;
				
			case 31:
				submitUpCamera(data, iv_cardHand,31);// 调用上传照相Camera
				break;
				
			case 32:
				submitUpLocalImage(data, iv_cardHand,32);
				break;
				
			case 41:
				submitUpCamera(data, iv_cardMarriage,41);// 调用上传照相Camera
				break;
			case 42:
				submitUpLocalImage(data, iv_cardMarriage,42);
				break;
			case 51:
				submitUpCamera(data, iv_cardID,51);// 调用上传照相Camera
				break;
				
			case 52:
				submitUpLocalImage(data, iv_cardID,52);
				break;
			case 61:
				submitUpCamera(data, iv_cardDriving,61);// 调用上传照相Camera
				break;
			case 62:
				submitUpLocalImage(data, iv_cardDriving,62);
				break;
			case 71:
				submitUpCamera(data, iv_cardCarPlate,71);// 调用上传照相Camera
				break;
			case 72:
				submitUpLocalImage(data, iv_cardCarPlate,72);
				break;
			case 81:
				submitUpCamera(data, iv_cardCarPhoto,81);// 调用上传照相Camera
				break;
			case 82:
				submitUpLocalImage(data, iv_cardCarPhoto,82);
				break;
			case 91:
				submitUpCamera(data, iv_cardHouse,91);// 调用上传照相Camera
				break;
			case 92:
				submitUpLocalImage(data, iv_cardHouse,92);
				break;
			case 101:
				submitUpCamera(data, iv_cardDeed,101);// 调用上传照相Camera
				break;
			case 102:
				submitUpLocalImage(data, iv_cardDeed,102);
				break;
			case 111:
				submitUpCamera(data, iv_cardLand,111);// 调用上传照相Camera
				break;
			case 112:
				submitUpLocalImage(data, iv_cardLand,112);
				break;
			}
		}else {
			Log.e("TAG", "kong de");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads the full bitmap behind the returned Uri. If decoding succeeds, it shows the bitmap and
	 * replaces the slot's map entry with the newly saved path. On an IOException the slot stays as
	 * it was.
	 */
	public void submitUpLocalImage(Intent data,ImageView img,int flag) {
		Bitmap cameraBitmap = null;
		try {
			cameraBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (cameraBitmap != null) {
			img.setImageBitmap(cameraBitmap);
			// Must run before put: it drops the slot's other entry so only one file per slot
			// reaches the zip. For example, an earlier camera shot under 71 is removed when this
			// gallery pick arrives as 72.
			putMap(flag); 
			
			map.put(flag, BitmapUtils.save(cameraBitmap));
		}
		
		
	}
	
	/**
	 * 判断传入进来的图片的key值与集合中的key值是否属于同一项（相差小于2） 是则在集合中去除
	 * @param key
	 * @return
	 */
	public boolean putMap(int key) {
		boolean res = false;
		Iterator<Map.Entry<Integer, String>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, String> next = iterator.next();
			Integer mapKey = next.getKey();
			// Keys of one slot differ by at most 1 (x1 and x2), while keys of different slots
			// differ by at least 9, for example |21-12| is 9. So this matches only the same slot.
			if (Math.abs(mapKey-key) < 2) {
				// Removing through the map rather than the iterator invalidates the iteration, so
				// the loop must stop here; another next() would throw
				// ConcurrentModificationException.
				map.remove(mapKey);
				res = true;
				break;
			}
			
		}
		return res;
	}

	// 上传照相Camera
	public void submitUpCamera(Intent data,ImageView pic,int flag) {
		
		// The thumbnail is kept in the bitmap field and shown in the slot's view, then its saved
		// path replaces the slot's entry in map.
		bitmap = (Bitmap) data.getExtras().get("data");
		pic.setImageBitmap(bitmap);
		
		putMap(flag);
		
		map.put(flag, BitmapUtils.save(bitmap));
		
		
		
	}

	// 上传服务器
	public void submitUploadFile(RequestParams params, String uploadHost) {
		// Posts params as a multipart request through xUtils, and the callbacks arrive after this
		// method returns. Progress and failures are only logged, so a failed upload leaves the
		// activity open with map intact.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Log.i("UpLoad", "开始上传");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Log.i("UpLoad", "正在上传" + current + "/" + total);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("UpLoad", msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// The reply is JSON. If bizSucc is true the screen closes; otherwise errMsg is
					// shown and the user can press finish again. A body that is not JSON only
					// prints a stack trace.
					if (json.optBoolean("bizSucc")) {
						Toast.makeText(AttachmentActivity.this, "成功上传附件", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(AttachmentActivity.this, json.optString("errMsg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
