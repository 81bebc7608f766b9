package com.obvevio.tapnsell.seller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.obvevio.tapnsell.HomeActivity;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.utils.Globals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

// The sell flow's picture step: each picture (camera or gallery) goes to the next free slot CameraImage/1..4.jpeg, or
// replaces the one the preview edits (pref "image_path"); the video goes to CameraVideo/TapnSellVideo.mp4. Next: the item details.
public class AddNewPictureActivity extends Activity {

	private static final int CAMERA = 1, GALLERY = 2, VIDEO = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_picture);
		// FinalSellActivity's camera/gallery choice comes as strAction.
		if (savedInstanceState == null && "camera".equals(getIntent().getStringExtra("strAction"))) {
			onClick(findViewById(R.id.btnCamera));
		} else if (savedInstanceState == null && "gallery".equals(getIntent().getStringExtra("strAction"))) {
			onClick(findViewById(R.id.btnGallery));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCamera:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture())), CAMERA);
			break;
		case R.id.btnGallery:
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY);
			break;
		case R.id.btnVideo:
			File video = new File(Globals.FILEPATH + "/CameraVideo/TapnSellVideo.mp4");
			video.getParentFile().mkdirs();
			startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(video)), VIDEO);
			break;
		case R.id.btnNext:
			startActivity(new Intent(this, ItemSellDetails.class));
			finish();
			break;
		}
	}

	/** The picture the preview edits, else the first free slot (the fourth once all are taken). */
	private File picture() {
		String path = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE).getString("image_path", "");
		int n = 1;
		while (n < 4 && new File(Globals.FILEPATH + "/CameraImage/" + n + ".jpeg").exists()) {
			n++;
		}
		File file = new File(path.isEmpty() ? Globals.FILEPATH + "/CameraImage/" + n + ".jpeg" : path);
		file.getParentFile().mkdirs();
		return file;
	}

	// The camera wrote its picture or video to the file it was given; the gallery's picture is copied to its slot.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != GALLERY || resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(picture());
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			Toast.makeText(this, "Can't read the picture!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		if ("Home".equals(getIntent().getStringExtra("sell_back"))) {
			startActivity(new Intent(this, HomeActivity.class));
		}
		finish();
	}
}
