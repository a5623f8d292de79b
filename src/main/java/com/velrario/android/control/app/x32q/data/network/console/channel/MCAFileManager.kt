/*
 * Saves MCA state as one JSON array in a fixed file in the app's files directory and reads it
 * back. Saving converts each MCA using its position in the list, then writes the file. Loading
 * parses the array into untyped maps and builds one BaseInternalMCA per map against the given
 * console. Both catch every exception; loading returns null when the file is missing or cannot be
 * read.
 */
package com.velrario.android.control.app.x32q.data.network.console.channel

import android.content.Context
import android.util.Log
import com.velrario.android.control.app.x32q.data.network.console.BaseConsole
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.OutputStreamWriter
import kotlin.io.use

object MCAFileManager {
    private val TAG = MCAFileManager::class.java.getSimpleName()
    private const val FILE_NAME = "mca_state.json"

    fun saveAllMCAState(context: Context, mcaStates: List<BaseInternalMCA>) {
        try {
            val jsonString = serializeAll(mcaStates)
            val file = File(context.filesDir, FILE_NAME)
            // outputStream() truncates an existing file, so each save replaces all of the
            // previously stored state.
            file.outputStream().use { outputStream ->
                OutputStreamWriter(outputStream).use { writer ->
                    writer.write(jsonString)
                }
            }
            Log.d(TAG, "this is the json String")
            Log.d(TAG, jsonString)
        } catch (ex : Exception) {
            ex.printStackTrace()
        }
    }

    fun serializeAll(baseInternalMCAs: List<BaseInternalMCA?>) : String {
        val gson = Gson()

        // The index is the position in the input list, so a null entry still uses up an index and
        // the following MCAs keep their positions.
        val items = baseInternalMCAs.mapIndexed { index, baseInternalMCA ->
            baseInternalMCA?.toCustomSerializedObject(index)
        }
        // The final JSON output is a straightforward array of these objects
        return gson.toJson(items)
    }

    fun loadAllMCAState(context: Context, console: BaseConsole) : List<BaseInternalMCA>? {
        val file = File(context.filesDir, FILE_NAME)

        Log.d(TAG, "Fiel exists ${file.exists()}")
        // Check if our persistent file exists
        if (!file.exists()) {
            // With no saved file the result is null, the same as a failed parse, so callers cannot
            // tell the two cases apart.
            return null
        }

        try {
            val jsonString = file.readText()
            Log.d(TAG, "loading json String")
            Log.d(TAG, jsonString)

            val gson = Gson()
            // The anonymous TypeToken subclass keeps List<Map<String, Any>> available at runtime
            // despite erasure, so Gson builds each array element as a map.
            val listType = object : TypeToken<List<Map<String, Any>>>() {}.type

            // Deserialize into a List of Maps
            val listOfMaps: List<Map<String, Any>> = gson.fromJson(jsonString, listType)

            // Dispatch each map to the constructor
            return listOfMaps.map { serializedMap ->
                BaseInternalMCA(serializedMap, console)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
