/*
 * Manages the app's on-disk cache folders under one root folder, zjkindergarten. The root sits on
 * external storage while that is mounted, and in the app's internal cache folder otherwise. Each
 * folder getter builds a named subfolder path from getRootCacheDir, creates it on demand and
 * returns it. The clear methods pass those paths to clearDirectory or deleteDirectory and turn any
 * exception into false. The remaining methods are stream and file helpers: copy, gzip compress and
 * decompress, write to file, and measure and format sizes. They share closeQuietly for releasing
 * streams.
 */
package cn.torsalio.kindergarten.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 文件缓存工具类，封装了APP内存储缓存的工具方法
 */
public final class FileCacheUtils {
    /**
     * 项目文件夹名称
     */
    private static final String ROOT_DIR_NAME = "zjkindergarten";

    /**
     * 缓存文件夹名称-图片
     */
    private static final String IMAGE_CACHE_DIR_NAME = "imageCache";
    /**
     * 缓存文件夹名称-音频
     */
    private static final String AUDIO_CACHE_DIR_NAME = "audioCache";
    /**
     * 缓存文件夹名称-文件
     */
    private static final String FILE_CACHE_DIR_NAME = "fileCache";

    /**
     * 缓存文件夹名称-崩溃
     */
    private static final String CRASH_DIR_NAME = "crash";
    /**
     * 缓存文件夹名称-视频
     */
    private static final String VIDEO_CACHE_DIR_NAME = "videoCache";
    /**
     * 缓存文件夹名称-临时
     */
    private static final String TEMP_DIR_NAME = "temp";

    /**
     * 缓存文件夹名称-Picasso
     */
    private static final String PICASSO_DIR_NAME = "picasso";

    /**
     * 判断外部存储是否可用
     *
     * @return
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount or a removed card makes this false, which
        // sends getRootCacheDir to internal storage.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取根缓存路径
     *
     * @param context
     * @return
     */
    public static String getRootCacheDir(Context context) {
        // The root is chosen again on each call and is not created here. Files written while
        // storage was mounted are not under the returned path after it unmounts.
        return isExternalStorageMounted() ? Environment
                .getExternalStorageDirectory().toString()
                + File.separator
                + ROOT_DIR_NAME : context.getCacheDir()
                + File.separator
                + ROOT_DIR_NAME;
    }

    /**
     * 获取图片缓存路径
     *
     * @param context
     * @return
     */
    public static String getImageCacheDir(Context context) {
        // mkdirs also creates the root folder if it is missing. Its result is not checked, so the
        // path is returned even when creation failed.
        String imageCacheDir = getRootCacheDir(context) + File.separator
                + IMAGE_CACHE_DIR_NAME;
        File cacheDir = new File(imageCacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return imageCacheDir;
    }

    /**
     * 获取音频缓存路径
     *
     * @param context
     * @return
     */
    public static String getAudioCacheDir(Context context) {
        String audioCacheDir = getRootCacheDir(context) + File.separator
                + AUDIO_CACHE_DIR_NAME;
        File cacheDir = new File(audioCacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return audioCacheDir;
    }

    /**
     * 获取文件缓存路径
     *
     * @param context
     * @return
     */
    public static String getFileCacheDir(Context context) {
        String fileCacheDir = getRootCacheDir(context) + File.separator + FILE_CACHE_DIR_NAME;
        File cacheDir = new File(fileCacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return fileCacheDir;
    }

    /**
     * 获取错误记录日志路径
     *
     * @param context
     * @return
     */
    public static String getCrashDir(Context context) {
        String crashDir = getRootCacheDir(context) + File.separator + CRASH_DIR_NAME;
        File cacheDir = new File(crashDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return crashDir;
    }

    /**
     * 获取视频缓存路径
     *
     * @param context
     * @return
     */
    public static String getVideoCacheDir(Context context) {
        String videoCacheDir = getRootCacheDir(context) + File.separator
                + VIDEO_CACHE_DIR_NAME;
        File cacheDir = new File(videoCacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return videoCacheDir;
    }

    /**
     * 获取临时文件路径
     *
     * @param context
     * @return
     */
    public static String getTempDir(Context context) {
        String tempDir = getRootCacheDir(context) + File.separator
                + TEMP_DIR_NAME;
        File cacheDir = new File(tempDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return tempDir;
    }

    /**
     * 清除临时文件
     *
     * @param context
     * @return
     */
    public static boolean clearTempDir(Context context) {
        boolean flag = false;
        try {
            // getTempDir recreates the folder first, so clearDirectory finds a folder to list even
            // after a full clear.
            flag = FileCacheUtils.clearDirectory(FileCacheUtils.getTempDir(context));
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 清除图片缓存
     *
     * @param context
     * @return
     */
    public static boolean clearImageCache(Context context) {
        boolean flag = false;
        try {
            // Any exception from listing or deleting, for example an unreadable folder, is caught
            // and reported as false.
            flag = FileCacheUtils.clearDirectory(FileCacheUtils.getImageCacheDir(context));
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 清除音频缓存
     *
     * @param context
     * @return
     */
    public static boolean clearAudioCache(Context context) {
        boolean flag = false;
        try {
            flag = FileCacheUtils.clearDirectory(FileCacheUtils
                    .getAudioCacheDir(context));
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 清除app缓存目录(包括外部存储)
     *
     * @param context
     * @return
     */
    public static boolean clearAppCacheDir(Context context) {
        boolean flag = false;
        try {
            // getRootCacheDir does not create the root. If the root is missing, clearDirectory
            // hits a null listing, and the exception caught below turns the result into false.
            flag = FileCacheUtils.clearDirectory(getRootCacheDir(context));
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 清除视频缓存
     *
     * @param context
     * @return
     */
    public static boolean clearVideoCache(Context context) {
        boolean flag = false;
        try {
            flag = FileCacheUtils.clearDirectory(FileCacheUtils
                    .getVideoCacheDir(context));
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 清除最近使用文件
     *
     * @param context
     * @return
     */
    public static boolean clearFileCache(Context context) {
        boolean flag = false;
        try {
            // Unlike the other clear methods, this removes the fileCache folder itself, with its
            // contents, instead of emptying it.
            File file = new File(FileCacheUtils.getFileCacheDir(context));
            // getFileCacheDir has just created the folder, so deleteDirectory always finds it and
            // removes it together with its contents.
            flag = deleteDirectory(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 清理APP所有文件
     *
     * @param context
     * @return
     */
    public static boolean clearAppCache(Context context) {
        boolean flag = false;
        try {
            // Same steps as clearAppCacheDir: it empties the chosen root but keeps the root folder
            // itself.
            flag = FileCacheUtils.clearDirectory(getRootCacheDir(context));
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 复制文件到指定路径
     *
     * @param oldPath
     * @param newPath
     * @throws IOException
     */
    public static void copyFile(String oldPath, String newPath) throws IOException {
        // Null or empty source paths fail here, before any stream is opened or any folder is made.
        if (TextUtils.isEmpty(oldPath)) {
            throw new FileNotFoundException("原来目录不存在");
        }
        // The source is opened before anything is done at the target, so a missing source throws
        // FileNotFoundException and creates no target folders.
        InputStream input = new FileInputStream(new File(oldPath));
        File file = new File(newPath);
        File parentFile = file.getParentFile();
        // getParentFile is null when newPath has no folder part, for example a bare file name.
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        FileOutputStream output = null;
        // Failures while opening or writing the target are printed and passed on, so the caller
        // knows the target is missing or incomplete. Both streams are closed on every path.
        try {
            output = new FileOutputStream(file);
            int len;
            // Copies in 1 KB chunks until read returns -1 at end of stream; an existing target
            // file is overwritten.
            byte[] buffer = new byte[1024];
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            closeQuietly(input);
            if (null != output) {
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取文件夹大小
     *
     * @param file
     * @return long
     * @throws Exception
     */
    public static long getFolderSize(java.io.File file) throws Exception {
        long size = 0;
        // listFiles returns null for an unreadable folder. The resulting exception propagates to
        // the caller, and getFormattedSize catches it.
        java.io.File[] fileList = file.listFiles();
        for (java.io.File aFileList : fileList) {
            // 如果下面还有文件
            if (aFileList.isDirectory()) {
                // Recurses into subfolders and sums leaf file lengths. For example, a.txt of 100
                // bytes plus sub/b of 50 bytes gives 150.
                size = size + getFolderSize(aFileList);
            } else {
                size = size + getFileLength(aFileList);
            }
        }
        return size;
    }

    /**
     * 获取文件大小，带单位
     *
     * @param filePath
     * @return String
     */
    public static String getFormattedSize(String filePath) {
        File f = new File(filePath);
        long size = 0;
        try {
            // If measuring throws, size keeps its starting 0 and the result is "0B".
            if (f.isDirectory()) {
                size = getFolderSize(f);
            } else {
                size = getFileLength(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logDebug("FileUtil", "获取文件大小:获取失败!");
        }
        return formatSize(size);
    }

    /**
     * Returns the byte count of one file by opening it and reading available() before closing the
     * stream.
     */
    private static long getFileLength(File f) throws Exception {
        long size = 0;
        // A missing file counts as 0 bytes and is left missing.
        if (f.exists()) {
            FileInputStream fis;
            fis = new FileInputStream(f);
            try {
                // For a freshly opened file stream, available() reports the bytes left to read,
                // which is the file's length. It returns an int, so the value is capped at
                // Integer.MAX_VALUE.
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            LogUtils.logDebug("FileUtil", "获取文件大小:文件不存在!");
        }
        return size;
    }

    /**
     * 格式化单位
     *
     * @param size
     * @return
     */
    public static String formatSize(long size) {
        // Uses 1024-based steps: 1024 bytes per KB, 1048576 (1024²) per MB, 1073741824 (1024³) per
        // GB. The pattern always prints two decimals, so 1536 gives 1536/1024 = 1.5, formatted as
        // "1.50KB", and 3 gives "3.00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size != 0) {
            if (size < 1024) {
                fileSizeString = df.format((double) size) + "B";
            } else if (size < 1048576) {
                fileSizeString = df.format((double) size / 1024) + "KB";
            } else if (size < 1073741824) {
                fileSizeString = df.format((double) size / 1048576) + "MB";
            } else {
                fileSizeString = df.format((double) size / 1073741824) + "GB";
            }
        } else {
            // Zero gets a fixed "0B" and skips the pattern. A negative size is not zero and is
            // below 1024, so it lands in the byte case, for example "-1.00B".
            fileSizeString = "0B";
        }
        return fileSizeString;
    }

    /**
     * 删除文件
     *
     * @param file
     * @return
     */
    public static boolean deleteFile(File file) {
        // File.delete removes a file or an empty folder; it returns false for a folder that still
        // has contents.
        return file.delete();
    }

    /**
     * 按照文件夹路径删除文件夹
     *
     * @param path
     * @throws IOException
     */
    public static boolean deleteDirectory(String path) throws IOException {
        File file = new File(path);
        // A missing path or a plain file deletes nothing, and the method still returns true.
        if (file.exists()) {
            if (file.isDirectory()) {
                if (file.listFiles().length == 0) {
                    file.delete();
                    return true;
                } else {
                    File files[] = file.listFiles();
                    for (int j = 0, length = file.listFiles().length; j < length; j++) {
                        if (files[j].isDirectory()) {
                            // Subfolders are emptied recursively first, because File.delete
                            // refuses a folder with contents. The delete results are not checked,
                            // so true comes back even when something remained.
                            deleteDirectory(files[j].getAbsolutePath());
                        }
                        files[j].delete();
                    }

                    file.delete();
                    return true;
                }

            }
        }
        return true;
    }

    /**
     * 按照文件夹路径清空文件夹内容
     *
     * @param path
     */
    public static boolean clearDirectory(String path) {
        boolean flag = false;
        // A null path returns false without touching the disk.
        if (null != path) {
            File file = new File(path);

            // listFiles is null when path is missing or is not a folder. The NullPointerException
            // that follows is unchecked and leaves this method; the clear wrappers catch it.
            File files[] = file.listFiles();
            for (int j = 0, length = file.listFiles().length; j < length; j++) {
                if (files[j].isDirectory()) {
                    try {
                        deleteDirectory(files[j].getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A subfolder is emptied by deleteDirectory before this delete, so the delete can
                // remove it too. The folder at path itself is kept.
                files[j].delete();
            }
            // Reports true once every entry was visited, whatever the individual delete calls
            // returned.
            flag = true;
        }
        return flag;
    }

    /**
     * 检查指定路径的文件是否存在
     *
     * @param filePath
     * @return boolean true 文件存在，false 文件不存在。
     */
    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        // Also true for a folder at that path, not only for a regular file.
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 压缩流数据
     *
     * @param inputStream
     * @param outputStream
     */
    public static void gzipCompress(InputStream inputStream,
                                    OutputStream outputStream) {
        GZIPOutputStream gos = null;
        byte[] buff = new byte[1024];
        try {
            // Wrapping the caller's stream means that closing gos below also closes outputStream.
            gos = new GZIPOutputStream(outputStream);
            int read = 0;
            while ((read = inputStream.read(buff)) != -1) {
                gos.write(buff, 0, read);
                // Flushing after each chunk pushes compressed bytes to the underlying stream as
                // they are produced.
                gos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileCacheUtils.closeQuietly(inputStream);
            // Closing the GZIP stream writes the gzip trailer. Both streams are closed here, so
            // the caller must not reuse either one. An IOException is only printed, so the method
            // returns normally even when the output is incomplete.
            FileCacheUtils.closeQuietly(gos);
        }
    }

    /**
     * 解压流数据
     *
     * @param inputStream
     * @param outputStream
     */
    public static void gzipDecompress(InputStream inputStream,
                                      OutputStream outputStream) {
        GZIPInputStream gzipInputStream = null;
        try {
            // The constructor reads the gzip header at once. Input that is not gzip throws
            // IOException here, which is printed, and nothing is written.
            gzipInputStream = new GZIPInputStream(inputStream);
            byte[] buffer = new byte[1024];
            int offset = -1;
            while ((offset = gzipInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, offset);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileCacheUtils.closeQuietly(gzipInputStream);
            // Both the caller's input and output streams are closed on every path, including after
            // an error.
            FileCacheUtils.closeQuietly(outputStream);
        }
    }

    /**
     * 写流数据到文件中
     *
     * @param inputStream
     * @param targetPath
     */
    public static void writeStreamToFile(InputStream inputStream,
                                         String targetPath) {
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[1024];
            int offset = -1;
            // FileOutputStream truncates an existing file. Parent folders are not created here,
            // unlike copyFile, so a missing folder ends in a printed FileNotFoundException.
            outputStream = new FileOutputStream(new File(targetPath));
            while ((offset = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, offset);
                outputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileCacheUtils.closeQuietly(inputStream);
            FileCacheUtils.closeQuietly(outputStream);
        }
    }

    public static void closeQuietly(Closeable... closeables) {
        // A null or empty argument list returns at once.
        if (closeables == null || closeables.length <= 0) {
            return;
        }

        for (Closeable closeable : closeables) {
            // Null entries are skipped, so callers can pass a stream that was never opened.
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (IOException e) {
                // A failure to close one stream is printed, and the loop still closes the rest.
                e.printStackTrace();
            }
        }
    }

    public static long getAvailableExternalStorageSize() {
        String status = Environment.getExternalStorageState();
        long size = 0;
        // Returns the free space in KB when external storage is mounted, -1 when it is not, and 0
        // if reading the statistics throws.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            try {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                // Both factors are long, so the product does not overflow before the division. For
                // example, 4096-byte blocks × 1000 available blocks = 4096000 bytes, which gives
                // 4000 KB.
                size = (blockSize * availableBlocks) / 1024;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            size = -1;
        }
        return size;
    }

}
