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
import com.privifen.eyemagnifier.R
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
                R.drawable.ic_permission_camera,
                R.string.permission_camera_name,
                R.string.permission_camera_desc,
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = android.net.Uri.parse("package:com.privifen.eyemagnifier")
                }
            ),
            PermissionDef(
                Manifest.permission.RECORD_AUDIO,
                R.drawable.ic_permission_microphone,
                R.string.permission_microphone_name,
                R.string.permission_microphone_desc,
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = android.net.Uri.parse("package:com.privifen.eyemagnifier")
                }
            ),
            PermissionDef(
                Manifest.permission.ACCESS_FINE_LOCATION,
                R.drawable.ic_permission_location,
                R.string.permission_location_name,
                R.string.permission_location_desc,
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = android.net.Uri.parse("package:com.privifen.eyemagnifier")
                }
            ),
            PermissionDef(
                Manifest.permission.WRITE_SETTINGS,
                R.drawable.ic_permission_settings,
                R.string.permission_settings_name,
                R.string.permission_settings_desc,
                Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
                    data = android.net.Uri.parse("package:com.privifen.eyemagnifier")
                }
            ),
            PermissionDef(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                R.drawable.ic_permission_storage,
                R.string.permission_storage_name,
                R.string.permission_storage_desc,
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = android.net.Uri.parse("package:com.privifen.eyemagnifier")
                }
            ),
            PermissionDef(
                Manifest.permission.READ_MEDIA_IMAGES,
                R.drawable.ic_permission_photos,
                R.string.permission_photos_name,
                R.string.permission_photos_desc,
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = android.net.Uri.parse("package:com.privifen.eyemagnifier")
                }
            ),
            PermissionDef(
                Manifest.permission.REQUEST_INSTALL_PACKAGES,
                R.drawable.ic_permission_install,
                R.string.permission_install_name,
                R.string.permission_install_desc,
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
        binding.title.text = getString(R.string.privacy_permission_title)
        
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
