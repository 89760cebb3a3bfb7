/*
 * Signature dialog that hosts a PaintView inside the tablet_view frame. A stroke is built in a
 * Path while the finger is down and drawn into an offscreen white bitmap when it lifts. OK saves
 * that bitmap as a PNG with a random name in the current write-pad directory from AppConfig,
 * passes the path to the listener and dismisses; if saving fails, it shows a message and stays
 * open. Clear whitens the bitmap, and cancel just dismisses.
 */
package Fast.Helper;

import Fast.Config.AppConfig;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.beltadex.R;

/**
 * 画板签字:手写后保存为PNG(WritePadCache目录),把文件路径交给WritePadListener
 */
public class WritePadDialog extends Dialog {

	private Context context;
	private WritePadListener writePadListener;
	private PaintView paintView;

	public interface WritePadListener {
		void finish(String filePath);
	}

	public WritePadDialog(Context context, WritePadListener writePadListener) {
		super(context);
		this.context = context;
		this.writePadListener = writePadListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.default_write_pad);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		FrameLayout tablet = (FrameLayout) findViewById(R.id.tablet_view);
		paintView = new PaintView(context);
		// The view fills the frame, so its bitmap takes the frame's size once laid out.
		tablet.addView(paintView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// 确定:保存签名并返回路径
		findViewById(R.id.tablet_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = AppConfig.get(context).getCurrWritePadDir() + FileHelper.getRndName() + ".png";
				// Only strokes already committed when the finger lifted are in the saved bitmap.
				if (BitmapHelper.saveBitmap(paintView.getBitmap(), path)) {
					if (writePadListener != null) {
						writePadListener.finish(path);
					}
					dismiss();
				} else {
					UtilHelper.MessageShow(context, "签名保存失败");
				}
			}
		});

		// 清除
		findViewById(R.id.tablet_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paintView.clear();
			}
		});

		// 取消
		findViewById(R.id.tablet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 手写画板:白底黑色笔迹
	 */
	private static class PaintView extends View {
		private Paint paint;
		private Path path = new Path();
		private Bitmap bitmap;
		private Canvas canvas;
		private float lastX, lastY;

		public PaintView(Context context) {
			super(context);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(6f);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (w > 0 && h > 0) {
				// A resize makes a new white bitmap and copies the old drawing to its top-left
				// corner, so strokes survive; anything beyond a smaller size is cut off.
				Bitmap old = bitmap;
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
				canvas.drawColor(Color.WHITE);
				if (old != null) {
					canvas.drawBitmap(old, 0, 0, null);
				}
			}
		}

		@Override
		protected void onDraw(Canvas c) {
			if (bitmap != null) {
				// The committed bitmap is drawn first, with the stroke in progress on top.
				c.drawBitmap(bitmap, 0, 0, null);
			}
			c.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.reset();
				path.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// The previous point is the control and the midpoint is the end, which smooths the
				// line: last (10,10) and current (20,14) give quadTo(10,10,15,12).
				path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				break;
			case MotionEvent.ACTION_UP:
				// The stroke is finished at the lift point and committed into the bitmap if one
				// exists. It is then reset, so only the bitmap keeps it.
				path.lineTo(x, y);
				if (canvas != null) {
					canvas.drawPath(path, paint);
				}
				path.reset();
				break;
			}
			// Stored after every event, so the next move uses this point as its control.
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		}

		public void clear() {
			path.reset();
			if (canvas != null) {
				canvas.drawColor(Color.WHITE);
			}
			invalidate();
		}

		// 签名图片(还没有布局时为一张白色小图)
		public Bitmap getBitmap() {
			if (bitmap == null) {
				// A new bitmap is created on every such call and is not kept.
				Bitmap empty = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
				empty.eraseColor(Color.WHITE);
				return empty;
			}
			return bitmap;
		}
	}
}
