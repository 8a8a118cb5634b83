/*
 * Grid of picked photos with an add cell at the end, for choosing photos by camera or from the
 * album. The adapter keeps no list of its own. Every call reads the shared list of
 * Bimp.getInstanse(), so the album and preview screens edit the same data and reLoading() only has
 * to redraw. A camera shot spans two calls: takePicture() stores the target path in mCameraPath,
 * and onActivityResult() adds that path once the host forwards the result. The add cell is
 * recognised by its position, which always equals the size of the selection.
 */
package com.mimelor.listenxiaoyustory.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mimelor.listenxiaoyustory.activity.AlbumActivity;
import com.mimelor.listenxiaoyustory.activity.GalleryActivity;
import com.mimelor.listenxiaoyustory.common.Constants;
import com.mimelor.listenxiaoyustory.util.BitmapCache;
import com.mimelor.listenxiaoyustory.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;

import util.Bimp;
import util.ImageItem;
import util.PublicWay;

/**
 * Photo grid of the feedback page. It shows the shared selection (Bimp.tempSelectBitmap) as square
 * thumbnails followed by an "add" cell while fewer than PublicWay.num (5) are chosen, the same
 * limit the album enforces. The add cell offers the camera or the album (AlbumActivity); a
 * thumbnail opens the preview (GalleryActivity). Camera shots come back through the host activity,
 * which must pass the result of request code {@link #TAKE_PICTURE} to
 * {@link #onActivityResult(int)}.
 */
public class ImagePickerView extends ScrollGridView {

    /** Request code of the camera; AdviseActivity forwards results with this code. */
    private static final int TAKE_PICTURE = 0x000001;

    /**
     * Cells per row; the add cell takes one of them like a photo.
     */
    private static final int COLUMNS = 4;

    /**
     * Loads thumbnails for the cells; one cache serves the whole grid.
     */
    private final BitmapCache mBitmapCache = new BitmapCache();
    private final PickerAdapter mAdapter = new PickerAdapter();
    /**
     * Set just before the camera starts and cleared by every onActivityResult() call, so a result
     * with no shot pending adds nothing.
     */
    private String mCameraPath = null;

    public ImagePickerView(Context context) {
        this(context, null);
    }

    public ImagePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp converted to pixels, truncated toward zero.
        int spacing = (int) (8 * getResources().getDisplayMetrics().density);
        setNumColumns(COLUMNS);
        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setAdapter(mAdapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getCount() places the add cell last, at the index equal to the selection size;
                // when the selection is full no cell has that index and only previews open.
                if (position == selected().size()) {
                    chooseSource();
                } else {
                    Intent intent = new Intent(getContext(), GalleryActivity.class);
                    // The preview receives the tapped photo's position in the shared list under
                    // the key "ID".
                    intent.putExtra("ID", position);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    private static ArrayList<ImageItem> selected() {
        return Bimp.getInstanse().tempSelectBitmap;
    }

    private static int maxImages() {
        return PublicWay.getInstance().num;
    }

    /**
     * Returns a copy of the chosen photos, in the order they were picked.
     */
    public ArrayList<ImageItem> getSelectImages() {
        // The ArrayList itself is new, so changing it leaves the shared selection alone, but the
        // ImageItem objects in it are the shared ones.
        return new ArrayList<ImageItem>(selected());
    }

    /**
     * Redraws the grid from the shared selection, which the album or preview may have changed.
     */
    public void reLoading() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Empties the shared selection.
     */
    public void cleanImageList() {
        selected().clear();
        Bimp.getInstanse().max = 0;
        reLoading();
    }

    /**
     * Takes the camera's result: on success the new photo joins the selection.
     */
    public void onActivityResult(int resultCode) {
        // A cancelled shot adds nothing, a null path means this view started no shot, and the size
        // check keeps the limit even if the album filled the list while the camera was open.
        if (resultCode == Activity.RESULT_OK && mCameraPath != null && selected().size() < maxImages()) {
            ImageItem item = new ImageItem();
            item.imagePath = mCameraPath;
            selected().add(item);
            reLoading();
        }
        // Cleared in every case, so a later result cannot add an old path a second time.
        mCameraPath = null;
    }

    private void chooseSource() {
        new AlertDialog.Builder(getContext())
                .setItems(new CharSequence[]{"拍照", "从相册中选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera entry; every other index opens the album.
                        if (which == 0) {
                            takePicture();
                        } else {
                            getContext().startActivity(new Intent(getContext(), AlbumActivity.class));
                        }
                    }
                })
                .show();
    }

    /**
     * Starts the camera, which writes the photo to a new file under the app's picture folder.
     */
    private void takePicture() {
        String dir = CommonUtil.getSDPath() + Constants.PICTURE_SON_PATH;
        // If the folder cannot be created, the tap ends here silently and no camera opens.
        if (!CommonUtil.createSDCardDir(dir)) {
            return;
        }
        // The millisecond timestamp gives every shot a new file name.
        File file = new File(dir, "feedback_" + System.currentTimeMillis() + ".jpg");
        // The authority must match a FileProvider declared for this package with the
        // ".fileProvider" suffix, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(getContext(),
                getContext().getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Stored before the camera starts, so the result handler knows which file to add.
        mCameraPath = file.getAbsolutePath();
        ((Activity) getContext()).startActivityForResult(intent, TAKE_PICTURE);
    }

    /**
     * Thumbnails of the selection, then the add cell while there is room.
     */
    private class PickerAdapter extends BaseAdapter {

        private final BitmapCache.ImageCallback mCallback = new BitmapCache.ImageCallback() {
            @Override
            public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
                // A recycled cell may show another photo by now; its tag says which.
                if (imageView != null && bitmap != null && params[0] != null
                        && params[0].equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        };

        @Override
        public int getCount() {
            int size = selected().size();
            // With a limit of 5, three chosen photos give 4 cells (three thumbnails plus add), and
            // five give 5 cells with no add cell.
            return size < maxImages() ? size + 1 : size;
        }

        @Override
        public Object getItem(int position) {
            // The add cell has no item and returns null.
            return position < selected().size() ? selected().get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            // Every cell is created here, so a recycled view is always this ImageView subclass and
            // the cast holds.
            if (imageView == null) {
                imageView = new ImageView(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // Square cells: the height follows the column width.
                        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                    }
                };
            }
            if (position < selected().size()) {
                ImageItem item = selected().get(position);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackground(null);
                // Clearing the bitmap first stops a recycled cell from showing its previous photo
                // while the new one loads.
                imageView.setImageBitmap(null);
                // The path set as tag is what the callback compares before drawing, so only the
                // photo this cell now shows is set.
                imageView.setTag(item.imagePath);
                mBitmapCache.displayBmp(imageView, item.thumbnailPath, item.imagePath, mCallback);
            } else {
                GradientDrawable outline = new GradientDrawable();
                // A light grey outline one dp wide, truncated to whole pixels.
                outline.setStroke((int) getResources().getDisplayMetrics().density, 0xFFCCCCCC);
                // A null tag makes a late load for a photo this cell used to show fail the
                // callback's equals check.
                imageView.setTag(null);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setBackground(outline);
                imageView.setImageResource(android.R.drawable.ic_menu_add);
            }
            return imageView;
        }
    }
}
