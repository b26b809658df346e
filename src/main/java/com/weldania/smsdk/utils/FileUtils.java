/*
 * Static file helpers for the SDK. They build storage directories, copy and move files, write
 * streams, bytes or strings, change modes, and read or write java.util.Properties files. Directory
 * paths come from getStorageDir: the app folder on external storage when it is mounted, otherwise
 * the internal cache dir, plus a subfolder name. The folder is created on demand and the path ends
 * in a separator. Errors are caught and logged, not thrown; callers see false, null or "" instead.
 * Streams are closed through IoUtils.close in finally blocks.
 */
package com.weldania.smsdk.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FileUtils {

    /**
     * Evaluated when the class loads, so SdkContextUtils must be able to supply the package name
     * by then.
     */
    public static final String appDataPath = "Android/data/" + SdkContextUtils.getPackageName2();
    public static final String downloadDirName = "download";
    public static final String cacheDirName = "cache";
    public static final String iconDirName = "icon";


    /**
     * 检测sd卡是否存在
     *
     * @return true 存在
     */
    public static boolean isSdCardMounted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }


    public static String getDownloadDir() {
        return getStorageDir(downloadDirName);
    }

    public static String getCacheDir2() {
        return getStorageDir(cacheDirName);
    }

    public static String getIconDir() {
        return getStorageDir(iconDirName);
    }

    /**
     * For example, with storage mounted at root R and package p, getStorageDir("download") gives
     * R/Android/data/p/download/. When storage is not mounted, the result is the cache dir +
     * "/download/". It returns "" when the directory cannot be created.
     */
    public static  String getStorageDir(String dirName) {
        StringBuilder dirPath = new StringBuilder();
        if (isSdCardMounted()) {
            dirPath.append(getExternalRootDir());
        } else {
            dirPath.append(getInternalCacheDir());
        }
        dirPath.append(dirName).append(File.separator);
        String downloadDir = dirPath.toString();
        if (ensureDirExists(downloadDir)) {
            return downloadDir;
        }
        return "";
    }


    /**
     * 获取外置sd的app私有存储目录
     *
     * @return 私有目录 /mnt/sdcard/Android/data/包名/
     */
    public static String getExternalRootDir() {
        StringBuilder cacheDir = new StringBuilder();
        cacheDir.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        // The trailing separator lets getStorageDir append the subfolder name directly.
        cacheDir.append(File.separator).append(appDataPath).append(File.separator);
        return cacheDir.toString();
    }


    public static String getInternalCacheDir() {
        File dirFile = SdkContextUtils.getAppContext().getCacheDir();
        if (null == dirFile) {
            return null;
        }
        return dirFile.getAbsolutePath() + "/";
    }


    /**
     * 确保dir所代表的目录存在
     *
     * @param dir
     * @return true 存在
     */
    public static boolean ensureDirExists(String dir) {
        File f = new File(dir);
        // A plain file at that path is not replaced; mkdirs then fails and false is returned.
        if (f.exists() && f.isDirectory()) {
            return true;
        }
        return f.mkdirs();
    }

    /**
     * 文件拷贝
     *
     * @param srcFilePath  源文件目录
     * @param destFilePath 目标文件目录
     */
    public static boolean copyFileByPath(String srcFilePath, String destFilePath, boolean deleteOrigin) {
        return copyFile(new File(srcFilePath), new File(destFilePath), deleteOrigin);
    }

    /**
     * 文件拷贝
     *
     * @param srcFile      源文件
     * @param destFile     目标文件
     * @param deleteOrigin 是否删除源文件
     * @return
     */
    public static boolean copyFile(File srcFile, File destFile, boolean deleteOrigin) {
        boolean flag = false;
        // Returns false when the source is missing or not a regular file. The destination is
        // created or truncated.
        if (srcFile.exists() && srcFile.isFile()) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(srcFile);
                out = new FileOutputStream(destFile);
                byte[] bytes = new byte[1024];
                int c;
                // Copies in 1 KB chunks and flushes after every chunk; the loop ends when read
                // returns 0 or less.
                while ((c = in.read(bytes)) > 0) {
                    out.write(bytes, 0, c);
                    out.flush();
                }
                if (deleteOrigin) {
                    // The source is deleted only after a complete copy; the result of delete is
                    // ignored, so true is returned even if deletion fails.
                    srcFile.delete();
                }
                flag = true;
            } catch (Exception e) {
                LogUtils.d(e);
                flag = false;
            } finally {
                IoUtils.close(out);
                IoUtils.close(in);
            }
        }
        return flag;
    }

    /**
     * 判断文件是否存在，可写
     *
     * @param filePath
     * @return
     */
    public static boolean canWriteFile(String filePath) {
        // False for an empty path, a missing file or a file that is not writable.
        boolean flag = false;
        try {
            if (StrUtilsSDK.isExitEmptyParameter(filePath)) {
                return false;
            }
            File file = new File(filePath);
            if (file.exists() && file.canWrite()) {
                flag = true;
            }
        } catch (Exception e) {
            LogUtils.d(e);
        }
        return flag;
    }

    /**
     * 设置文件的权限
     *
     * @param fileAbsolutePath
     * @param mode             777 等
     */
    public static void chmodFile(String fileAbsolutePath, String mode) {
        try {
            String cmd = "chmod " + mode + " " + fileAbsolutePath;
            Runtime runtime = Runtime.getRuntime();
            // Starts the chmod process without waiting for it, so its exit status is never
            // checked; only a failure to start it is logged.
            runtime.exec(cmd);
        } catch (Exception e) {
            LogUtils.d(e);
        }
    }


    /**
     * 写文件
     *
     * @param inputStream 写入的内容
     * @param path        文件路径
     * @param replace     是否覆盖
     */
    public static boolean writeStreamToFile(InputStream inputStream, String path, boolean replace) {
        boolean res = false;
        File file = new File(path);
        FileOutputStream fos = null;
        try {
            // With replace, an existing file is deleted first. Without replace, an existing file
            // is left alone and false is returned. The input stream is closed in every case, even
            // when nothing was written.
            if (replace && file.exists()) {
                file.delete();
            }
            if (!file.exists() && null != inputStream) {
                File tmpFile = new File(file.getParent());
                tmpFile.mkdirs();
                int len = -1;
                byte[] buff = new byte[1024];
                fos = new FileOutputStream(file);
                while ((len = inputStream.read(buff)) != -1) {
                    fos.write(buff, 0, len);
                }
                res = true;
            }
        } catch (Exception e) {
            LogUtils.d(e);
        } finally {
            IoUtils.close(fos);
            IoUtils.close(inputStream);
        }
        return res;
    }

    /**
     * 写文件
     *
     * @param bytes  写入的内容
     * @param path   文件路径
     * @param append 是否追加到已有文件
     * @return true 写文件成功
     */
    public static boolean writeBytesToFile(byte[] bytes, String path, boolean append) {
        boolean res = false;
        File file = new File(path);
        RandomAccessFile rf = null;
        try {
            // Without append, the file is recreated empty. The write below then always goes to the
            // end, which is offset 0 for a new or recreated file. Parent directories are not
            // created, so a missing one makes createNewFile throw and the method return false.
            if (file.exists()) {
                if (!append) {
                    //删除文件、新建
                    file.delete();
                    file.createNewFile();
                }
            } else {
                file.createNewFile();
            }
            if (file.canWrite()) {
                rf = new RandomAccessFile(file, "rw");
                //直接在后面追加
                rf.seek(rf.length());
                rf.write(bytes);
                res = true;
            }
        } catch (Exception e) {
            LogUtils.d(e);
        } finally {
            IoUtils.close(rf);
        }
        return res;
    }

    /**
     * 写文件
     *
     * @param content 写入的内容
     * @param path    文件路径
     * @param append  是否追加到已有文件
     * @return true 写文件成功
     */
    public static boolean writeStringToFile(String content, String path, boolean append) {
        // Encodes with the platform default charset.
        return writeBytesToFile(content.getBytes(), path, append);
    }

    /**
     * 改变属性文件中的k-v
     *
     * @param filePath 文件目录
     * @param key
     * @param value
     * @param comments
     */
    public static void saveProperty(String filePath, String key, String value, String comments) {
        // Loads every existing entry, sets one key and writes the whole set back, so other keys
        // survive. The comments text becomes the header line. A null value makes setProperty
        // throw, and the exception is logged.
        if (StrUtilsSDK.isExitEmptyParameter(key, filePath)) {
            return;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        File file = new File(filePath);
        try {
            if (!file.exists() || !file.isFile()) {
                file.createNewFile();
            }
            fis = new FileInputStream(file);
            Properties pro = new Properties();
            pro.load(fis);
            pro.setProperty(key, value);
            fos = new FileOutputStream(file);
            pro.store(fos, comments);
        } catch (Exception e) {
            LogUtils.d(e);
        } finally {
            IoUtils.close(fis);
            IoUtils.close(fos);
        }
    }

    public static void saveProperties(String filePath, Map<String, String> values, boolean isCover, String comments) {
        if (null == values || values.size() == 0 || StrUtilsSDK.isExitEmptyParameter(filePath)) {
            return;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        File file = new File(filePath);
        try {
            if (!file.exists() || !file.isFile()) {
                file.createNewFile();
            }
            Properties pro = new Properties();
            // isCover true keeps the existing entries, with incoming values overriding the same
            // keys. False rewrites the file with only the given values.
            if (isCover) {
                fis = new FileInputStream(file);
                pro.load(fis);
            }
            pro.putAll(values);
            fos = new FileOutputStream(file);
            pro.store(fos, comments);
        } catch (Exception e) {
            LogUtils.d(e);
        } finally {
            IoUtils.close(fis);
            IoUtils.close(fos);
        }
    }


    /**
     * Creates the file if missing and returns all its entries; an empty file yields an empty map.
     * Returns null for an empty path or on failure.
     */
    public static Map<String, String> loadProperties(String filePath, String key) {
        if (StrUtilsSDK.isExitEmptyParameter(filePath)) {
            return null;
        }
        Map<String, String> map = null;
        FileInputStream fis = null;
        File file = new File(filePath);
        try {
            if (!file.exists() || !file.isFile()) {
                file.createNewFile();
            }
            fis = new FileInputStream(file);
            Properties pro = new Properties();
            pro.load(fis);
            map = new HashMap<>((Map) pro);
        } catch (Exception e) {
            LogUtils.d(e);
        } finally {
            IoUtils.close(fis);
        }
        return map;
    }

    /**
     * 文件移动
     *
     * @param srcFilePath
     * @param destFilePath
     * @param delSrc       是否删除源文件
     * @return
     */
    public static  boolean moveFile(String srcFilePath, String destFilePath, boolean delSrc) {
        // Copies and then, only if the copy succeeded, deletes the source when delSrc is set. A
        // directory as the source makes FileInputStream throw, so false is returned.
        File srcFile = new File(srcFilePath);
        if (!srcFile.exists()) {
            return false;
        }
        File destFile = new File(destFilePath);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            int c = -1;
            byte[] buf = new byte[1024];
            while ((c = fis.read(buf)) != -1) {
                fos.write(buf, 0, c);
                fos.flush();
            }
        } catch (Exception e) {
            LogUtils.d(e);
            return false;
        } finally {
            IoUtils.close(fis);
            IoUtils.close(fos);
        }
        if (delSrc) {
            srcFile.delete();
        }
        return true;
    }
}
