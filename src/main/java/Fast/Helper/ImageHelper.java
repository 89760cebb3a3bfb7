/*
 * Loads bitmaps into ImageViews from local files or URLs through two caches: an in-memory LruCache
 * keyed by URL, and files in dirCache named from the URL. setImageViewTask checks memory first. On
 * a miss it puts an AsyncDrawable holding the placeholder into the view and starts a
 * BitmapWorkerTask, which reads the disk cache or downloads, fills both caches and shows the
 * result. The AsyncDrawable ties a view to its current task, so a reused view can cancel a task
 * for another URL and a finished task can skip a view that has moved on.
 */
package Fast.Helper;

import Fast.Config.AppConfig;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片处理辅助类
 * 注：在使用之前请在AndroidManifest.xml添加如下权限:
 * <uses-permission android:name="android.permission.INTERNET"/>
 * <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"/>
 */
public class ImageHelper {

    private static final String TAG = "ImageHelper";

    /**
     * 上下文
     */
    private Context context;

    /**
     * 加载图片时所显示的占位图片
     */
    private Bitmap placeHolderBitmap = null;

    private String dirString = "";

    /**
     * -1 for both means no target size. Setting either one switches decoding to
     * BitmapHelper.getBitmap_v3, which then gets both values.
     */
    private int width = -1, height = -1;

    /**
     * The default of 2 decodes the placeholder at half its width and height. Only
     * setImagePlaceHolder reads this value, so it must be set before that call.
     */
    private int inSampleSize = 2;

    protected static final int SUCCESS_GET_IMAGE = 1042;

    private LruCache<String, Bitmap> mLruCache;

    private File dirCache;

    public ImageHelper(Context context) {
        // The budget is a fifth of the maximum heap in bytes, and sizeOf measures each bitmap in
        // bytes, so the units match: a 256 MB heap gives about 51 MB of cached bitmaps.
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        final int cacheSize = maxMemory / 5;
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }

        };
        this.context = context;

        this.MkDirCache();
    }

    private void MkDirCache() {
        dirCache = FileHelper.MkDirs(AppConfig.get(context).getCurrImageDir() + "/" + this.dirString);
    }

    public void setImageCacheDir(String dir) {
        this.dirString = dir;
        this.MkDirCache();
    }

    public void setImageSampleSize(int inSampleSize) {
        this.inSampleSize = inSampleSize;
    }

    public enum ImageAnimation {
        Alpha, Translate, Scale, Rotate
    }

    /**
     * 设置图片加载中的占位图片,placeHolder_id为图片的资源ID
     */
    public void setImagePlaceHolder(int placeHolder_id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = this.inSampleSize;
        try {
            // If decoding throws, the exception is ignored and the previous placeholder stays in
            // place.
            this.placeHolderBitmap = BitmapFactory.decodeResource(
                    context.getResources(), placeHolder_id, options);
        } catch (Exception ex) {
        }
    }

    /**
     * 设置图片加载时设定宽和高
     */
    public void setImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 设置图片加载时动画效果(暂未实现)
     */
    public void setImageAnimation() {

    }

    /**
     * 设置图片所在文件路径,适用于保存在本地的图片文件
     */
    public void setImageView(ImageView imageView, String filePath) {
        File file = new File(filePath);
        // When the file is missing or the decode yields null, the view is left untouched and keeps
        // its previous image.
        if (file.exists()) {
            Bitmap bitmap = null;
            if (this.width == -1 && this.height == -1) {
                bitmap = BitmapHelper.getBitmap(file.getPath());
            } else { // 先等比压缩，再根据图片规定宽高压缩
                bitmap = BitmapHelper.getBitmap_v3(file.getPath(), this.width,
                        this.height);
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 从硬盘缓存中获取图片
     */
    public Bitmap getBitmapFromDiskCache(String imageUrl) {
        Bitmap bitmap = null;
        String fileName = getNameFormUrl(imageUrl);
        if (fileName != null) {
            File file = new File(dirCache, fileName);
            if (file.exists()) {
                if (this.width == -1 && this.height == -1) {
                    bitmap = BitmapHelper.getBitmap(file.getPath());
                } else { // 先等比压缩，再根据图片规定宽高压缩
                    bitmap = BitmapHelper.getBitmap_v3(file.getPath(),
                            this.width, this.height);
                }
            }
        }
        return bitmap;
    }

    /**
     * 将图片存储到硬盘缓存中
     */
    public void addBitmapToDiskCache(String imageUrl, Bitmap bitmap) {
        String fileName = getNameFormUrl(imageUrl);
        if (fileName != null) {
            File file = new File(dirCache, fileName);
            BitmapHelper.saveBitmap(bitmap, file.getPath());
        }
    }

    /**
     * 获取网络中图片的名字
     */
    private String getNameFormUrl(String imageUrl) {
        String fileNameString = null;
        if (imageUrl != null && !imageUrl.isEmpty()) {
            fileNameString = imageUrl.replace("http://", "").replace("//", "/")
                    .replace("\\", "/").replace("/", "_");
            int max = 40;
            if (fileNameString.length() > max) {
                fileNameString = fileNameString.substring(fileNameString.length()
                        - max);
            }
        }
        return fileNameString;
    }

    /**
     * 直接设置图片
     */
    public void setImageView(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * 异步加载图片,适用于网络图片
     */
    public void setImageViewTask(ImageView imageView, String imageUrl) {
        if (imageView == null) {
            Log.d(TAG, "图片 imageView is null");
            return;
        }
        // A memory hit is shown at once on the calling thread, with no disk access and no task.
        final Bitmap bitmap = getBitmapFromLruCache(imageUrl);
        if (bitmap != null) {
            Log.d(TAG, "获取缓存图片... ->" + imageUrl);
            imageView.setImageBitmap(bitmap);
        } else {
            if (cancelPotentialWork(imageUrl, imageView)) {
                BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                // The drawable is installed before execute, so getBitmapWorkerTask can find this
                // task from the view right away. A null placeholder still yields a drawable that
                // carries the task.
                AsyncDrawable asyncDrawable = new AsyncDrawable(
                        context.getResources(), placeHolderBitmap, task);
                imageView.setImageDrawable(asyncDrawable);
                task.execute(imageUrl);
            }
        }
    }

    /**
     * 获取图片下载线程
     */
    private BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * 取消线程下载图片
     */
    public boolean cancelPotentialWork(String imageUrl, ImageView imageView) {
        // Returns false only when the view already has a task for the same URL, so no duplicate
        // starts; a task for another URL is cancelled. A task records imageUrl only when
        // doInBackground begins, so a task that has not started yet is cancelled even for the same
        // URL.
        boolean result = true;
        BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            final String imageUrlWork = bitmapWorkerTask.imageUrl;
            if (imageUrlWork == null || !imageUrlWork.equals(imageUrl)) {
                bitmapWorkerTask.cancel(true);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * 将图片存储到LruCache中
     */
    public void addBitmapToLruCache(String imageUrl, Bitmap bitmap) {
        // The first bitmap stored for a URL is kept; null keys, null bitmaps and repeats are
        // ignored.
        if (imageUrl != null && bitmap!= null && getBitmapFromLruCache(imageUrl) == null) {
            mLruCache.put(imageUrl, bitmap);
        }
    }

    /**
     * 从LruCache中获取一张图片，如果不存在就返回null
     */
    public Bitmap getBitmapFromLruCache(String imageUrl) {
        return (imageUrl != null) ? mLruCache.get(imageUrl) : null;
    }

    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Held weakly, so a running task does not keep the view alive.
         */
        private final WeakReference<ImageView> imageViewReference;

        String imageUrl;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            imageUrl = params[0];
            // The disk cache is tried first, and the network only on a miss; a downloaded result
            // is then put in both caches. A failed download returns null, which
            // addBitmapToLruCache skips.
            Bitmap bitmap = getBitmapFromDiskCache(imageUrl);
            if (bitmap == null) {
                Log.d(TAG, "获取网络图片... ->" + imageUrl);
                bitmap = downloadBitmap(imageUrl);
                addBitmapToLruCache(imageUrl, bitmap);
                addBitmapToDiskCache(imageUrl, bitmap);
            } else {
                Log.d(TAG, "获取本地图片... ->" + imageUrl);
                addBitmapToLruCache(imageUrl, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task has been replaced by a load for another URL, so its bitmap must not
            // reach the view.
            if (isCancelled()) {
                bitmap = null;
            }
            if (bitmap != null) {
                ImageView imageView = getAttachedImageView();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        /**
         * Returns the view only while its current AsyncDrawable still points at this task. If the
         * view was given another URL in the meantime, it returns null and the result is not shown
         * there, though it stays cached.
         */
        private ImageView getAttachedImageView() {
            ImageView imageView = imageViewReference.get();
            BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
            if (this == bitmapWorkerTask) {
                return imageView;
            }
            return null;
        }

        private Bitmap downloadBitmap(String imageUrl) {
            Bitmap bitmap = null;
            HttpURLConnection con = null;
            try {
                URL url = new URL(imageUrl);
                con = (HttpURLConnection) url.openConnection();
                // Waits up to 5 s to connect and 10 s per read. Any exception is logged and gives
                // null, and so does a body BitmapFactory cannot decode.
                con.setConnectTimeout(5 * 1000);
                con.setReadTimeout(10 * 1000);
                bitmap = BitmapFactory.decodeStream(con.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            return bitmap;
        }

    }

    class AsyncDrawable extends BitmapDrawable {

        /**
         * Held weakly; once the task is collected, getBitmapWorkerTask returns null and the view
         * is treated as having no pending task.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
                    bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

}
