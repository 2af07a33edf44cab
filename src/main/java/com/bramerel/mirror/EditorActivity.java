package com.bramerel.mirror;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.FileNotFoundException;

/**
 * Asks the camera (extra camera=true) or the gallery for a photo and shows it mirrored: the left half
 * as it is, and its reflection in place of the right half. A cancel or an unreadable photo finishes it.
 */
public class EditorActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_activity);
		Intent request = getIntent().getBooleanExtra("camera", false)
				? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				: new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(request, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap photo = null;
		if (resultCode == RESULT_OK && data != null) {
			try {
				photo = data.getData() != null
						? BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()))
						: (Bitmap) data.getParcelableExtra("data");
			} catch (FileNotFoundException e) {
				// unreadable: finished below
			}
		}
		if (photo == null) {
			finish();
			return;
		}
		((ImageView) findViewById(R.id.photoI)).setImageBitmap(mirror(photo));
	}

	static Bitmap mirror(Bitmap photo) {
		int w = photo.getWidth(), h = photo.getHeight();
		int[] pixels = new int[w * h];
		photo.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = w / 2; x < w; x++) {
				pixels[y * w + x] = pixels[y * w + w - 1 - x];
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}
}
