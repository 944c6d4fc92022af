/*
 * Gate screen that asks for camera, storage, contacts and phone-state permissions and, once all
 * are held, opens CaptureActivity and finishes itself. requiresPermission runs from onCreate and
 * again after the system settings screen returns. It also runs through EasyPermissions'
 * @AfterPermissionGranted hook when request 1000 is fully granted. A denial asks again unless some
 * permission is permanently denied, in which case the app settings dialog is shown.
 */
package com.google.zxing.client.android;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import tool.scanner.R;

public class H5View extends Activity implements EasyPermissions.PermissionCallbacks {


    /**
     * EasyPermissions calls this method again once every permission for request code 1000 is
     * granted, so onPermissionsGranted does not need to do anything itself.
     */
    @AfterPermissionGranted(1000)
    private void requiresPermission() {

        String perms[] = new String[]{CAMERA,WRITE_EXTERNAL_STORAGE,READ_CONTACTS,READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(this, perms)) {
              openCapture();
        } else {
            EasyPermissions.requestPermissions(this, "This application cannot run properly without the permissions.", 1000, perms);
        }
    }

    public void openCapture() {
        Intent intent = new Intent();
        intent.setClass(this,CaptureActivity.class);
        startActivity(intent);
        // Finishing removes this screen so it is not left beneath CaptureActivity.
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the user returns from app settings, the permissions are checked again; if any are
        // still missing, the prompt reappears.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {


            requiresPermission();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.h5view);

        requiresPermission();
    }

    @Override
    public void onBackPressed() {
        // back key is ignored on this screen
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied and the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanently denied permission gets no system prompt any more, so the user is sent to
        // settings. Otherwise the request is made again at once, which repeats until every
        // permission is granted.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else {
            requiresPermission();
        }
    }


}
