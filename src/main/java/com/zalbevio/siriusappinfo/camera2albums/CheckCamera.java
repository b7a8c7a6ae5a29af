package com.zalbevio.siriusappinfo.camera2albums;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Second gate that holds the user here until camera permission is granted, then hands over to
 * the album list.
 */
public class CheckCamera extends AppCompatActivity {

    private int CAMERA_PERMISSION_CODE = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //first check if permission is already granted, if granted here
        //we will go on to the album list
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED){
            startActivity(new Intent(this,ListActivity.class));
            finish();
        }else{
            //if not granted we will request the permission here
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},CAMERA_PERMISSION_CODE);
        }
    }

    @Override
    public  void onRequestPermissionsResult(int requestCode,@NonNull String[] permission,@NonNull int[] grantResults){
        //first check if the request code is the camera code we requested
        if (requestCode == CAMERA_PERMISSION_CODE){
            // On denial nothing happens and this screen stays open.
            if( grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //user pressed allow and we can go on to the album list
                startActivity(new Intent(this,ListActivity.class));
                finish();
            }
        }
    }
}
