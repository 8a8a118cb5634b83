/*
 * Avatar picker panel. One button asks for the camera permission if needed and starts the camera
 * with a file URI, and the other starts the image picker. onActivityResult then decodes the image
 * through decodeSquare, writes it with savePhoto and broadcasts. Both sources need the picture
 * folder: initData fills mPictureDir and mCameraFile, and checkPictureDir stops both with a toast
 * when they are still null.
 */
package com.mimelor.listenxiaoyustory.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.common.commontool.util.SpTools;
import com.mimelor.listenxiaoyustory.BaseActivity;
import com.mimelor.listenxiaoyustory.R;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 头像编辑界面: takes a photo or picks one from the album, crops it to a centred square of
 * PHOTO_SIZE pixels, saves it as <userId>.jpg in the picture folder and sends the "updatePhoto"
 * broadcast, on which the mine and register pages upload it.
 */
public class PhotoEditActivity extends BaseActivity implements View.OnClickListener, Constants {
    private static final String TAG = "PhotoEditActivity";
    /**
     * These request codes tell onActivityResult and onRequestPermissionsResult which request is
     * answering.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    private static final int REQUEST_CAMERA_PERMISSION = 3;
    /** Side of the saved avatar, in pixels. */
    private static final int PHOTO_SIZE = 300;
    /**
     * The name is fixed, so each capture overwrites the one before. onActivityResult deletes the
     * file after handling a successful capture.
     */
    private static final String CAMERA_TEMP_NAME = "camera_temp.jpg";

    private String mPictureDir = null;  //图片文件夹
    private File mCameraFile = null;    //拍照的临时文件

    @Override
    protected final int setLayoutId() {
        return R.layout.activity_photo_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTag = TAG;
    }

    @Override
    protected final void initData() {
        String sdPath = CommonUtil.getSDPath();
        // Both fields stay null when there is no SD path or the folder cannot be created. In that
        // case every photo action ends in the not_sd toast.
        if (sdPath != null && CommonUtil.createSDCardDir(sdPath + PICTURE_SON_PATH)) {
            mPictureDir = sdPath + PICTURE_SON_PATH;
            mCameraFile = new File(mPictureDir, CAMERA_TEMP_NAME);
        }
    }

    @Override
    protected final void setListener() {
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_pick_photo).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.layout_photo_edit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_take_photo:
                if (checkPictureDir()) {
                    // The camera needs its own runtime permission from API 23 when the app declares it.
                    if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The answer arrives in onRequestPermissionsResult, which opens the camera
                        // if the permission is granted.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA_PERMISSION);
                    } else {
                        openCamera();
                    }
                }
                break;

            case R.id.btn_pick_photo:
                if (checkPictureDir()) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, REQUEST_ALBUM);
                }
                break;

            case R.id.btn_cancel:
            case R.id.layout_photo_edit:    // 点击空白处
                finish();
                break;

            default:
                break;
        }
    }

    private boolean checkPictureDir() {
        if (mPictureDir == null) {
            mToast.ShowToast(R.string.not_sd);
            return false;
        }
        return true;
    }

    /**
     * The camera writes the full photo to the temporary file; from API 24 it gets the file
     * through the app's FileProvider.
     */
    private void openCamera() {
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            // The authority must equal the one the app declares for its FileProvider; otherwise
            // getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", mCameraFile);
        } else {
            uri = Uri.fromFile(mCameraFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without these grants the camera app could not write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // grantResults can be empty when the request is interrupted, and that counts as a
            // refusal here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                mToast.ShowToast(R.string.permission_message_permission_failed);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled: the panel stays, so the user can try again or close it.
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri source = null;
        if (requestCode == REQUEST_CAMERA) {
            // The camera returned its photo through EXTRA_OUTPUT rather than in data, so the
            // temporary file is the source.
            source = Uri.fromFile(mCameraFile);
        } else if (requestCode == REQUEST_ALBUM && data != null) {
            source = data.getData();
        }
        // A picker result without data, or an unknown request code, ends here with no toast.
        if (source == null) {
            return;
        }
        Bitmap photo = decodeSquare(source);
        // The broadcast goes out only after the file has been written. Any failure keeps the panel
        // open and shows the photo_failed toast.
        if (photo != null && savePhoto(photo)) {
            sendBroadcast(new Intent(UPDATE_PHOTO));
            finish();
        } else {
            mToast.ShowToast(R.string.photo_failed);
        }
        // Only the camera's temporary file is deleted, because a picked image belongs to the
        // gallery.
        if (requestCode == REQUEST_CAMERA) {
            mCameraFile.delete();
        }
    }

    /**
     * Decodes the picture with a power-of-two sample size near PHOTO_SIZE, then crops the centred
     * square and scales it to PHOTO_SIZE; null when the picture cannot be read.
     */
    private Bitmap decodeSquare(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the size: with inJustDecodeBounds set, no bitmap is
            // returned, but outWidth and outHeight are filled in.
            options.inJustDecodeBounds = true;
            decode(uri, options);
            int side = Math.min(options.outWidth, options.outHeight);
            // The side is not positive when nothing could be read, because no size was stored.
            if (side <= 0) {
                return null;
            }
            options.inSampleSize = 1;
            // The sample size keeps doubling while the halved side would still reach PHOTO_SIZE.
            // Example: a 4000x3000 photo has side 3000. 3000/2, /4 and /8 (375) are all at least
            // 300, but 3000/16 is 187, so inSampleSize stops at 8 and the decoded side is about
            // 375.
            while (side / (options.inSampleSize * 2) >= PHOTO_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(uri, options);
            if (bitmap == null) {
                return null;
            }
            // The side is measured again on the decoded bitmap, because sampling changed its size.
            // The square starts at half the surplus, e.g. x = (500 - 375) / 2 = 62 for a 500x375
            // bitmap.
            side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                    (bitmap.getHeight() - side) / 2, side, side);
            // Sources smaller than PHOTO_SIZE kept sample size 1 and are scaled up here. Filtering
            // smooths the resize.
            return Bitmap.createScaledBitmap(square, PHOTO_SIZE, PHOTO_SIZE, true);
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        // openInputStream throws FileNotFoundException when the URI cannot be opened. decodeSquare
        // catches it as an IOException and returns null.
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Writes the avatar as <userId>.jpg, the file the avatar upload reads.
     */
    private boolean savePhoto(Bitmap photo) {
        // The file name is the stored userId plus PICTURE_FORMAT, so each save replaces that
        // user's earlier avatar file.
        File file = new File(mPictureDir, SpTools.getString(this, "userId", "") + PICTURE_FORMAT);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Returns compress's own result at quality 90. A failing close below only prints its
            // trace and does not change this result.
            return photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
