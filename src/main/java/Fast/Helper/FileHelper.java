/*
 * Static file utilities for directory creation, recursive size and deletion, human-readable sizes,
 * Uri-to-path lookup and timestamped random names. The recursive methods walk directories
 * depth-first through listFiles and treat an unreadable listing as empty. Missing input gives 0,
 * an empty string or no action.
 */
package Fast.Helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * @Description 文件辅助类:建目录,目录大小,删除目录,Uri转路径,随机文件名
 * */
public class FileHelper {

	/**
	 * @Description 建立目录(包括上级目录)
	 * @return 目录
	 * */
	public static File MkDirs(String path) {
		File dir = new File(path);
		// The same File is returned whether the directory already existed or mkdirs ran.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * @Description 获得文件或目录的大小(字节)
	 * */
	public static long getFolderSize(File file) {
		long size = 0;
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		// listFiles returns null for an unreadable directory, which then adds nothing to the size.
		File[] files = file.listFiles();
		if (files != null) {
			for (File item : files) {
				size += getFolderSize(item);
			}
		}
		return size;
	}

	/**
	 * @Description 格式化文件大小,例如 0B, 1.5KB, 2.25MB, 1.02GB
	 * @param size 字节
	 * */
	public static String getFormatSize(double size) {
		if (size < 1024) {
			// Below 1 KB the value is rounded to whole bytes, so 512.6 gives 513B and 0 gives 0B.
			return new BigDecimal(size).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString() + "B";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = size / 1024;
		int unit = 0;
		// Divides until the value is under 1024 or the TB unit is reached, so larger values stay
		// in TB. Example: 2359296 bytes is 2304 KB, which becomes 2.25MB.
		while (value >= 1024 && unit < units.length - 1) {
			value = value / 1024;
			unit++;
		}
		// stripTrailingZeros turns padding such as 1.50 into 1.5, and toPlainString keeps 100.00
		// from printing as 1E+2.
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
				.toPlainString() + units[unit];
	}

	/**
	 * @Description 删除目录下的所有文件和子目录
	 * @param path 目录
	 * @param deleteThisPath 是否同时删除这个目录本身
	 * */
	public static void deleteFolderFile(String path, boolean deleteThisPath) {
		if (path == null || path.isEmpty()) {
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File item : files) {
					// Children are always removed first, because File.delete cannot remove a
					// non-empty directory.
					deleteFolderFile(item.getAbsolutePath(), true);
				}
			}
		}
		// A plain file at the path is deleted even when deleteThisPath is false; the flag only
		// spares a directory itself.
		if (deleteThisPath || !file.isDirectory()) {
			file.delete();
		}
	}

	/**
	 * @Description 由Uri获得文件路径(content://媒体库 或 file://),取不到返回""
	 * */
	public static String getUriFilePath(Context context, Uri uri) {
		if (uri == null) {
			return "";
		}
		String scheme = uri.getScheme();
		// A Uri without a scheme is treated as a plain path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath() == null ? "" : uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = null;
			try {
				String[] proj = { MediaStore.Images.Media.DATA };
				// Only the MediaStore DATA column is requested. A provider without that column, an
				// empty result or a null value falls through to the empty string.
				cursor = context.getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (index >= 0 && cursor.getString(index) != null) {
						return cursor.getString(index);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return "";
	}

	/**
	 * @Description 随机文件名(时间+4位随机数),不含扩展名
	 * */
	public static String getRndName() {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		// 17 timestamp digits plus 4 zero-padded random digits give 21 characters, so two names
		// from the same millisecond match only if their random parts match. Locale.US keeps the
		// digits ASCII.
		return time + String.format(Locale.US, "%04d", new Random().nextInt(10000));
	}
}
