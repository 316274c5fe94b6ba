/*
 * File and resource helper bound to the current context. File names are resolved against
 * search-path subdirectories of the app's external files dir, then against that dir itself.
 * Packaged assets are read as streams, text or drawables, and bitmaps are written as PNG. Copy,
 * delete and rename run as tasks on the thread manager and report through an optional callback.
 * Resource ids are looked up by type and name in the package reported by the info manager, and
 * onLoad must run before the search-path methods because it creates the set.
 */
package com.pelberen.utils.managers;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.pelberen.inter.IIkkCallback;
import com.pelberen.inter.managers.IIkkAssets;
import com.pelberen.utils.IkkCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unused")
public class IkkAssets extends IkkCommon implements IIkkAssets {
	/**
	 * Each entry is passed to getExternalFilesDir as a subdirectory name. setSearchPaths stores
	 * the caller's set itself, so later changes to that set change lookups.
	 */
	Set<String> _searchPaths;
	HashMap<String, String> _paths;
	String _externalFilesDir;

	@Override
	public Boolean onLoad() {
		_searchPaths = new HashSet<String>();
		_paths = new HashMap<String, String>();
		return true;
	}

	@Override
	public void setSearchPaths(Set<String> paths) {
		_searchPaths = paths;
	}

	@Override
	public Boolean addSearchPath(String path) {
		File file = new File(path);
		// Only a path naming an existing regular file is refused, and a path that does not exist
		// is accepted. Adding a path twice still returns true.
		if (file.isFile()) {
			return false;
		}
		if (!_searchPaths.contains(path)) {
			_searchPaths.add(path);
		}
		return true;
	}

	@Override
	public void clearSearchPath() {
		_searchPaths.clear();
	}

	@Override
	public void clearPathMap() {
		_paths.clear();
	}

	@Override
	public File fullPathForFilename(String filename) {
		// Each search path is tried as a subdirectory of the external files dir, and the first
		// existing regular file wins. HashSet order is not insertion order, so if two paths hold
		// the same name either may be returned. E.g. paths {"cfg"} and "a.json" try
		// <external>/cfg/a.json, then <external>/a.json, and otherwise give null.
		File lastfile = null;
		for (String path : _searchPaths) {
			File baseDir = context.getExternalFilesDir(path);

			if (baseDir == null || !baseDir.exists()
					|| !baseDir.isDirectory()) {
				continue;
			}
			lastfile = getFileByPath(baseDir, filename);
			if (lastfile != null) {
				return lastfile;
			}
		}
		File baseDir = context.getExternalFilesDir(null);
		if (baseDir != null && !"".equals(baseDir)) {
			lastfile = getFileByPath(baseDir, filename);
			if (lastfile != null) {
				return lastfile;
			}
		}
		return lastfile;
	}

	@Override
	public File getFileByPath(File baseDir, String filename) {
		// The parts are joined with "/", so filename may include subdirectories; a directory with
		// that name gives null.
		File file = new File(baseDir.getAbsoluteFile() + "/" + filename);
		if (file.exists()) {
			if (file.isFile()) {
				return file;
			}
		}
		return null;
	}

	@Override
	public InputStream getAssetsInputStream(String filename) {
		InputStream is;
		try {
			is = getAssets().open(filename);
		} catch (Exception e) {
			is = null;
			// Failure gives a null stream plus a warning rather than an exception;
			// getAssetsDrawable checks for that null.
			utils.log.w("#获取文件流失败:" + filename);
		}
		return is;
	}

	AssetManager getAssets() {
		return context.getResources().getAssets();
	}

	@Override
	public Drawable getAssetsDrawable(String filename) {
		InputStream is = getAssetsInputStream(filename);
		return is != null ? Drawable.createFromStream(is, filename) : null;
	}

	@Override
	public String getAssetsText(String filename) {
		return getAssetsText(filename, "UTF-8");
	}

	@Override
	public String getAssetsText(String filename, String encoding) {
		// If the asset is missing, in is null, and getStringFromStream catches the resulting
		// exception and returns "".
		InputStream in = getAssetsInputStream(filename);
		return getStringFromStream(in, encoding);
	}

	@Override
	public String getStringFromStream(InputStream in, String encoding) {
		String ret = "";
		try {
			// Reads the available() byte count in a single read; an empty stream, an unknown
			// encoding or any exception yields "".
			int length = in.available();
			if (length == 0) {
				ret = "";
			} else {
				byte[] buffer = new byte[length];
				in.read(buffer);
				ret = new String(buffer, encoding);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public Boolean saveImage2File(Bitmap image, String path) {

		try {
			File file = new File(path);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 does not change the output.
			image.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public Boolean moveAssetTo(String assetPath, String target) {
		// Starts the copy without a callback, so its outcome is not reported to this caller.
		moveAssetTo(assetPath, target, null);
		return false;
	}

	@Override
	public void moveAssetTo(final String assetPath, final String target,
			final IIkkCallback<String> call) {
		// The asset check runs on the calling thread, so a missing asset is reported before any
		// task is queued.
		if (!hasAsset(assetPath)) {
			onFileNotice(call, false, "文件:" + "文件不存在");
		} else {
			Runnable task = new Runnable() {

				@Override
				public void run() {
					utils.log.s("moveAsset from " + assetPath);
					utils.log.s("moveAsset to " + target);
					InputStream is = getAssetsInputStream(assetPath);
					File file = new File(target);
					try {
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
						FileOutputStream fo = new FileOutputStream(file);
						int realLength = -1;
						byte[] buffer = new byte[1024];
						// Copies 1024 bytes at a time until read returns -1 at the end of the
						// stream.
						while ((realLength = is.read(buffer)) > 0) {
							fo.write(buffer, 0, realLength);
						}
						fo.close();
						is.close();
						onFileNotice(call, true, "文件:" + target);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						onFileNotice(call, false, "文件:"
								+ e.getLocalizedMessage());
					} catch (IOException e) {
						e.printStackTrace();
						onFileNotice(call, false, "文件:"
								+ e.getLocalizedMessage());
					}
				}
			};
			utils.thread.run(task);
		}
	}

	/**
	 * With no callback the result is dropped; success goes to OnComplete and failure to OnFail.
	 */
	private void onFileNotice(IIkkCallback<String> call, boolean isSuccess,
			String message) {
		if (call != null) {
			if (isSuccess) {
				call.OnComplete(message);
			} else {
				call.OnFail(message);
			}
		}
	}

	@Override
	public String getExternalFilesDir() {
		// Resolved once and cached, so later calls return the first path even after
		// SetCurrentContext changes the context.
		if (_externalFilesDir == null) {
			_externalFilesDir = context.getExternalFilesDir(null).toString();
		}
		return _externalFilesDir;
	}

	@Override
	public String getExternalStoragePublicDirectory(String type) {
		return Environment.getExternalStoragePublicDirectory(type)
				.getAbsolutePath();
	}

	@Override
	public File saveBitmap(Bitmap bmp, String filename, String[] paths) {
		File file = null;
		// Paths are tried in order, and the first successful write ends the loop; a failed write
		// resets file to null and is logged. E.g. paths ["/a", "/b"] and "shot" write /a/shot.png,
		// or /b/shot.png if /a fails, and null is returned when all fail.
		for (String path : paths) {
			try {
				file = new File(path, filename + ".png");
				file.getParentFile().mkdirs();
				FileOutputStream fileOutPutStream = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutPutStream);
				fileOutPutStream.flush();
				fileOutPutStream.close();
				break;
			} catch (Exception e) {
				file = null;
				s("保存图片失败:" + path + "," + e.getMessage());
			}
		}
		try {
			// The media-scan broadcast asks the system to index the new file; if it fails, that is
			// only logged.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			s("刷新相册失败:" + e.getMessage());
		}
		return file;
	}

	@Override
	public Boolean hasAsset(String filename) {
		try {
			// Splits the name into an asset directory and a file name, then looks for the name in
			// that directory's listing, e.g. "img/a.png" lists "img", while "a.png" at top level
			// lists "".
			File file = new File(filename);
			String fname = file.getName();
			String path = file.getParent();
			path = path == null ? "" : path;
			String[] names = getAssets().list(path);
			for (String name : names) {
				if (name.equals(fname)) {
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public InputStream getExternInputStream(String filename) {
		FileInputStream is;
		try {
			is = new FileInputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			is = null;
		}
		return is;
	}

	@Override
	public String getStringFromStream(InputStream in) {
		return getStringFromStream(in, "UTF-8");
	}

	@Override
	public String getStringFromExtern(String filename) {
		return getStringFromStream(getExternInputStream(filename));
	}

	@Override
	public OutputStream getOutputStream(String filename) {
		FileOutputStream os;
		try {
			os = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			os = null;
		}
		return os;
	}

	@Override
	public void deleteFile(final String dirFilePath, final IIkkCallback<String> call) {
		// Empty or missing paths are reported on the calling thread, and only the deletion itself
		// runs as a task.
		if (null != dirFilePath && !"".equals(dirFilePath)) {
			final File dirFile = new File(dirFilePath);
			// 判断文件是否存在
			if (!dirFile.exists()) {
				utils.log.s("文件地址不不存在");
				onFileNotice(call, false, "文件地址不不存在");
				return;
			}
			Runnable task = new Runnable() {
				@Override
				public void run() {
					boolean deleteSuccess = deleteFile(dirFile);
					onFileNotice(call, deleteSuccess, "删除结果："+ deleteSuccess);
				}
			};
			utils.thread.run(task);
		} else {
			onFileNotice(call, false, "文件地址不能为空");
			utils.log.s("文件地址不能为空");
		}
	}

	@Override
	public boolean deleteFile(File dirFile) {
		// 如果文件不存在，则返回false
		if (!dirFile.exists()) {
			return false;
		}

		// 删除文件夹下的所有文件(包括子目录)
			// 如果它是一个文件，则直接删除
			if (dirFile.isFile()) {
				return dirFile.delete();
			}
			// A directory's children are deleted first, because File.delete fails on a non-empty
			// directory. The children's results are ignored, but any child left behind makes the
			// final delete return false.
			File[] files = dirFile.listFiles();

			for (File file : files) {
				deleteFile(file);
			}
			// 删除当前目录
			return dirFile.delete();
	}
	
	@Override
	public void renameFile(final String originalFilePath, final String targetFileName, final IIkkCallback<String> call) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// Input is checked inside the task, so even an empty path is reported from the
				// worker.
				if (null != originalFilePath && !"".equals(originalFilePath)
						&& null != targetFileName && !"".equals(targetFileName)) {
					File originalFile = new File(originalFilePath);
					// 判断文件是否存在
					if (!originalFile.exists()) {
						utils.log.s("目标文件不存在");
						onFileNotice(call, false, "目标文件不存在");
					} else {
						String parentPath = originalFile.getParent();
						// targetFileName is a bare name, so the file stays in its original parent
						// directory.
						File targetFile = new File(parentPath, targetFileName);
						boolean renameSuccess = originalFile.renameTo(targetFile);
						utils.log.s("文件" + originalFilePath + "重命名："+ renameSuccess);
						onFileNotice(call, renameSuccess, "文件" + originalFilePath + "重命名："+ renameSuccess);
					}
				} else {
					utils.log.s("文件地址不能为空");
					onFileNotice(call, false, "文件地址不能为空");
				}
			}
		};
		utils.thread.run(task);

	}

	@Override
	public int getResId(String type, String fieldName) {
		int resId = 0;
		String packageName = utils.info.getPackageName();
		try {
			// getIdentifier returns 0 for an unknown name, so 0 means not found whether or not the
			// catch runs.
			resId = context.getResources().getIdentifier(fieldName, type,
					packageName);
		} catch (Exception e) {
			String errStr = "动态获取ID失败: " + type + ", " + fieldName + ", "
					+ packageName;
			utils.log.e(errStr);
			s(errStr);
		}
		return resId;
	}

	/**
	 * Each helper from here on passes a fixed resource type to getResId, e.g. getLayoutId("main")
	 * looks up layout/main.
	 */
	@Override
	public int getLayoutId(String fieldName) {
		return getResId("layout", fieldName);
	}

	@Override
	public int getID(String fieldName) {
		return getResId("id", fieldName);
	}

	@Override
	public int getDrawableId(String fieldName) {
		return getResId("drawable", fieldName);
	}

	@Override
	public int getColorId(String fieldName) {
		return getResId("color", fieldName);
	}

	@Override
	public int getStyleId(String fieldName) {
		return getResId("style", fieldName);
	}

	@Override
	public int getAnimId(String fieldName) {
		return getResId("anim", fieldName);
	}

	@Override
	public int getStringId(String fieldName) {
		return getResId("string", fieldName);
	}
}
