package com.zalbevio.siriusappinfo.camera2albums;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Entry gate that holds the user here until storage write permission is granted, then hands over
 * to CheckCamera.
 */
public class CheckStorage extends AppCompatActivity {

    /**
     * Must match the code passed to both requestPermissions calls, because
     * onRequestPermissionsResult ignores any other code.
     */
    private int STORAGE_PERMISSION_CODE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started first so that crash reporting covers the rest of start-up.
        Fabric.with(this, new Crashlytics());
        //first check if permission is already granted, if granted here
        //we will go on to the camera check
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED){
            startActivity(new Intent(this,CheckCamera.class));
            // Finishing removes this screen from the back stack, so Back from the camera check
            // does not return here.
            finish();
        }else{
            //if not granted we will request the permission here
            requestStoragePermission();
        }
    }

    private void requestStoragePermission(){
        //check whether to show an explanation or request the permission directly
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            //show an alert to the user explaining why we need this permission
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Need Allowance");
            alert.setMessage("This Allowance is for Storage.");
            alert.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //just request permission
                    ActivityCompat.requestPermissions(CheckStorage.this,
                            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},STORAGE_PERMISSION_CODE);
                }
            });
            // Cancelling only closes the dialog. No request is made and the screen stays open.
            alert.setNegativeButton("Cancelled",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            //showing the dialog
            AlertDialog dialog = alert.create();
            dialog.show();
        }else{
            //no explanation needed, so we just
            //call the method to request the permission
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},STORAGE_PERMISSION_CODE);
        }
    }

    @Override
    public  void onRequestPermissionsResult(int requestCode,@NonNull String[] permission,@NonNull int[] grantResults){
        //first check if the request code is the storage code we requested
        if (requestCode == STORAGE_PERMISSION_CODE){
            // grantResults can be empty when the request is interrupted. Only one permission is
            // asked for, so index 0 is storage. On denial nothing happens and this screen stays
            // open with no new prompt.
            if( grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //user pressed allow and we can go on to the camera check
                startActivity(new Intent(this,CheckCamera.class));
                finish();
            }
        }
    }
}
