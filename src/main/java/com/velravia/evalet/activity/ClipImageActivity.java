/*
 * Lets the user crop an image, given by file path, into a head portrait and hands the saved crop
 * back to the calling screen. onCreate runs initVariables, initViews, addListener and loadData in
 * that order, because loadData needs both the path and the clip view. The image is decoded at
 * reduced size, turned upright from its EXIF orientation, and then shown inside the clip layout.
 * On confirm, the clipped bitmap is written to a file and its path is returned under the same
 * "bitmap" key with EditHeadPortraitActivity.RESULTCODE_CROP.
 */
package com.velravia.evalet.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravia.evalet.R;
import com.velravia.evalet.utils.FileUtils;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.ViewFindUtils;
import com.velravia.evalet.widget.clipimageview.ClipImageLayout;

import java.io.IOException;

public class ClipImageActivity extends BaseActivity {
    private ImageView mIvHeaderLeft;
    private TextView mTvHeaderCenter;

    private ClipImageLayout mCilEditHeadportrait;
    private ImageView mClipZoomImageView;
    private String mImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        initVariables();
        initViews();
        addListener();
        loadData();
    }

    protected void initVariables() {
        // The "bitmap" extra carries a file path, not bitmap data.
        mImageUrl = getIntent().getStringExtra("bitmap");
    }

    protected void initViews() {
        mIvHeaderLeft = (ImageView) ViewFindUtils.find(this, R.id.iv_header_left);
        mTvHeaderCenter = (TextView) ViewFindUtils.find(this, R.id.tv_header_center);
        mTvHeaderCenter.setText("编辑头像");
        mCilEditHeadportrait = (ClipImageLayout) ViewFindUtils.find(this, R.id.cil_edit_headportrait);
        // loadData puts the decoded image into this view, and clip() later crops from it.
        mClipZoomImageView = mCilEditHeadportrait.getBaseImageView();
        mCilEditHeadportrait.setHorizontalPadding(10);
    }

    protected void addListener() {
        mIvHeaderLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tv_clip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like back, this finishes without setResult, so the caller gets the default
                // cancelled result.
                finish();
            }
        });
        findViewById(R.id.tv_clip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //裁剪图片
                Bitmap clip = mCilEditHeadportrait.clip();
                //图片保存在本地文件
                String imagePath = FileUtils.saveImageToFile(ClipImageActivity.this, clip, true);
                // If saving gives an empty path, the screen stays open and no result is set.
                if (!TextUtils.isEmpty(imagePath)) {
                    Intent intent = new Intent();
                    intent.putExtra("bitmap", imagePath);
                    setResult(EditHeadPortraitActivity.RESULTCODE_CROP, intent);
                    finish();
                }
            }
        });
    }

    protected void loadData() {
        Bitmap bitmap = getSmallBitmap(mImageUrl);

        // The orientation is read from the file's EXIF data, since the decoded bitmap does not
        // carry it.
        int pictureDegree = readPictureDegree(mImageUrl);
        // 根据图片的旋转角度，将图片旋转回来
        if (pictureDegree != 0) {
            bitmap = rotateBitmap(bitmap, pictureDegree);
        }
        // A failed decode gives null, and rotateBitmap passes null through, so the view is left as
        // it was.
        if (bitmap != null) {
            mClipZoomImageView.setImageBitmap(bitmap);
        }
    }


    /**
     * 对图片进行压缩处理
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills in the image bounds without allocating pixels, and the fixed
        // sample size below never reads them.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Each side shrinks by the sample factor, so a 3000x4000 photo decodes to about 1000x1333;
        // the decoder may round the factor down to a power of two.
        options.inSampleSize = 3;
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing tag falls back to ORIENTATION_NORMAL, and flipped or transposed values
            // match no case, so both give 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    degree = 90;
                }
                break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            // An unreadable file is only logged, and 0 is returned, so the image is shown
            // unrotated.
            LogUtil.d(e.getMessage() + e);
        }
        return degree;
    }


    /**
     * 旋转变换
     *
     * @param origin 原图
     * @param degree 旋转角度，可正可负
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmap(Bitmap origin, int degree) {
        if (origin == null) {
            return origin;
        }
        Matrix matrix = new Matrix();
        // Rotating a 400x300 bitmap by 90 gives a new 300x400 bitmap, with filtering on; the
        // original is not recycled.
        matrix.postRotate(degree);
        return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
