package com.pelrofen.ccrengine.key;

/** Texts of the scan screens' camera dialogs. */
public class CameraMessages {

    public static String cameraErrorMessage() {
        return "无法打开相机，请检查相机是否被占用或是否已授予相机权限";
    }
}
