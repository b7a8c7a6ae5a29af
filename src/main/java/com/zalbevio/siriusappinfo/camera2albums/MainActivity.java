/*
 * Opens the system camera to save one photo into DCIM/Camera/<category> on external storage, has
 * the media scanner index it, then returns to ListActivity. onCreate advances the "count" extra
 * and picks a capture path by API level: from Lollipop it checks the CAMERA permission and passes
 * a FileProvider URI, and below that it passes a plain file URI. photoFile is set before the
 * camera starts and is read again in onActivityResult. Whatever the result, onActivityResult
 * starts ListActivity with the new count and finishes.
 */
package com.zalbevio.siriusappinfo.camera2albums;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    /**
     * Matched in onActivityResult to pick out the camera's result.
     */
    static final int CAPTURE_IMAGE_REQUEST = 1;
    String timeStamp;
    /**
     * Must point to the target file before the camera starts, since onActivityResult scans it on
     * success.
     */
    File photoFile = null;
    ImageView imageView;
    Button button;
    /**
     * Relative to the external storage root; built from the category extra.
     */
    String IMAGE_DIRECTORY;
    int x;

    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i =getIntent();
        final String category = i.getStringExtra("category");
        x = i.getIntExtra("count",0);
        // The count cycles 0 to 1, 2, 3, then 3 becomes 4 and resets to 0, so ListActivity
        // receives 1, 2, 3, 0, 1 and so on and gets 3 on every fourth return; cancelled captures
        // advance it too.
        x += 1;
        if(x>3){
            x=0;
        }
        // A missing extra gives "/DCIM/Camera/null", because Java string concatenation turns null
        // into "null".
        IMAGE_DIRECTORY = "/DCIM/Camera/"+category;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            captureImage();
        }else{
            captureImageBelowLollipop();
        }
    }

    // Below Lollipop: pass a plain file Uri to the camera
    private void captureImageBelowLollipop() {
        try{
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoFile = createImageFileBelowLollipop();
            // null means the folder could not be made, and the camera is then not started.
            if(photoFile!=null){
                Log.e("photoFilePath",photoFile.getAbsolutePath());
                intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photoFile));
                startActivityForResult(intent,CAPTURE_IMAGE_REQUEST);
            }
        }catch (Exception e){
            // Also catches ActivityNotFoundException from startActivityForResult when no camera
            // app is present.
            displayMessage(getBaseContext(),"Camera is not available."+e.toString());
        }


    }

    // Lollipop and up: check permissions and pass a FileProvider Uri to the camera
    private void captureImage(){
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
            // Only CAMERA is checked, but both permissions are requested;
            // onRequestPermissionsResult needs both granted before it retries.
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
        }else{
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no installed app handles ACTION_IMAGE_CAPTURE.
            if(takePictureIntent.resolveActivity(getPackageManager())!= null){
                try{
                    photoFile = createImageFile();
                    if(photoFile != null){
                        Log.e("PhotoFilePath",photoFile.getAbsolutePath());

                        // The authority must match the FileProvider declared for the app, and
                        // getUriForFile throws IllegalArgumentException for a file outside its
                        // configured paths, which the catch below reports.
                        Uri photoFileUri = FileProvider.getUriForFile(MainActivity.this,"com.zalbevio.siriusappinfo.camera2albums.fileprovider",photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,photoFileUri);
                        Log.e("photofile",photoFileUri.toString());
                        startActivityForResult(takePictureIntent,CAPTURE_IMAGE_REQUEST);

                    }
                }catch (Exception e){
                    displayMessage(getBaseContext(),e.getMessage().toString());
                }

            }else{
                displayMessage(getBaseContext(),"Nullll");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // The scan runs only when the camera reports RESULT_OK.
        if(requestCode == CAPTURE_IMAGE_REQUEST && resultCode == RESULT_OK){
            BitmapFactory.decodeFile(photoFile.getAbsolutePath());

            // add Camera Photo to Gallery
            Uri fileUri = Uri.fromFile(photoFile);

            // The scan broadcast asks the media scanner to index the new file so galleries can
            // show it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(fileUri);
            this.sendBroadcast(mediaScanIntent);
        }else{
            displayMessage(getBaseContext(),"Request cancelled or something went wrong.");
        }
        Log.e("count2",""+x);
        // Runs on both branches, so a cancelled capture also returns to the list with the advanced
        // count.
        Intent gotoAlbumList= new Intent(this,ListActivity.class);
        gotoAlbumList.putExtra("count",x);
        startActivity(gotoAlbumList);
        finish();

    }


    private File createImageFileBelowLollipop() {
        File mediaFile;
        File mediaStorageDir;

        // The pattern gives date and time to the second, so two captures in the same second into
        // the same album get the same file name.
        this.timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Log.e("timestamp",this.timeStamp);
        // This local copy fixes the name; the field is formatted again below, but that new value
        // is not used for the file.
        String timeStamp = this.timeStamp;

        mediaStorageDir = new File(Environment.getExternalStorageDirectory()+IMAGE_DIRECTORY);

        if(!mediaStorageDir.exists()){
            if(!mediaStorageDir.mkdirs()){
                displayMessage(getBaseContext(),"Unable to create directory.");
                // Returning null makes captureImageBelowLollipop skip launching the camera.
                return null;
            }


        }

        //jpeg file
        this.timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        mediaFile = new File(mediaStorageDir.toString()+"/"+timeStamp+".jpg");
        Log.e("mediaFile",mediaFile.toString());
        return mediaFile;
    }


    //end create file

    private File createImageFile() throws IOException{
        File storageDir;
        File image;
        // Same to-the-second naming as the pre-Lollipop path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Log.e("timestamp",timeStamp);
        //Get Reference to the correct Album
        storageDir = new File(Environment.getExternalStorageDirectory()+IMAGE_DIRECTORY);
        if(!storageDir.exists()){
            if(!storageDir.mkdirs()){
                displayMessage(getBaseContext(),"Unable to create directory.");
                // null tells captureImage not to start the camera.
                return null;
            }
        }

        Log.e("storageDir",storageDir.toString());
        //Create image file
        image = new File(storageDir.toString()+"/"+timeStamp+".jpg");
        Log.e("image",image.toString());
        return image;
    }

    private void displayMessage(Context context, String message){
        Toast.makeText(context,message,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(requestCode == 0){
            // The indexes follow the request order at the CAMERA check, CAMERA then
            // WRITE_EXTERNAL_STORAGE; captureImage is retried only if both were granted.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                captureImage();
            }
        }

    }

}
