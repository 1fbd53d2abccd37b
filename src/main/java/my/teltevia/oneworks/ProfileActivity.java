/*
 * Shows the stored profile for editing and lets the user replace the profile picture. The picked
 * image is copied into the file at ConstantValues.PROFILE_PATH as soon as it is chosen, apart from
 * the save button. The save button only writes name, phone and email back into the loaded user,
 * saves it and closes the screen. The image view reads from that file path, so it shows whatever
 * was last copied there.
 */
package my.teltevia.oneworks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import my.teltevia.oneworks.config.ConstantValues;
import my.teltevia.oneworks.models.TelteviaInfo;
import my.teltevia.oneworks.services.DBHelper;
import my.teltevia.oneworks.services.dbo.T_User;

/**
 * Edits the stored profile and its picture, which is kept at ConstantValues.PROFILE_PATH.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Request code that ties the picker's reply back to onActivityResult.
     */
    private static final int PICK_PICTURE = 1;

    private EditText et_name, et_phone, et_email;
    private ImageView iv_profile;
    private T_User t_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_email = (EditText) findViewById(R.id.et_email);
        iv_profile = (ImageView) findViewById(R.id.iv_profile);

        // The loaded user is kept in t_user, so saving changes this same object rather than a new
        // one.
        t_user = new TelteviaInfo(this).getProfile();
        et_name.setText(t_user.Name);
        et_phone.setText(t_user.Phone);
        et_email.setText(t_user.Email);
        iv_profile.setImageURI(Uri.parse(ConstantValues.PROFILE_PATH));

        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PICTURE);
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only these three fields come from the form; every other field of the user keeps
                // its loaded value.
                t_user.Name = et_name.getText().toString();
                t_user.Phone = et_phone.getText().toString();
                t_user.Email = et_email.getText().toString();

                new DBHelper(ProfileActivity.this).save(t_user);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Returns quietly unless this is the picker's reply, the user picked something, and a Uri
        // came back.
        if (requestCode != PICK_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }

        File file = new File(ConstantValues.PROFILE_PATH);
        // Creates the folder of the picture file in case it does not exist yet.
        file.getParentFile().mkdirs();
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop. Each pass writes only
            // the bytes just read, so the last, shorter chunk is not padded.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            // On a read or write error the image view keeps its old picture.
            Toast.makeText(this, "Unable to read the picture.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The same address again: clear it first so that the new picture is read.
        iv_profile.setImageURI(null);
        iv_profile.setImageURI(Uri.parse(ConstantValues.PROFILE_PATH));
    }
}
