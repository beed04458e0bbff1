/*
 * Lets the user grant location, gallery and camera access one at a time, then continue to
 * MainActivity. Each Allow label starts a request through PermissionUtils. A granted result
 * redraws the screen from the current permission state, and the Next button appears only once all
 * three permissions are held. The redraw also runs when the screen is created.
 */
package com.selvodor.carpin.permission

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.selvodor.carpin.MainActivity
import com.selvodor.carpin.R
import com.selvodor.carpin.databinding.ActivityPermissionBinding
import com.selvodor.carpin.utils.PermissionUtils

class PermissionActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * These three flags mirror the last refreshPermissionUi check and are read only there, to
     * decide whether Next is shown.
     */
    private var cameraGranted: Boolean = false
    private var locationGranted: Boolean = false
    private var galleryGranted: Boolean = false
    private lateinit var binding: ActivityPermissionBinding
    private lateinit var viewModel: PermissionViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        viewModel = ViewModelProvider(this).get(PermissionViewModel::class.java)
        binding = ActivityPermissionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.setViewModel(viewModel)

        binding.tvGalleryAllow.setOnClickListener(this)
        binding.tvLocationAllow.setOnClickListener(this)
        binding.tvCameraAllow.setOnClickListener(this)
        binding.btnNext.setOnClickListener(this)
        refreshPermissionUi()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            // Only the first entry of grantResults decides the outcome. A denial shows a toast and
            // leaves the screen as it was, and an empty result, as when a request is cancelled,
            // counts as denied.
            PermissionUtils.REQUEST_GALLERY, PermissionUtils.REQUEST_CAMERA, PermissionUtils.REQUEST_LOCATION -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                refreshPermissionUi()

            } else {
                Toast.makeText(
                        this,
                        "Permission Denied but Required for application functions ",
                        Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    override fun onClick(v: View?) {
        // v is assumed non-null; ids other than the four listed are ignored.
        when (v!!.id) {

            R.id.tvLocationAllow -> PermissionUtils.requestLocation(this)

            R.id.tvGalleryAllow -> PermissionUtils.requestGallery(this)

            R.id.tvCameraAllow -> PermissionUtils.requestCamera(this)

            // Clearing the task means back from MainActivity does not return here.
            R.id.btnNext -> {
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        }
    }

    /**
     * A granted permission swaps its Allow label for a tick, and INVISIBLE keeps the label's space
     * so the row does not shift. Any missing permission hides Next, and the final check shows it
     * only when all three flags are true; for example, location and camera granted without gallery
     * leaves Next gone.
     */
    fun refreshPermissionUi() {
        if (PermissionUtils.isLocationGranted(this)) {
            binding.tvLocationAllow.visibility = View.INVISIBLE
            binding.imgLocationTick.visibility = View.VISIBLE
            locationGranted = true
        } else {
            binding.btnNext.visibility = View.GONE
            binding.tvLocationAllow.visibility = View.VISIBLE
            binding.imgLocationTick.visibility = View.GONE
            locationGranted = false
        }

        if (PermissionUtils.isGalleryGranted(this)) {
            binding.tvGalleryAllow.visibility = View.INVISIBLE
            binding.imgGalleryPick.visibility = View.VISIBLE
            galleryGranted = true
        } else {
            binding.btnNext.visibility = View.GONE
            binding.tvGalleryAllow.visibility = View.VISIBLE
            binding.imgGalleryPick.visibility = View.GONE
            galleryGranted = false
        }

        if (PermissionUtils.isCameraGranted(this)) {
            binding.tvCameraAllow.visibility = View.INVISIBLE
            binding.imgCameraTick.visibility = View.VISIBLE
            cameraGranted = true
        } else {
            binding.btnNext.visibility = View.GONE
            binding.tvCameraAllow.visibility = View.VISIBLE
            binding.imgCameraTick.visibility = View.GONE
            cameraGranted = false
        }

        if (cameraGranted && galleryGranted && locationGranted) {
            binding.btnNext.visibility = View.VISIBLE
        } else {
            binding.btnNext.visibility = View.GONE
        }
    }
}
