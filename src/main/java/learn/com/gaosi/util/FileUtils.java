/*
 * Reads and writes UTF-8 text and builds paths for the app's stored files. Page js bundles are
 * cached under files/jsbundle. Saved files go to the app's external files directory, or to the
 * internal files directory when there is none. copyToFile2 reads the HTML template stream through
 * readTextFile, fills its three placeholders and writes the page through writeToFile. Every read
 * goes through readBytes, which loads the whole stream into memory before any truncation.
 */
package learn.com.gaosi.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Every conversion between bytes and text uses this charset, so text written here reads back
     * unchanged.
     */
    private static final String CHARSET = "UTF-8";
    /** 页面js文件的缓存目录（在应用的files目录下） */
    private static final String JS_BUNDLE_DIR = "jsbundle";

    /** staticHtml.html模板中的占位符 */
    public static final String HTML_URL = "{{pageUrl}}";
    public static final String HTML_USER_INFO = "{{userInfo}}";
    public static final String HTML_NAME = "{{pageName}}";

    /**
     * 读完整个流（UTF-8），读完后关闭流
     */
    public static String readTextFile(InputStream is) throws IOException {
        // The stream is closed even when reading throws, so the caller must not use it afterwards.
        try {
            return new String(readBytes(is), CHARSET);
        } finally {
            is.close();
        }
    }

    /**
     * 读取文本文件。max大于0时最多读max个字节，被截断且ellipsis不为null时在末尾加上ellipsis；
     * max为0时读整个文件
     */
    public static String readTextFile(File file, int max, String ellipsis) throws IOException {
        InputStream is = new FileInputStream(file);
        try {
            // The whole file is read before the limit applies, so max bounds the text returned,
            // not the bytes read.
            byte[] data = readBytes(is);
            if (max > 0 && data.length > max) {
                // max counts bytes, so a cut inside a multi-byte character decodes its partial
                // bytes as a replacement character. For example, max 4 over three-byte characters
                // gives one character followed by one replacement character.
                String text = new String(data, 0, max, CHARSET);
                return ellipsis != null ? text + ellipsis : text;
            }
            return new String(data, CHARSET);
        } finally {
            is.close();
        }
    }

    /**
     * 把文本（UTF-8）写入文件，覆盖原内容，需要时创建上级目录
     */
    public static void writeToFile(String data, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if it fails, the FileOutputStream below throws
            // FileNotFoundException.
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file, which is how the old content gets replaced.
        OutputStream os = new FileOutputStream(file);
        try {
            os.write(data.getBytes(CHARSET));
        } finally {
            os.close();
        }
    }

    /**
     * 页面js文件name在本地缓存中的路径
     */
    public static String getJsBundleSaveFilePath(Context context, String name) {
        // The directory is made on demand; the file itself is not created here.
        File dir = new File(context.getFilesDir(), JS_BUNDLE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * url最后一段的文件名（去掉?和#之后的部分）；withoutSuffix为true时去掉第一个"."起的后缀，
     * 如 http://host/a/order.web.js -> order
     */
    public static String getNameFromUrl(String url, boolean withoutSuffix) {
        String name = url;
        // The query is cut first and then the fragment, so a/b.js?x=1#y gives b.js.
        int end = name.indexOf('?');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        end = name.indexOf('#');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        // lastIndexOf returns -1 when there is no slash, so adding 1 keeps the whole string.
        name = name.substring(name.lastIndexOf('/') + 1);
        if (withoutSuffix) {
            int dot = name.indexOf('.');
            if (dot >= 0) {
                name = name.substring(0, dot);
            }
        }
        return name;
    }

    /**
     * 保存文件（如拍照图片）的目录：外部存储上应用自己的目录，没有外部存储时用files目录
     */
    public static String getSaveFileDir(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to internal files.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 读取html模板，填入页面js地址、用户信息（JSON）和页面名后写入file
     */
    public static void copyToFile2(InputStream is, File file, String url, String userInfo, String name) throws IOException {
        String html = readTextFile(is);
        // replace substitutes every occurrence of each placeholder. url and name must not be null,
        // because replace throws on a null replacement; a null userInfo becomes the text null
        // instead.
        html = html.replace(HTML_URL, url)
                .replace(HTML_USER_INFO, String.valueOf(userInfo))
                .replace(HTML_NAME, name);
        writeToFile(html, file);
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, and leaves the stream open for the caller
     * to close.
     */
    private static byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
