package com.obvevio.tapnsell.seller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

// The sell flow's picture step: the camera's or the gallery's picture becomes CameraImage/1.jpeg, then the item details.
public class AddNewPictureActivity extends Activity {

	private static final int CAMERA = 1, GALLERY = 2;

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
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
			break;
		case R.id.btnGallery:
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		File file = new File(Globals.FILEPATH + "/CameraImage/1.jpeg");
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			if (requestCode == CAMERA) {
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
			} else {
				InputStream in = getContentResolver().openInputStream(data.getData());
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				in.close();
			}
			out.close();
		} catch (Exception e) {
			Toast.makeText(this, "Can't read the picture!", Toast.LENGTH_LONG).show();
			return;
		}
		startActivity(new Intent(this, ItemSellDetails.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		if ("Home".equals(getIntent().getStringExtra("sell_back"))) {
			startActivity(new Intent(this, HomeActivity.class));
		}
		finish();
	}
}
