/*
 * Builds file paths under an "anke" folder on external storage, one subfolder each for face,
 * record, attPic and apk. The url-based getters keep only the text after the last "/" and create
 * the file if it is missing. For example, "a/b/c.jpg" becomes FILE_PATH_BASE/face/c.jpg.
 */
package com.oblenix.faceclass.util.other

import android.os.Environment
import com.blankj.utilcode.util.FileUtils
import java.io.File

object Constants {
    // 阿里云的密钥和AppSecret
    const val ALIYUN_EMAS_KEY = "YOUR_ALIYUN_EMAS_APP_KEY"
    const val ALIYUN_EMAS_SECRET = "YOUR_ALIYUN_EMAS_APP_SECRET"
    const val ALIYUN_EMAS_LOG_CHANNEL = "face_class"
    const val ALIYUN_EMAS_LOG_RSA_SECRET = "YOUR_ALIYUN_EMAS_LOG_RSA_PUBLIC_KEY"

    private val FILE_PATH_BASE = Environment.getExternalStorageDirectory().absolutePath + File.separator + "anke"

    fun getFacePath(url: String): String {
        return checkFilePath(url, "face")
    }

    fun getFaceDirPath(): String {
        return FILE_PATH_BASE + File.separator + "face"
    }


    fun getRecordPath(url: String): String {
        return checkFilePath(url, "record")
    }

    fun getRecordDirPath(): String {
        // Unlike the other directory getters, this path ends with a separator.
        return FILE_PATH_BASE + File.separator + "record" + File.separator
    }

    fun createAttPicPath(fileName: String): String {
        val path = FILE_PATH_BASE + File.separator + "attPic" + File.separator + fileName;
        FileUtils.createOrExistsFile(path);
        return path
    }

    fun getAttPicDirPath(): String {
        return FILE_PATH_BASE + File.separator + "attPic"
    }

    fun getApkPath(url: String): String {
        return checkFilePath(url, "apk")
    }

    fun getApkDirPath(): String {
        return FILE_PATH_BASE + File.separator + "apk"
    }


    /**
     * Shared by the url getters: the name comes from getDownFacePath, and createOrExistsFile
     * leaves an empty file at the path when none exists.
     */
    private fun checkFilePath(url: String, path: String): String {
        val fileName = getDownFacePath(url)

        val newPath = FILE_PATH_BASE + File.separator + path + File.separator + fileName;
        FileUtils.createOrExistsFile(newPath);
        return newPath
    }

    fun getDownFacePath(url: String): String {
        // A url with no "/" comes back whole as the file name.
        val array = url.split("/")
        val fileName = array.get(array.size - 1)
        return fileName
    }


}
