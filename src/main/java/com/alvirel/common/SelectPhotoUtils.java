/*
 * Starts a camera or gallery activity for a photo and remembers the file path the result belongs
 * to. Both entry points first fix photoPath, using either the caller's path or a timestamped .jpg
 * under getPhotoPath's directory, and then launch through the fragment when one was given,
 * otherwise through the activity. The host must forward onActivityResult and
 * onRequestPermissionsResult here. On API 23 and later the camera waits for a CAMERA permission
 * check through PermissionUtils, whose callback does the launch. onSaveInstanceState and onCreate
 * carry the path and both request codes across recreation, and subclasses supply cropping and may
 * override reportError.
 */
package com.alvirel.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class SelectPhotoUtils {
    protected Activity activity;
    protected Fragment fragment;
    /**
     * A request code of 0 means none was started; onActivityResult treats a zero
     * galleryRequestCode as nothing to process.
     */
    private int takePhotoRequestCode = 0;
    private int galleryRequestCode = 0;
    protected PermissionUtils permissionUtils;
    protected String photoPath = "";
    /**
     * Only the gallery branch of onActivityResult ever sets this to true.
     */
    private boolean isSave = false;
    boolean useSystemCamera = false;
    OpenSuccessCallBack openSuccessCallBack = null;

    public SelectPhotoUtils(Activity activity) {
        this(activity, null);
    }

    public SelectPhotoUtils(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * 拍照
     *
     * @param photo_requestCode 图片相机请求码
     * @param permission_code   需要的权限请求码
     */
    public void TakePhoto(int photo_requestCode, int permission_code) {
        TakePhoto(photo_requestCode, permission_code, "");
    }

    /**
     * 拍照
     *
     * @param photo_requestCode 图片相机请求码
     * @param permission_code   需要的权限请求码
     */
    public void TakePhoto(int photo_requestCode, int permission_code, String photoPath) {
        // An empty or null path makes a new timestamped one; if no directory is found,
        // isInitSavePath has already shown a toast and nothing is launched.
        if (TextUtils.isEmpty(photoPath)) {
            if (!isInitSavePath()) {
                return;
            }
        } else {
            this.photoPath = photoPath;
        }
        takePhotoRequestCode = photo_requestCode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission helper and its callback are made once; the callback reads the
            // takePhotoRequestCode field when it fires, so a later TakePhoto with a new code
            // launches with that new code.
            if (permissionUtils == null) {
                permissionUtils = new PermissionUtils(activity);
                permissionUtils.setOnPermissionCallback(new PermissionUtils.onPermissionCallback() {
                    @Override
                    public void onCallback(boolean isAllOK) {
                        SelectPhoto(takePhotoRequestCode);
                    }
                });
            }
            permissionUtils.CheckPermission(permission_code, new String[]{Manifest.permission.CAMERA}, fragment);
        } else {
            SelectPhoto(takePhotoRequestCode);
        }
    }

    /**
     * 拍照
     *
     * @param requestCode 请求码
     */
    private void SelectPhoto(int requestCode) {
        try {
            // The intent is built from the current path, camera choice and front-facing flag, so
            // setUseSystemCamera and setOpenFront must be called before TakePhoto.
            Intent i = PhotoUtils.getIntent(activity, photoPath, useSystemCamera, openFront);
            if (fragment != null) {
                fragment.startActivityForResult(i, requestCode);
            } else {
                activity.startActivityForResult(i, requestCode);
            }
            // This reports only that the activity started without an exception, not that a photo
            // was taken.
            if (openSuccessCallBack != null) {
                openSuccessCallBack.onOpenSuccess();
            }
        } catch (Exception e) {
            reportError(e);
            if (openSuccessCallBack != null) {
                // The fail type is 1 for the camera and 2 for the gallery, as the interface's own
                // comment lists.
                openSuccessCallBack.onFail(1);
            }
            e.printStackTrace();
            FUtils.Toast(activity, "打开相机失败");
        }
    }

    private boolean openFront = false;

    public void setOpenFront(boolean openFront) {
        this.openFront = openFront;
    }

    /**
     * 从相册选择图片
     *
     * @param galleryRequestCode
     */
    public void OpenGallery(int galleryRequestCode) {
        OpenGallery(galleryRequestCode, "");
    }

    /**
     * 从相册选择图片
     *
     * @param galleryRequestCode
     */
    public void OpenGallery(int galleryRequestCode, String photoPath) {
        // The request code is stored before the path check, so it stays set even when no save path
        // can be found.
        this.galleryRequestCode = galleryRequestCode;
        if (TextUtils.isEmpty(photoPath)) {
            if (!isInitSavePath()) {
                return;
            }
        } else {
            this.photoPath = photoPath;
        }
        Intent intent = PhotoAlbumUtils.getIntent();
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, galleryRequestCode);
            } else {
                activity.startActivityForResult(intent, galleryRequestCode);
            }
        } catch (Exception e) {
            reportError(e);
            if (openSuccessCallBack != null) {
                openSuccessCallBack.onFail(2);
            }
            FUtils.Toast(activity, "无法打开相册");
        }
    }

    /**
     * 结果返回
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With a gallery request on record, any other request code, including the camera's, and
        // any result other than RESULT_OK set isSave to false; with none on record, isSave keeps
        // its old value.
        if (galleryRequestCode != 0) {
            if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK) {
                // The picked image is saved to photoPath; a null error means the copy succeeded.
                CommonError error = PhotoAlbumUtils.SaveSelectPicture(activity, data, photoPath);
                if (error == null) {
                    isSave = true;
                } else {
                    reportError(error.getThrowable());
                    isSave = false;
                }
            } else {
                isSave = false;
            }
        } else {
            Log.e("Finals", "No Process");
        }
    }

    /**
     * 权限回调
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionUtils != null) {
            permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 获取保存路径
     *
     * @return
     */
    public String getPhotoPath() {
        return photoPath;
    }

    public boolean isSave() {
        return isSave;
    }

    public abstract void StartCropImage(int crop_requestCode, int aspectX, int aspectY);

    /**
     * 设置是否使用系统相机拍照
     *
     * @param useSystemCamera
     */
    public void setUseSystemCamera(boolean useSystemCamera) {
        this.useSystemCamera = useSystemCamera;
    }

    /**
     * The file name is a 14-digit yyyyMMddHHmmss stamp plus .jpg, so two calls within the same
     * second produce the same path.
     */
    private boolean isInitSavePath() {
        File file = getPhotoPath(activity);
        if (file == null) {
            FUtils.Toast(activity, "无法获取保存路径");
            return false;
        }
        photoPath = getPhotoName();
        photoPath = new File(file, photoPath).getAbsolutePath();
        return true;
    }

    /**
     * Picks a directory in this order: the app's external Downloads folder if storage is mounted
     * and the folder exists or can be made and is writable, then the app's internal files
     * directory, then the system data directory. Any exception in the external step just falls
     * through to the next choice.
     */
    public static File getPhotoPath(Context context) {
        File path;
        {
            File disk = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                try {
                    disk = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    if (disk != null) {
                        if (!disk.exists()) {
                            // mkdir creates only the last directory level; if the parent is
                            // missing, this fails and external storage is skipped.
                            if (!disk.mkdir()) {
                                disk = null;
                            }
                        }
                    }
                    if (disk != null) {
                        if (!disk.canWrite()) {
                            disk = null;
                        }
                    }
                } catch (Exception e) {
                }
            }
            if (disk != null) {
                path = disk;
            } else {
                path = null;
                try {
                    path = context.getFilesDir();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A path that came back but does not exist is replaced as well, not only a null one.
            if (path == null || !path.exists()) {
                path = Environment.getDataDirectory();
            }
        }
        return path;
    }

    /**
     * 图片路径名字
     *
     * @return
     */
    private String getPhotoName() {
        String fileName;
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            fileName = fmt.format(new Date()) + ".jpg";
        } catch (Exception e) {
            e.printStackTrace();
            // If formatting throws, every such photo shares this one fixed name.
            fileName = "tmp.jpg";
        }
        return fileName;
    }

    /**
     * 恢复数据
     * 生命周期
     */
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // These three keys must match the ones read in onCreate and CanRestoreInstance.
            outState.putString("select_photo_path", photoPath);
            outState.putInt("select_requestcode0", takePhotoRequestCode);
            outState.putInt("select_requestcode1", galleryRequestCode);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Missing keys restore as an empty path and zero codes, and zero means no pending
            // gallery request.
            photoPath = savedInstanceState.getString("select_photo_path", "");
            takePhotoRequestCode = savedInstanceState.getInt("select_requestcode0", 0);
            galleryRequestCode = savedInstanceState.getInt("select_requestcode1", 0);
        }
    }

    /**
     * 能否恢复Instance
     *
     * @param savedInstanceState
     * @return
     */
    public static boolean CanRestoreInstance(Bundle savedInstanceState) {
        // Returns true only when the bundle holds a non-empty saved path, so an empty path saved
        // by onSaveInstanceState counts as nothing to restore.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("select_photo_path")) {
                if (!TextUtils.isEmpty(savedInstanceState.getString("select_photo_path", ""))) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 设置状态回调监听
     *
     * @param openSuccessCallBack
     */
    public void setOpenSuccessCallBack(OpenSuccessCallBack openSuccessCallBack) {
        this.openSuccessCallBack = openSuccessCallBack;
    }

    public interface OpenSuccessCallBack {
        void onOpenSuccess();

        //1.相机 2.相册
        void onFail(int type);
    }

    /**
     * This does nothing by default; camera, gallery and save failures are passed here so
     * subclasses can report them.
     */
    protected void reportError(Throwable throwable) {

    }

}
