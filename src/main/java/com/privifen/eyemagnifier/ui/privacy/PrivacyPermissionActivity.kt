package com.privifen.eyemagnifier.ui.privacy

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import app.serialization.DispatchInvoker
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.privifen.eyemagnifier.databinding.ActivityPrivacyPermissionBinding
import permissions.PermissionItem

class PrivacyPermissionActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPrivacyPermissionBinding

    /**
     * Defines one row: the permission to check, its icon, name and description resources, and a
     * settings Intent aimed at this app's package.
     */
    data class PermissionDef(
        val permission: String,
        val iconRes: Int,
        val nameRes: Int,
        val descRes: Int,
        val intent: Intent
    )

    companion object {
        /**
         * Rows appear in this list's order. Each Intent's package URI must name this app's own
         * package, because the settings screen opens the entry for whichever package is in data.
         */
        val permissionDefs = listOf(
            PermissionDef(
                Manifest.permission.CAMERA,
                2131165406,
                2131820927,
                2131820928,
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = android.net.Uri.parse("package:com.privifen.eyemagnifier")
                }
            ),
            PermissionDef(
                Manifest.permission.RECORD_AUDIO,
                2131165440,
                2131820939,
                2131820940,
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = android.net.Uri.parse("package:com.privifen.eyemagnifier")
                }
            ),
            PermissionDef(
                Manifest.permission.ACCESS_FINE_LOCATION,
                2131165436,
                2131820937,
                2131820938,
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = android.net.Uri.parse("package:com.privifen.eyemagnifier")
                }
            ),
            PermissionDef(
                Manifest.permission.WRITE_SETTINGS,
                2131165457,
                2131820948,
                2131820949,
                Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
                    data = android.net.Uri.parse("package:com.privifen.eyemagnifier")
                }
            ),
            PermissionDef(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                2131165461,
                2131820945,
                2131820946,
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = android.net.Uri.parse("package:com.privifen.eyemagnifier")
                }
            ),
            PermissionDef(
                Manifest.permission.READ_MEDIA_IMAGES,
                2131165451,
                2131820943,
                2131820944,
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = android.net.Uri.parse("package:com.privifen.eyemagnifier")
                }
            ),
            PermissionDef(
                Manifest.permission.REQUEST_INSTALL_PACKAGES,
                2131165429,
                2131820935,
                2131820936,
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = android.net.Uri.parse("package:com.privifen.eyemagnifier")
                }
            )
        )
    }

    private var permissions: List<PermissionItem> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPrivacyPermissionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set title
        binding.title.text = getString(2131820856)
        
        binding.backButton.setOnClickListener { finish() }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )

        // Load permissions
        refreshPermissions()
    }

    /**
     * The list is rebuilt on every resume, so a permission changed in system settings shows its
     * new status on return. On first start this runs right after the call in onCreate.
     */
    override fun onResume() {
        super.onResume()
        refreshPermissions()
    }

    private fun refreshPermissions() {
        val items = permissionDefs.map { def ->
            val granted = when (def.permission) {
                // WRITE_SETTINGS is a special access that checkSelfPermission does not report.
                // Only Settings.System.canWrite reflects the user's toggle.
                Manifest.permission.WRITE_SETTINGS -> {
                    Settings.System.canWrite(this)
                }
                Manifest.permission.REQUEST_INSTALL_PACKAGES -> {
                    // canRequestPackageInstalls only exists from API 26. Below that the row always
                    // shows as granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        packageManager.canRequestPackageInstalls()
                    } else {
                        true
                    }
                }
                else -> {
                    // Ordinary runtime permissions. A permission the running API level doesn't
                    // define, such as READ_MEDIA_IMAGES on older releases, comes back as not
                    // granted.
                    ContextCompat.checkSelfPermission(this, def.permission) == PackageManager.PERMISSION_GRANTED
                }
            }
            PermissionItem(
                icon = ContextCompat.getDrawable(this, def.iconRes),
                title = getString(def.nameRes),
                description = getString(def.descRes),
                granted = granted
            )
        }
        
        // Each refresh builds a new adapter over a fresh snapshot. Existing items are never
        // updated in place.
        val adapter = PermissionAdapter(items) {
            DispatchInvoker(this, 10)()
        }
        binding.recyclerView.adapter = adapter
    }
}
