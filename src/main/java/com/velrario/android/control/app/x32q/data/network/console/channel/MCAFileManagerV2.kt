/*
 * Keeps MCA lists in one JSON file in the app's files directory, nested by device IP, then by mix
 * ID as a string. Saving reads the whole map, replaces one bus's list and rewrites the file, so
 * other devices and buses survive. Loading rebuilds each stored entry into a BaseInternalMCA tied
 * to the given console. Both methods log and swallow exceptions.
 */
package com.velrario.android.control.app.x32q.data.network.console.channel

import android.content.Context
import android.util.Log
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File

object MCAFileManagerV2 {
    private val TAG = MCAFileManagerV2::class.java.simpleName
    /**
     * Every device and mix bus shares this single file.
     */
    private const val FILE_NAME = "mca_state_v4.json"

    // Saves and loads of the one file run one at a time, so a save never overwrites another's bus.
    @Synchronized
    fun saveMCAStateForDevice(
        context: Context,
        deviceIp: String,
        mixID: Int,
        mcaStates: List<BaseInternalMCA?>
    ) {
        try {
            val file = File(context.filesDir, FILE_NAME)
            val gson = Gson()
            val rootMap: MutableMap<String, DeviceMCAData> = if (file.exists()) {
                val type = object : TypeToken<MutableMap<String, DeviceMCAData>>() {}.type
                // A null parse result starts an empty map; a parse that throws skips the write.
                gson.fromJson(file.readText(), type) ?: mutableMapOf()
            } else {
                mutableMapOf()
            }

            val deviceData = rootMap.getOrPut(deviceIp) {
                DeviceMCAData()
            }

            // The bus list is replaced whole. Null MCAs and null serializations are dropped, so
            // [a, null, c] stores two entries, made with indices 0 and 2.
            deviceData.mixBuses[mixID.toString()] = mcaStates.mapIndexed { index, mca ->
                mca?.let {
                    it.toCustomSerializedObject(index)?.let { serialized ->
                        gson.fromJson(gson.toJson(serialized), MCAData::class.java)
                    }
                }

            }.filterNotNull().toMutableList()

            file.writeText(gson.toJson(rootMap))
            Log.d(TAG, "\u2705 MCA state saved for $deviceIp mixID=$mixID")
            Log.d(TAG,gson.toJson(rootMap))
        } catch (e: Exception) {
            Log.e(TAG, "\u274c Error saving MCA state", e)
        }
    }

    @Synchronized
    fun loadMCAStateForDevice(
        context: Context,
        deviceIp: String,
        mixID: Int,
        console: BaseConsole
    ): List<BaseInternalMCA>? {
        val file = File(context.filesDir, FILE_NAME)
        // Null means no saved state, the same as an unknown device, an unknown bus or any error
        // below.
        if (!file.exists()) return null

        return try {
            val gson = com.google.gson.Gson()
            val type = object : TypeToken<Map<String, DeviceMCAData>>() {}.type
            val rootMap: Map<String, DeviceMCAData> = gson.fromJson(file.readText(), type)
            val prettyGson = GsonBuilder().setPrettyPrinting().create()
            val formattedJson = prettyGson.toJson(rootMap)
            System.out.println("Loading MCA JSON")
            Log.d(TAG,formattedJson)
            // Each MCAData goes back through JSON into a plain map, where Gson reads numbers as
            // Double, before BaseInternalMCA is built from it.
            rootMap[deviceIp]?.mixBuses?.get(mixID.toString())?.map { serializedMca ->
                BaseInternalMCA(
                    gson.fromJson(
                        gson.toJson(serializedMca),
                        object : TypeToken<Map<String, Any>>() {}.type
                    ),
                    console
                )
            }

        } catch (e: Exception) {
            Log.e(TAG, "\u274c Error loading MCA state", e)
            null
        }
    }
}
