/*
 * Shows a full-screen privacy screen, binds a PrivacyViewModel to its inflated layout, and routes
 * taps on three views through one onClick. Accepting starts PermissionActivity as the root of a
 * fresh task, while the privacy and terms links open pages in WebViewActivity.
 */
package com.selvodor.carpin.privacy

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.selvodor.carpin.R
import com.selvodor.carpin.WebViewActivity
import com.selvodor.carpin.databinding.PrivacyActivityBinding
import com.selvodor.carpin.permission.PermissionActivity

class PrivacyActiviy : AppCompatActivity(), View.OnClickListener {

    private lateinit var viewModel: PrivacyViewModel
    private lateinit var binding: PrivacyActivityBinding


    /**
     * The address travels under the "webUrl" key, so WebViewActivity must read that same key.
     */
    private fun openUrl(url: String) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("webUrl", url)
        startActivity(intent)
    }

    override fun onClick(v: View?) {
        // A null view would throw here, and ids other than the three registered ones fall through
        // with no action.
        when (v!!.id) {
            R.id.btn_accept -> {
                val intent = Intent(this, PermissionActivity::class.java)
                // CLEAR_TASK only takes effect with NEW_TASK; together they drop this screen, so
                // Back cannot return to it.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }

            R.id.tv_privacy -> {
                openUrl("http://wellness-app.example/privacy_en.html")
            }

            R.id.tv_terms -> {
                openUrl("http://wellness-app.example/terms_en.html")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        viewModel = ViewModelProvider(this).get(PrivacyViewModel::class.java)
        binding = PrivacyActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.setViewModel(viewModel)
        binding.btnAccept.setOnClickListener(this)
        binding.tvTerms.setOnClickListener(this)
        binding.tvPrivacy.setOnClickListener(this)
    }
}
