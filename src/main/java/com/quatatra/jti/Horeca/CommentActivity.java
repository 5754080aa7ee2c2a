/*
 * Screen where the logged-in driver writes free-text comments, each saved as a row in tbComment,
 * with buttons that open NewOutletActivity and CameraActivity and a close button that returns
 * RESULT_OK. The back key is ignored, so close is the way out.
 */
package com.quatatra.jti.Horeca;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quatatra.jti.Horeca.Handler.DbHandler;

public class CommentActivity extends MainActivity {

    @Override
    public void onBackPressed() {
    }

    EditText comment_edittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        comment_edittext = (EditText) findViewById(R.id.comment_edittext);
        // One handler serves every click and is opened again on each save; it is final so the
        // listener below can use it.
        final DbHandler db = new DbHandler(getApplicationContext());
        Button addcomment_button = (Button) findViewById(R.id.addcomment_button);
        addcomment_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = comment_edittext.getText().toString();
                // An empty field shows a message and writes nothing.
                if (text.length() <= 0) {
                    Toast.makeText(CommentActivity.this, "You can't send empty comment", Toast.LENGTH_LONG).show();
                    return;
                }
                if (db.open()) {
                    ContentValues cv = new ContentValues();
                    // The id is D, the driver id, D and the time to the second, e.g. driver 12
                    // gives D12D followed by yyyyMMddHHmmss; CommentDate uses the no-argument time
                    // format.
                    cv.put("CommentId", "D" + LoginActivity.Driver.DriverId + "D" + db.getDateTime("yyyyMMddHHmmss"));
                    cv.put("CommentDriver", LoginActivity.Driver.DriverId);
                    cv.put("CommentDate", db.getDateTime());
                    cv.put("CommentDescription", text);
                    db.InsertQuery("tbComment", cv);
                    // Clearing the field after the insert keeps another tap from saving the same
                    // text again.
                    comment_edittext.setText("");
                    Log.w("CommentActivity:date", db.getDateTime());
                }
            }
        });
        Button newoutlet_button = (Button) findViewById(R.id.newoutlet_button);
        newoutlet_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(),
                        NewOutletActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        Button camera_button = (Button) findViewById(R.id.camera_button);
        camera_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(),
                        CameraActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        Button close_button = (Button) findViewById(R.id.close_button);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }
}
