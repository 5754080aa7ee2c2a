/*
 * Lets the user take a photo of the current POS material with the device camera, preview it, and
 * save it for the current visit, then tells PosActivity whether a photo was stored. showcamera
 * starts the system capture intent, and onActivityResult puts the returned bitmap into the
 * ImageView. Save reads the bitmap back from that ImageView, removes any earlier file and row for
 * the same outlet, material and visit, writes a JPEG file and inserts a row holding the encoded
 * bytes. closeactivity returns the iscapture flag, which becomes true only after a save.
 */
package com.quatatra.jti.Horeca.Outlet;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.FileHandler;
import com.quatatra.jti.Horeca.MainActivity;
import com.quatatra.jti.Horeca.R;

public class PosCameraActivity extends MainActivity {
	
	ImageView imageView;
	boolean iscapture=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poscamera);
		
		imageView=(ImageView) findViewById(R.id.imageView);
		Button capture=(Button)findViewById(R.id.poscameracapture_button3);
		final DbHandler	db=new DbHandler(getApplicationContext());
		final FileHandler fileHandler=new FileHandler();
		
		capture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showcamera();
			}
		});
		Button savebtn=(Button)findViewById(R.id.poscamerasave_button2);
		savebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Nothing can be saved until a captured picture is showing.
				if (imageView.getDrawable()==null)
				{
					return;
				}
				
				if (db.open()) {
					Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
					String VisitId = String.valueOf(OutletActivity.VisitId);
					String POSId = String.valueOf(PosActivity.PosId);
					String  OutletId = String.valueOf(OutletActivity.OutletId);
					// The name serves as both the row id and the file name. It is built from the
					// outlet name, "-step1-", the date and the material code, so repeat photos of
					// one material at one outlet on the same day share a name.
					String name = OutletActivity.OutletName + "-step1-" + db.getDateTime("yyyyMMdd") + "-" + PosActivity.PosName;

					String query = "select POSImageId, POSImagePath from tbPOSImage where OutletId='" + OutletId + "' and POSId='" + POSId + "' and VisitId='" + VisitId+ "';";
					Cursor cursor = db.RowQuery(query);
					// An earlier image for the same outlet, material and visit has its file
					// deleted and its row removed first, so only the newest remains.
					if (cursor.getCount() != 0) {
						String oldpath=cursor.getString(1);
						Log.w("poscameraactivity","oldimagepath= "+oldpath);
						fileHandler.deleteFile(oldpath);
						db.DeleteQueryWithArg("tbPOSImage", "POSImageId=?",
								new String[]{cursor.getString(0)});
					}
					cursor.close();
					fileHandler.bitmapToExternalSorage("JTI/Camera_images/" + name + ".jpg", bitmap);
					// The image itself goes into POSImageByte as encoded bytes; the path column
					// receives this empty string.
					String newPath = "";
					byte[] byteImage = fileHandler.encodeToByte(bitmap);
					Log.w("poscameraactivity","newimagepath= "+newPath);
					ContentValues values = new ContentValues();
					values.put("POSImageId", name);
					values.put("OutletId", OutletId);
					values.put("POSId", POSId);
					values.put("POSImagePath", newPath);
					values.put("VisitId", VisitId);
					values.put("POSImageByte", byteImage);
					// Inserts through the static DbHandler.db database with ContentValues rather
					// than through DbHandler's own query helpers.
					DbHandler.db.insert("tbPOSImage",null,values);
					iscapture = true;
					closeactivity();
				}
			}
		});
		
		Button backbtn=(Button)findViewById(R.id.poscameraback_button);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving without saving returns iscapture as false, unless a save already
				// happened.
				closeactivity();
			}
		});
	}	

	void showcamera()
	{
		 // Without an output location, the camera app returns a small thumbnail bitmap in the
		 // "data" extra, which onActivityResult reads.
		 Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		 // The intent is only started when some app can handle it; otherwise the tap does nothing.
		 if (takePictureIntent.resolveActivity(getPackageManager()) != null) 
		{
			 startActivityForResult(takePictureIntent,100);
		}
	}
	
	void closeactivity()
	{
		Intent returnIntent=new Intent();
		returnIntent.putExtra("iscapture",iscapture);
		setResult(RESULT_OK,returnIntent);
		finish();
		return;
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,	Intent data) {
		// Only an OK result for request 100 updates the preview; a cancelled capture leaves the
		// previous picture, if any.
		if (requestCode==100  && resultCode == RESULT_OK)
		{
			  Bundle extras = data.getExtras();
			  Bitmap imageBitmap = (Bitmap) extras.get("data");
			  imageView.setImageBitmap(imageBitmap);
		}
	}
}
