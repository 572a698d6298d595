/*
 * Shows a bottom popup for taking or choosing a photo. Each choice starts an activity for result
 * on the given Activity, with request code 2 for the camera and 3 for the gallery. State passes
 * through public fields. A camera tap sets cameraPhotoPath and takePhotoUri, and handleTakenPhoto
 * then points takePhotoUri at a downscaled copy. That means handleTakenPhoto must run on the same
 * instance after a camera tap, because it reads cameraPhotoPath. getGalleryUri reads the picked
 * image from the result Intent and records its file path in galleryPhotoPath.
 */
package com.velrerel.students.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.velrerel.students.R;

import java.io.File;

/**
 * 选择头像：拍照（requestCode 2）或从相册选取（requestCode 3），结果回到传入的Activity
 */
public class PhotoPicker implements View.OnClickListener {

	// 处理后图片的最大边长
	private static final int MAX_SIZE = 800;

	private Activity activity;
	private PopupWindow popupWindow;
	private Button cameraButton;
	private Button galleryButton;
	private Button cancelButton;

	/** 相机写入的原图 */
	public String cameraPhotoPath;
	/** 交给裁剪的图片 */
	public Uri takePhotoUri;
	/** 处理（缩小）后的拍照图片 */
	public String scaledPhotoPath;
	/** 相册所选图片的文件路径 */
	public String galleryPhotoPath;

	public PhotoPicker(Activity activity) {
		this.activity = activity;
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_photo_picker, null);
		cameraButton = (Button) view.findViewById(R.id.popup_photo_picker_btn_camera);
		galleryButton = (Button) view.findViewById(R.id.popup_photo_picker_btn_gallery);
		cancelButton = (Button) view.findViewById(R.id.popup_photo_picker_btn_cancel);
		cameraButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	public void showPicker() {
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		popupWindow.dismiss();
		if (v == cameraButton) {
			File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/fuiou_wmp/temp");
			dir.mkdirs();
			// The name is fixed, so every new photo replaces the file from the previous one.
			File photo = new File(dir, "camera.jpg");
			// 删掉上次的照片，取消拍照时就不会误用
			photo.delete();
			cameraPhotoPath = photo.getPath();
			takePhotoUri = Uri.fromFile(photo);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT asks the camera app to write the full image to this file rather than
			// return a small bitmap in the result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
			activity.startActivityForResult(intent, 2);
		} else if (v == galleryButton) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			activity.startActivityForResult(intent, 3);
		}
	}

	/**
	 * 把相机拍的原图缩小后另存，裁剪改用缩小后的图片
	 */
	public void handleTakenPhoto() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(cameraPhotoPath, options);
		int sampleSize = 1;
		// Doubles the sample size until both edges fit within MAX_SIZE. For a 3000x2000 photo the
		// sizes go 1 (3000), 2 (1500), then 4 (750 and 500), so the result is 4.
		while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		// The decoder divides each edge by inSampleSize, which gives a bitmap no larger than 800
		// on either side.
		Bitmap bitmap = BitmapFactory.decodeFile(cameraPhotoPath, options);
		File scaled = new File(new File(cameraPhotoPath).getParentFile(), "camera_small.jpg");
		// If decoding or saving fails, the code falls back to the original photo, so takePhotoUri
		// still names an existing file.
		if (bitmap != null && BitmapUtils.saveBitmap(bitmap, scaled.getPath())) {
			scaledPhotoPath = scaled.getPath();
		} else {
			scaledPhotoPath = cameraPhotoPath;
		}
		takePhotoUri = Uri.fromFile(new File(scaledPhotoPath));
	}

	/**
	 * 取相册返回的图片Uri，并记下它的文件路径；没选图片时路径为空，打开时抛FileNotFoundException
	 */
	public Uri getGalleryUri(Intent data) {
		// Resetting the path first stops a path from an earlier pick surviving a call that returns
		// null.
		galleryPhotoPath = "";
		if (data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		// A file URI already holds the path. Other URIs are looked up in the MediaStore DATA
		// column.
		if ("file".equals(uri.getScheme())) {
			galleryPhotoPath = uri.getPath();
		} else {
			Cursor cursor = activity.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// A null cursor or a query with no rows leaves the path empty.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					galleryPhotoPath = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return uri;
	}
}
