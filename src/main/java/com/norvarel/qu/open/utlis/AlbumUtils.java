/*
 * Opens a system chooser for picking an image, after checking write-external-storage permission
 * and requesting it when missing. The results come back to the activity under the request codes
 * the caller supplies.
 */
package com.norvarel.qu.open.utlis;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.norvarel.qu.open.web.support.PermissionHelper;

public class AlbumUtils {

    /**
     * albumRequestCode is passed to doOpenAlbum as its request code; permissionRequestCode is used
     * only for the permission request.
     */
    public static void openGallery(Activity activity,int albumRequestCode,int permissionRequestCode){
        // When the permission is missing, only the request is made; opening the album then depends
        // on the activity's permission-result handling.
        if (PermissionHelper.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            doOpenAlbum(activity,albumRequestCode);
        } else {
            PermissionHelper.requestPermissions(activity, permissionRequestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    public static void doOpenAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            // Any exception from starting the chooser is printed and swallowed, so the caller then
            // gets no result.
            activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
