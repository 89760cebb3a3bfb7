/*
 * Lets the user pick an image from the media library, take one with the camera, or draw one on a
 * signature pad, and hands the resulting file path to an OnPhotoListener. doPhotoDialog shows the
 * source list held in Choose and dispatches to one of the three do* methods; each of them
 * overwrites the shared _OnPhotoListener. Library and camera results come back through the host
 * Activity, which must forward its onActivityResult here. The pad result is delivered directly
 * from the WritePadDialog callback. The context must be an Activity, since it is cast to one to
 * start activities.
 */
package Fast.Helper;

import Fast.Config.AppConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

public class PhotoHelper {

	public enum PhotoType {
		Min, // 最小功
		Full// 全功能
	}

	// ******************************************************************************
	private static final String TAG = "PhotoHelper";

	private Context context;
	private OnPhotoListener _OnPhotoListener;
	/**
	 * Dialog items in display order; the index clicked is the which value used in doPhotoDialog,
	 * so the order must match its switch cases.
	 */
	private String[] Choose = new String[] {  "媒体库", "照相机" };

	public PhotoHelper(Context context) {
		this.context = context;
	}

	public interface OnPhotoListener {
		void onSelected(String filepath);
	}

	/**
	 * With Min only two items exist, so case 2 in doPhotoDialog can only be reached after
	 * selecting Full.
	 */
	public void setPhotoType(PhotoType _PhotoType) {
		switch (_PhotoType) {
		case Min:
			Choose = new String[] {  "媒体库", "照相机" };
			break;
		case Full:
			Choose = new String[] {  "媒体库", "照相机", "画板签字" };
			break;
		default:
			Choose = new String[] { "媒体库", "照相机" };
			break;
		}
	}

	public void doPhotoDialog(OnPhotoListener OnPhotoListener) {
		this._OnPhotoListener = OnPhotoListener;
		new AlertDialog.Builder(context).setTitle("选择图片来源").setItems(Choose, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					doPickPhotoFromGallery(_OnPhotoListener);
					break;
				case 1:
					doTakePhoto(_OnPhotoListener);
					break;
				case 2:
					doWritePad(_OnPhotoListener);
					break;
				}
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int CAMERA_WITH_DATA = 3023;
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public static final int PHOTO_BOARD_DATA = 3024;

	public void doTakePhoto(OnPhotoListener OnPhotoListener) {
		this._OnPhotoListener = OnPhotoListener;
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			((Activity) context).startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
		}
	}

	public void doPickPhotoFromGallery(OnPhotoListener OnPhotoListener) {
		this._OnPhotoListener = OnPhotoListener;
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			((Activity) context).startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
		}
	}

	public void doWritePad(OnPhotoListener OnPhotoListener) {
		this._OnPhotoListener = OnPhotoListener;
		WritePadDialog writeTabletDialog = new WritePadDialog(context, new WritePadDialog.WritePadListener() {
			@Override
			public void finish(String filePath) {
				// The pad result reaches the listener immediately rather than through
				// onActivityResult.
				_OnPhotoListener.onSelected(filePath);
			}
		});
		writeTabletDialog.show();
	}

	// ********************************************************************************************************

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity context = (Activity) this.context;
		// Cancelled or failed results are ignored, so the listener is not called at all in that
		// case.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:
				((Activity) this.context).getContentResolver();
				Uri originalUri = null;

				originalUri = data.getData();

				if (originalUri != null) {
					try {
						// Turns the returned content Uri into a file path; an empty path is
						// reported to the user with a toast instead of being passed on.
						String filepath = FileHelper.getUriFilePath(this.context, originalUri);
						if (!filepath.isEmpty()) {
							if (_OnPhotoListener != null) {
								_OnPhotoListener.onSelected(filepath);
							}
						} else {
							UtilHelper.MessageShow(this.context, "从相册中去获取图片失败:" + filepath);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case CAMERA_WITH_DATA:
				// The camera intent carries no output Uri, so the result is the small bitmap the
				// camera app puts in the "data" extra.
				Bitmap originalBitmap = (Bitmap) data.getExtras().get("data");
				// Saved under the current camera directory with a random name, e.g.
				// <cameraDir>/<rnd>.jpg.
				String filepath = AppConfig.get(context).getCurrCameraDir() + "/" + FileHelper.getRndName() + ".jpg";
				if (BitmapHelper.saveBitmap(originalBitmap, filepath)) {
					// The bitmap is recycled only once it has been written to disk, and the
					// listener is given the new file path.
					originalBitmap.recycle();
					if (_OnPhotoListener != null) {
						_OnPhotoListener.onSelected(filepath);
					}
				}
				break;
			}
		}
	}
}
