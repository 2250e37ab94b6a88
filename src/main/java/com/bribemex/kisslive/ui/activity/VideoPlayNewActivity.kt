/*
 * Plays one video full screen from a path passed in the launch intent, and optionally saves that
 * video to the device album. The companion's intent() packs the path, mute flag, download-button
 * flag and user identity id into extras, and initView() reads them back before it starts playback.
 * The single ExoPlayerManager is paused, resumed and released from the matching lifecycle
 * callbacks. The download button checks the storage or media permission first; if it is missing,
 * the download resumes from onRequestPermissionsResult once every requested permission is granted.
 */
package com.bribemex.kisslive.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.media3.ui.PlayerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.ExoPlayerManager
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import unnamed.VideoAlbumSaver

@Layout(R.layout.video_play_new_activity_layout)
class VideoPlayNewActivity : BaseActivity() {
    companion object {
        var URI_KEY = "uri_key"
        var MUTE_KEY = "mute_key"

        var DOWNLOAD_KEY = "down_key"
        var USER_IDENTITY_ID_KEY = "userIdentity_id_key"

        /**
         * Starts this activity from any context; userIdentityId may be null, and initView then
         * reads it back as an empty string.
         */
        fun intent(context: Context, path: String, mute: Boolean = false, downloadShow: Boolean = true, userIdentityId: String?) {
            val intent = Intent(context, VideoPlayNewActivity::class.java)
            intent.putExtra(URI_KEY, path)
            intent.putExtra(MUTE_KEY, mute)
            intent.putExtra(DOWNLOAD_KEY, downloadShow)
            intent.putExtra(USER_IDENTITY_ID_KEY, userIdentityId)
            context.startActivity(intent)
        }
    }

    /**
     * The fields below hold the extras read in initView, with defaults for when an extra is
     * absent.
     */
    var needMute = false
    private val REQUEST_CODE_VIDEO_PERMISSION = 1002
    var path = ""
    var needShowDownload = true
    var userIdentityId = ""

    /**
     * One player per activity instance, released in onDestroy.
     */
    var exoPlayer = ExoPlayerManager()

    /**
     * From API 33, only READ_MEDIA_VIDEO is checked. Below that, read access is always required,
     * but write access counts as granted from API 29. For example, on API 30 the result depends
     * only on READ_EXTERNAL_STORAGE.
     */
    private fun hasVideoPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED
        } else {
            val readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            val writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            readPermission && writePermission
        }
    }

    /**
     * Requests the same set that hasVideoPermission checks, so that one grant makes the next check
     * pass: API 33+ asks for media video, API 29–32 for read only, and older versions for both
     * read and write.
     */
    private fun requestVideoPermission() {
        val permissions = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            else -> arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_VIDEO_PERMISSION)
    }

    /**
     * Shows a centred "downloading" toast at once, then reports success or a network error through
     * a second toast when VideoAlbumSaver calls back.
     */
    fun downloadVideo() {
        val text = this.getString(R.string.downloading)
        val toast = Toast.makeText(this, text, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
        VideoAlbumSaver.downloadAndSaveToAlbum(this, userIdentityId, path) { isSuccess, path ->
            if (isSuccess) {
                this.getString(R.string.successfully).toastNow()
            } else {
                this.getString(R.string.net_error).toastNow()
            }
        }
    }


    override fun initView() {
        setupSystemBar(R.color.transparent)
        setStatusBarTextWhite(true)
        val systemHolder = findViewById<SystemBarPlaceHolder>(R.id.systemHolder)
        systemHolder?.initHeight()
        // A missing path becomes an empty string, and that empty string is still parsed and handed
        // to the player.
        path = intent.getStringExtra(URI_KEY) ?: ""
        needMute = intent.getBooleanExtra(MUTE_KEY, false)
        needShowDownload = intent.getBooleanExtra(DOWNLOAD_KEY, true)
        userIdentityId = intent.getStringExtra(USER_IDENTITY_ID_KEY) ?: ""
        // Playback loops, and the mute setting comes from the launch extra.
        exoPlayer.playVideo(
            context = this@VideoPlayNewActivity,
            uri = Uri.parse(path),
            playerView = findViewById<PlayerView>(R.id.playerView),
            mute = needMute,
            repeat = true,
            listener = object : ExoPlayerManager.PlaybackListener {},
        )
        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener {
            finish()
        }

        val downloadIv = findViewById<AppCompatImageView>(R.id.video_download)
        // The button's visibility follows the download extra; its click handler is set either way.
        downloadIv?.apply {
            if (needShowDownload) {
                this.visible()
            } else {
                this.gone()
            }
            setOnClickListener {
                // If permission is missing, the download is not started here. It continues only
                // after onRequestPermissionsResult sees the grant.
                if (hasVideoPermission()) {
                    downloadVideo()
                } else {
                    requestVideoPermission()
                }
            }
        }
    }

    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        exoPlayer.release()
    }

    override fun onPause() {
        super.onPause()
        exoPlayer.pause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CODE_VIDEO_PERMISSION -> {
                // An empty result array, as when the request is cancelled, counts as a denial and
                // shows the no-permission toast.
                if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    downloadVideo()
                } else {
                    this.getString(R.string.mis_error_no_permission
                    ).toastNow()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        exoPlayer.resume()
    }
}
