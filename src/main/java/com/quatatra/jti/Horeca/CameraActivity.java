/*
 * Lets the driver take a photo with the system camera app, preview it, and save it: the image goes
 * as a JPEG file to external storage and, together with its bytes, comment, outlet and driver, as
 * a row in tbImage. The result intent carries an iscapture flag so the caller can tell a saved
 * photo from leaving with back.
 */
package com.quatatra.jti.Horeca;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quatatra.jti.Horeca.Handler.ApiHandler;
import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.FileHandler;
import com.quatatra.jti.Horeca.Outlet.OutletActivity;

public class CameraActivity extends MainActivity {
    /**
     * Request code that onActivityResult checks to know the result came from the capture intent.
     */
    static final int CAPTURE_STATIC_IMAGE = 222;
    /**
     * Becomes true only right before the activity finishes after a save, so the back button
     * reports false.
     */
    boolean iscapture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        imageView = (ImageView) findViewById(R.id.imageView);
        Button capture_button = (Button) findViewById(R.id.cameracapture_button3);
        capture_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera starts only when some app can handle the intent; otherwise the click
                // does nothing.
                if (intent.resolveActivity(getPackageManager()) != null)
                    startActivityForResult(intent, CAPTURE_STATIC_IMAGE);
            }
        });
        Button send_button = (Button) findViewById(R.id.camerasend_button2);
        send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a captured image there is nothing to save.
                if (imageView.getDrawable() == null)
                    return;
                DbHandler db = new DbHandler(getApplicationContext());
                ApiHandler api = new ApiHandler(getApplicationContext());
                FileHandler fh = new FileHandler();
                if (db.open()) {
                    final Handler viewHandler = new Handler();
                    BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();

                    int driverId = LoginActivity.Driver.DriverId;
                    // The id joins the driver id and the current time, e.g. driver 12 gives D12_
                    // followed by yyyyMMdd_HHmmss, and it also names the JPEG file.
                    String imageId = "D" + driverId + "_" + db.getDateTime("yyyyMMdd_HHmmss");
                    // The returned path is stored in the ImagePath column.
                    String path = fh.bitmapToExternalSorage("JTI/Camera_images/" + imageId + ".jpg", bitmap);
                    String comment = String.valueOf(((EditText) findViewById(R.id.cameracomment_editText)).getText());
                    String outlet;
                    try {
                        outlet = String.valueOf(OutletActivity.OutletId);
                    } catch (Exception ex) {
                        outlet = "";
                    }
                    fh.encodeTobase64(bitmap);

                    // The bitmap's bytes go into the ImageByte column next to the file copy.
                    byte[] encodedByte = fh.encodeToByte(bitmap);
                    final String date = db.getDateTime("yyyy-MM-dd");
                    String time = db.getDateTime("HH:mm:ss");
                    String Driver = String.valueOf(driverId);
                    // ImageDate joins the two parts as yyyy-MM-dd HH:mm:ss.
                    String datetime = date + " " + time;
                    String[] values = {imageId, comment, outlet, path, Driver, datetime};
                    String[] columns = {"ImageId", "ImageComment", "ImageOutlet", "ImagePath", "ImageDriver", "ImageDate"};
                    // columns and values pair by index, so reordering one array means reordering
                    // the other.
                    ContentValues cv = new ContentValues();
                    cv.put(columns[0], values[0]);
                    cv.put(columns[1], values[1]);
                    cv.put(columns[2], values[2]);
                    cv.put(columns[3], values[3]);
                    cv.put(columns[4], values[4]);
                    cv.put(columns[5], values[5]);
                    cv.put("ImageByte", encodedByte);
                    db.db.insert("tbImage", null, cv);
                    iscapture = true;
                    Intent intent = new Intent();
                    intent.putExtra("iscapture", iscapture);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        Button back_button = (Button) findViewById(R.id.cameraback_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("iscapture", iscapture);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    ImageView imageView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no output file set, ACTION_IMAGE_CAPTURE returns a small bitmap in the data extra;
        // a cancel leaves the preview unchanged.
        if (requestCode == CAPTURE_STATIC_IMAGE && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            imageView.setImageBitmap(imageBitmap);
        }
    }
}
