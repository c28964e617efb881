package com.selvelix.jingyingquanzi.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.utils.L;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Avatar picker. Camera or gallery leads to a 1:1 crop, and the cropped file's Uri goes to
 * onPicCallBack.
 */
public class ChooseAvatarDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * These codes tell onActivityResult which step returned.
     */
    private final int CAMERA_REQUEST_CODE = 1;
    private final int CHOOSE_REQUEST_CODE = 2;
    private final int CROP_REQUEST_CODE = 3;

    private OnPicCallBack onPicCallBack;

    /**
     * The app's own file, shared across steps: the camera writes here, and the crop writes its
     * output here. A photo from the gallery is only read.
     */
    private Uri fileUri;

    public static ChooseAvatarDialogFragment newInstance() {
        return new ChooseAvatarDialogFragment();
    }

    public void setOnPicCallBack(OnPicCallBack onPicCallBack) {
        this.onPicCallBack = onPicCallBack;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.dialog_fragment_choose_avatar, null);
        view.findViewById(R.id.tv_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_choose).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_camera:
                openCamera();
                break;
            case R.id.tv_choose:
                getFromPhone();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }


    // 相册
    private void getFromPhone() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        startActivityForResult(intent, CHOOSE_REQUEST_CODE);
    }


    // 相机
    private void openCamera() {
        // Null if storage is not mounted or the file could not be created (getFileUri has said
        // why), or if the file already exists; then the camera is not opened.
        fileUri = getFileUri();
        if (fileUri == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }


    private Uri getFileUri() {
        Uri uri = null;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showToast("sd卡不可用");
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            Date date = new Date(System.currentTimeMillis());
            // The name has second precision ("yyyyMMdd_HHmmss" plus ".jpeg"). A second shot in the
            // same second finds the file existing and leaves the Uri null.
            String fileName = simpleDateFormat.format(date) + ".jpeg";
            File dir = new File(Environment.getExternalStorageDirectory() + "/jingyingquanzi/avatar");
            if (!dir.exists()) {
                // The result is not checked. If the folder is missing, createNewFile throws
                // IOException, which is caught below.
                dir.mkdirs();
            }
            File file = new File(dir.getPath(), fileName);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                    uri = Uri.fromFile(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showToast("文件创建失败");
                }
            }
        }
        return uri;
    }


    private void toCrop(Uri source) {
        // The crop is square (aspect 1:1), reads source and writes JPEG output to fileUri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d("camera");
        // Cancelled or failed steps are ignored and the dialog stays open.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    toCrop(fileUri);
                    break;
                case CHOOSE_REQUEST_CODE:
                    // The gallery Uri is turned into a file Uri via its path for the crop to read.
                    // The crop's output goes to a new file of the app's own, so the chosen gallery
                    // file is left as it is.
                    fileUri = data.getData();
                    String path = Utils.getPath(getActivity(), fileUri);
                    fileUri = getFileUri();
                    if (fileUri != null) {
                        toCrop(Uri.fromFile(new File(path)));
                    }
                    break;
                case CROP_REQUEST_CODE:
                    if (onPicCallBack != null) {
                        onPicCallBack.onPicCallBack(fileUri);
                    }
                    // The dialog closes only after a successful crop.
                    dismiss();
                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public interface OnPicCallBack {
        void onPicCallBack(Uri fileUri);
    }
}
