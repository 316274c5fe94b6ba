package com.pelberen.inter.managers;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.pelberen.inter.IIkkCallback;
import com.pelberen.inter.IIkkCommon;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

/**
 * Resource ids come back as int by name, and search paths are mutable state changed through add,
 * set and clear.
 */
public interface IIkkAssets extends IIkkCommon {
    InputStream getAssetsInputStream(String filename);
    Drawable getAssetsDrawable(String filename);
    String getAssetsText(String filename);
    String getAssetsText(String filename, String charType);
    File fullPathForFilename(String filename);
    Boolean addSearchPath(String filePath);
    int getDrawableId(String drawableName);
    int getColorId(String colorName);
    int getLayoutId(String layoutName);
    int getID(String IDName);
    int getStringId(String IDName);
    int getStyleId(String styleName);
    int getAnimId(String animName);
    /**
     * A general lookup that also takes the resource type; the typed getters above take only a
     * name.
     */
    int getResId(String filename, String type);
    void setSearchPaths(Set<String> searchPaths);
    void clearSearchPath();

    //<editor-fold desc="新增操作">
    Boolean hasAsset(String assetName);
    /**
     * This overload takes a full destination path and reports through its return value. The
     * callback overload below takes a subfolder instead.
     */
    Boolean moveAssetTo(String assetName, String destFullPath);
    /**
     * 移动 assets 下的文件到 /data/data/<xxx>/files 目录下。如果目标文件已存在，不会执行移动操作
     * @param assetName 要移动的 assets文件
     */
    void moveAssetTo(String assetName, String assetSubFolder, IIkkCallback<String> callback);
    String getStringFromStream(InputStream stream);
    String getStringFromStream(InputStream stream, String type);

    String getExternalStoragePublicDirectory(String extDir);

    String getExternalFilesDir();
    /**
     * 修改文件名
     * @param filePath 文件路径
     * @param newName 新文件名
     */
    void renameFile(String filePath, String newName, IIkkCallback<String> callback);

    /**
     * 删除文件或文件夹
     * @param filePath 文件路径
     */
    void deleteFile(String filePath, IIkkCallback<String> callback);

    /**
     * 根据给定的 根路径和文件名, 获取目标文件
     * @param basePath 根路径
     * @param fileName 文件名
     */
    File getFileByPath(File basePath, String fileName);

    /**
     * 将图片保存到给定路径的文件
     * @param srcBitmap 图片
     * @param saveFilePath 文件保存路径
     */
    Boolean saveImage2File(Bitmap srcBitmap, String saveFilePath);
    File saveBitmap(Bitmap srcBitmap, String saveFileName, String[] extraPath);
    OutputStream getOutputStream(String path);

    InputStream getExternInputStream(String path);

    String getStringFromExtern(String path);
    /**
     * 删除指定文件，同deleteFile
     * @param file 要删除的文件对象
     * @return 返回 {@code true} 删除成功，{@code false} 删除失败
     */
    boolean deleteFile(File file);
    void clearPathMap();
    //</editor-fold>
}
