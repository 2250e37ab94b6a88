/*
 * Turns a camera or gallery choice from a filter dialog into an image request. Its result returns
 * to the activity under Code.REQUEST_TAKE_PHOTO or Code.REQUEST_SELECT_IMAGE. On API 33 and above,
 * runtime media permissions are requested with RxPermissions and the system intent is started
 * directly. Below that, EasyPhotos does the work with the app's file provider authority. Before
 * the camera launches, its output Uri is kept on controller.tempCameraFile.
 */
package com.bribemex.kisslive.room.control

import android.Manifest
import android.content.Intent
import android.os.Build
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import cn.dranovel.other.utils.OtherTools
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.Code
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.widget.dialog.CommonFilterDialog
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.GlideEngine
import com.bribemex.kisslive.util.toast
import com.tbruyelle.rxpermissions2.RxPermissions
import com.huantansheng.easyphotos.EasyPhotos

class ShowSelectImageListener(
    private val context: FragmentActivity,
    private val controller: RoomController
) : CommonFilterDialog.OnSelectListener {
    override fun onSelect(what: String) {
        // Choices are matched against localized labels, and any other label does nothing.
        if (what == context.getString(R.string.camera)) {
            // TIRAMISU is API 33, where READ_MEDIA_IMAGES and READ_MEDIA_VIDEO replace the older
            // storage read permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // RxPermissions emits one flag here, which is true only when all three permissions
                // are granted.
                RxPermissions(context).request(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
                ).compose(RxSchedulersHelper.threadOnIOMain()).subscribe {
                    if (it) {
                        val takePictureIntent =
                            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // A new Uri is created on each camera launch and replaces the previous one
                        // on the controller. The camera app writes the photo to it through
                        // EXTRA_OUTPUT.
                        controller.tempCameraFile =
                            FileUtil.createImageUri(context)
                        takePictureIntent.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            controller.tempCameraFile
                        )
                        // These grants let the camera app read and write the provider Uri it is
                        // given.
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        context.startActivityForResult(
                            takePictureIntent,
                            Code.REQUEST_TAKE_PHOTO
                        )
                    } else {
                        // Denying any of the three permissions only shows a toast, and no camera
                        // is opened.
                        toast(R.string.photo_permission)
                    }
                }
            } else {
                // Below API 33, EasyPhotos handles the capture itself and builds its file Uri with
                // this FileProvider authority.
                EasyPhotos.createCamera(context, true)
                    .setFileProviderAuthority("com.bribemex.kisslive.provider")
                    .start(Code.REQUEST_TAKE_PHOTO)
            }
        } else if (what == context.getString(R.string.gallery)) {
            // Only the image read permission; the gallery needs no camera.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Only image read access is requested, so denying that one permission is enough to
                // block the gallery.
                RxPermissions(context).request(
                        Manifest.permission.READ_MEDIA_IMAGES
                    )
                        .compose(RxSchedulersHelper.threadOnIOMain()).subscribe {
                            if (it) {
                                OtherTools.openSystemAlbum(
                                    context,
                                    Code.REQUEST_SELECT_IMAGE
                                )
                                DebugLog.e("VFDVKIJNDHKU",
                                    "_"
                                )
                                DebugLog.e("VFDVKIJNDHKU",
                                    "启动系统相册 -->"
                                )
                                // This dialog is hidden through the controller held by
                                // RoomDataCenter, not through the controller passed to this
                                // listener.
                                RoomDataCenter.getInstance().controller.hideNoDismissDialog(
                                    "启动系统相册"
                                )
                            } else {
                                toast(R.string.photo_permission)
                            }
                        }
            } else {
                // Below API 33, EasyPhotos shows its own picker with the puzzle menu, the clean
                // menu and GIF display turned off.
                EasyPhotos.createAlbum(context, true, false, GlideEngine.getInstance())
                    .setFileProviderAuthority("com.bribemex.kisslive.provider").setPuzzleMenu(false)
                    .setCleanMenu(false)
                    .setGif(false)
                    .start(Code.REQUEST_SELECT_IMAGE)
            }
        }
    }

}
