/*
 * Starts the Compose UI through App() after requesting NEARBY_WIFI_DEVICES on Android 13 and later
 * when it is not yet granted. The request does not block: setContent runs right away, and the
 * result is only logged.
 */
package com.lanvorio.led

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

class MainActivity : ComponentActivity() {

    /**
     * Registered at construction because the activity result API requires registration before the
     * activity is started.
     */
    private val requestNearbyPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            Log.i(TAG, "NEARBY_WIFI_DEVICES granted=$granted")
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ensureNearbyPermission()
        enableEdgeToEdge()
        setContent { App() }
    }

    private fun ensureNearbyPermission() {
        // Below API 33 this permission does not exist, so no request is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.NEARBY_WIFI_DEVICES)
            != PackageManager.PERMISSION_GRANTED
        ) {
            requestNearbyPermission.launch(Manifest.permission.NEARBY_WIFI_DEVICES)
        }
    }

    private companion object {
        const val TAG = "MainActivity"
    }
}
