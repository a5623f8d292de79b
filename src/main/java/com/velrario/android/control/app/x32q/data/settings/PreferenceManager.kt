/*
 * Persists the chosen mixer's IP and name, a manually entered IP, a scan address and a per-device
 * selected bus in one private SharedPreferences file. The saved device name is part of the bus
 * key, so bus reads and writes follow whichever name is currently saved.
 */
package com.velrario.android.control.app.x32q.data.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PreferenceManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_BUS_ID = "bus_"

        private const val KEY_DEVICE_IP = "device_ip"
        private const val KEY_DEVICE_NAME = "device_name"

        // Manual connection IP, stored under its own key
        private const val MANUAL_KEY_DEVICE_IP = "manual_device_ip"

        // Address the console scan is sent to
        const val KEY_SCAN_ADDRESS = "scan_address"
    }

    fun saveDeviceIp(ip: String) {
        prefs.edit { putString(KEY_DEVICE_IP, ip) }
    }

    fun saveDeviceName(name: String) {
        prefs.edit { putString(KEY_DEVICE_NAME, name) }
    }

    fun saveSelectedBus(id: Int) {
        // Stores name X with id 5 as "X#$5" under key "bus_X"; with no saved name, both the key
        // and the stored name use the text null.
        val value = "${getDeviceName()}#$$id"
        prefs.edit { putString(KEY_BUS_ID + getDeviceName(), value) }
    }

    fun getSelectedBus(): Pair<String?, Int?> {
        // Returns (null, null) when nothing is stored for this name; splitting "X#$5" gives ("X",
        // 5), and an id that does not parse yields a null second value.
        val stored = prefs.getString(KEY_BUS_ID + getDeviceName(), null) ?: return Pair(null, null)
        val parts = stored.split("#$")
        return Pair(parts.getOrNull(0), parts.getOrNull(1)?.toIntOrNull())
    }

    fun getDeviceIp(): String? = prefs.getString(KEY_DEVICE_IP, null)
    fun getDeviceName(): String? = prefs.getString(KEY_DEVICE_NAME, null)

    /**
     * Falls back to the IPv4 limited broadcast address when no scan address has been saved.
     */
    fun getScanAddress(): String = prefs.getString(KEY_SCAN_ADDRESS, null) ?: "255.255.255.255"

    fun saveManualDeviceIp(ip: String) {
        prefs.edit { putString(MANUAL_KEY_DEVICE_IP, ip) }
    }

    fun getManualDeviceIp(): String? {
        return prefs.getString(MANUAL_KEY_DEVICE_IP, null)
    }

    /**
     * Only the saved IP and name are removed; the manual IP and the per-device bus entries remain.
     */
    fun clearDeviceIp() {
        prefs.edit { remove(KEY_DEVICE_IP) }
        prefs.edit { remove(KEY_DEVICE_NAME) }
    }
}
