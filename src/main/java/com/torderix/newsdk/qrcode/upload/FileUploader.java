/*
 * Uploads a file as a multipart request to the URL held in UploadConfig. uploadFile first checks
 * that the network is available and that the file exists. It then reads the whole file into memory
 * with readFileBytes and builds the request. The request carries parameters made from the app key,
 * the upload path and a token derived from the file, plus the file name and bytes. The request is
 * then added to the RequestManager queue. Each early failure goes to the optional error listener
 * and stops before any request is made.
 */
package com.torderix.newsdk.qrcode.upload;

import android.content.Context;

import com.torderix.newsdk.qrcode.QrCodeSdkProxy;
import com.torderix.newsdk.qrcode.auth2.BaseResponse;
import com.torderix.newsdk.qrcode.net.BaseRequest;
import com.torderix.newsdk.qrcode.net.ApiParams;
import com.torderix.newsdk.qrcode.net.ApiPaths;
import com.torderix.newsdk.qrcode.net.NetworkUtils;
import com.torderix.newsdk.qrcode.storage.ResultCode;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.FileUtils;
import com.torderix.newsdk.qrcode.net.NoNetworkError;
import com.torderix.newsdk.qrcode.net.Response;
import com.torderix.newsdk.qrcode.net.MultipartRequest;
import com.torderix.newsdk.qrcode.net.RequestManager;
import com.torderix.newsdk.qrcode.net.ServerException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileUploader extends BaseRequest {

    private static Context getContext() {
        return QrCodeSdkProxy.getInstance().getContext();
    }

    /**
     * 以 multipart 方式把文件上传到 {@link UploadConfig#uploadUrl}
     */
    public static void uploadFile(File file, Response.ResponseListener<BaseResponse> success,
                                  Response.ErrorListener error) {
        // The network is checked first, so an offline device gets NoNetworkError even when the
        // file is missing. With a null error listener, failures are not reported at all.
        if (!NetworkUtils.isAvailable(getContext())) {
            if (error != null) {
                error.onErrorResponse(new NoNetworkError());
            }
            return;
        }
        // A null or nonexistent file yields PARAMETER_ERROR before any reading starts.
        if (CheckUtil.isNull(file) || !file.exists()) { // 判断文件是否为空
            if (error != null) {
                error.onErrorResponse(new ServerException(ResultCode.PARAMETER_ERROR.getCode(),"文件为空"));
            }
            return;
        }
        String url = UploadConfig.uploadUrl;
        String token = FileUtils.getFileToken(file);
        // 请求参数
        Map<String, String> params = buildParams(ApiParams.getAppKey(), ApiPaths.getUploadPath(),
                token);
        Map<String, String> filename = new HashMap<String, String>();
        filename.put("filename", file.getName());      // 文件名
        // 文件参数
        Map<String, MultipartRequest.FilePart> filesData = new HashMap<String, MultipartRequest.FilePart>();
        // The whole file is held in memory before the request is built, so a large file costs its
        // full size in heap.
        byte[] fileBytes = readFileBytes(file);
        // readFileBytes returns null when opening or reading fails. An empty file yields an empty
        // array and is still uploaded.
        if (fileBytes == null) {
            if (error != null) {
                error.onErrorResponse(new ServerException(ResultCode.PARAMETER_ERROR.getCode(),"文件读取失败"));
            }
            return;
        }
        // The part is sent as application/zip whatever the file's real type, under the form field
        // named file.
        MultipartRequest.FilePart filePart = new MultipartRequest.FilePart(file.getName(), fileBytes, "application/zip");
        filesData.put("file", filePart);               // 文件
        // 构建请求
        MultipartRequest loginRequest = new MultipartRequest(url, BaseResponse.class, params,
                filename, filesData, success, error);
        // 开始请求
        RequestManager.getInstance().with(getContext().getApplicationContext()).add(loginRequest);
    }

    /**
     * Copies the file into a byte array in 1024-byte chunks. I/O errors are printed and turned
     * into a null result instead of being thrown.
     */
    public static byte[] readFileBytes(File file) {
        byte[] buffer = null;
        try (FileInputStream fis = new FileInputStream(file);
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            byte[] b = new byte[1024];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = fis.read(b)) > 0) {
                bos.write(b, 0, n);
            }
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }
}
