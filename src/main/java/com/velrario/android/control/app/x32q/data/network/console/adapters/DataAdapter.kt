/*
 * Holds one console parameter, keyed by an OSC address, as a StateFlow value that UI code can
 * observe. Console packets come in through parseData, which converts the packet's argument to the
 * type of the current value. Local changes go through set, which records the sender. When a sender
 * is given, set encodes the value with getDataPacket and sends it over MXQService's network IO.
 * ignoreNextNetwork arms a one-shot flag that makes the next parseData call drop its packet.
 */
package com.velrario.android.control.app.x32q.data.network.console.adapters

import android.util.Log

import com.velrario.android.control.app.x32q.data.network.BaseNetworkIO
import com.velrario.android.control.app.x32q.data.network.osc.OSCPacket
import com.velrario.android.control.app.x32q.data.network.osc.OSCParser_V2
import com.velrario.android.control.app.x32q.service.MXQService

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

open class DataAdapter<T>  constructor(val osc: String?, defaultValue: T) :
    IDataAdapter<T> {

    companion object {
        private const val LOGTAG: String = "DataAdapter"
    }

    /**
     * The runtime type of the default value decides how getDataPacket encodes and how parseData
     * converts; a null default matches no typed branch, so getDataPacket returns null and
     * parseData stores the packet argument unchanged.
     */
    private val _value = MutableStateFlow<T>(defaultValue)
    val valueFlow: StateFlow<T> = _value.asStateFlow()

    val value: T
        get(){
            return _value.value
        }

    /** Who made the last change: set() records its sender, a console packet clears it. */
    @Volatile
    var lastSender: Any? = null
        private set

    /**
     * Replaces the value locally; nothing is sent and lastSender keeps its previous value.
     */
    fun setValue(newValue: T){
        _value.value = newValue
    }

    /**
     * The copy has a null address, so its getRequestPackage and getDataPacket return null and its
     * set never sends; it starts from the current value in its own flow.
     */
    open fun copyRaw(): DataAdapter<T> {
        return DataAdapter<T>(null, _value.value)
    }

    override fun getKey(): String? {
        return osc
    }

    override fun getRequestPackage(): ByteArray? {
        return if (osc != null) OSCParser_V2.buildOSC(osc) else null
    }

    override fun getDataPacket(): ByteArray? {
        // Reading the flow once means the type check and the encoded value come from the same
        // snapshot.
        val valueCopy = _value.value
        when (valueCopy) {
            is Float -> {
                return if (osc != null) OSCParser_V2.buildOSC(osc, valueCopy) else null
            }

            is Int -> {
                return if (osc != null) OSCParser_V2.buildOSC(osc, valueCopy) else null
            }

            is Boolean -> {
                // Booleans go out as Int 1 or 0, matching how parseData reads them back through
                // packet.getBoolean().
                return if (osc != null) OSCParser_V2.buildOSC(osc, if (valueCopy) 1 else 0) else null
            }

            is String -> {
                return if (osc != null) OSCParser_V2.buildOSC(
                    osc,
                    valueCopy
                ) else null
            }
        }
        //TODO support other types
        return null
    }

    //No need to send via network. Just update the value
    //sender = null and no update via network
    override fun parseData(packet: OSCPacket) {
        parseData(packet, false)
    }

    override fun parseData(packet: OSCPacket, sendViaNetwork: Boolean) {
        // Exactly one packet is dropped, whatever it holds; the value, lastSender and the network
        // are left untouched.
        if(ignoreNextNetworkPacket){
            ignoreNextNetworkPacket = false
            return
        }
        lastSender = null
        // The branch follows the type of the stored value, not of the packet: with 0.5f stored, an
        // Int 1 is stored as 1.0f, a String "0.25" as 0.25f, and "abc" keeps 0.5f.
        _value.value = when (_value.value) {
            is Float -> {
                try {
                    when (val data = packet.singleDataValue) {
                        is Float -> data
                        is Int -> data.toFloat()
                        is String -> data.toFloatOrNull() ?: _value.value
                        else -> {
                            println("NIHAS Unsupported float value type: $data (${data?.javaClass?.name})")
                            _value.value
                        }
                    }
                } catch (e: Exception) {
                    println("NIHAS Error casting to Float: ${e.message}")
                    _value.value
                }
            }

            is Boolean -> {
                try {
                    packet.getBoolean()
                } catch (e: Exception) {
                    println("NIHAS Error casting to Boolean: ${e.message}")
                    _value.value
                }
            }

            else -> {
                // Any other stored type, Int and String included, takes the packet argument
                // without conversion; any exception keeps the previous value.
                try {
                    packet.singleDataValue
                } catch (e: Exception) {
                    println("NIHAS Error casting to expected type: ${e.message}")
                    _value.value
                }
            }
        } as T
        Log.d(
            LOGTAG,
            "Packet value: " + osc + " " + value
        )
        // Sends the just-stored value back to the console; skipped without error when the service,
        // its network IO or an encodable packet is missing.
        if (sendViaNetwork) {
            val networkIO: BaseNetworkIO? = MXQService.instance?.networkIO
            if (networkIO != null) {
                val dataPacket = getDataPacket()
                if (dataPacket != null) {
                    networkIO.send(dataPacket)
                }
            }
        }
    }

    //sender = null and no update via network
    //sender != null and no update via network
    //sender != null and update via network
    override fun set(value: T, sender: Any?) {
        lastSender = sender
        _value.value = value
        // A null sender, the default in IDataAdapter, makes this a local update; a non-null sender
        // with an address also sends the encoded value.
        if (sender != null) {
            if (osc != null) {
                val dataPacket = getDataPacket()
                if (dataPacket != null) {
                    MXQService.instance?.networkIO?.send(
                        dataPacket
                    )
                }
            }
        }
    }

    override fun get(): T {
        return _value.value
    }

    override fun removeAllOnDataChangedListener() {
        TODO("Not yet implemented")
    }

    override fun notifyListener(sender: Any?) {
        TODO("Not yet implemented")
    }

    override fun removeOnDataChangedListener(listener: IDataChanged<T>) {
        TODO("Not yet implemented")
    }

    override fun addOnDataChangedListener(
        listener: IDataChanged<T>,
        isUIRelevant: Boolean
    ) {
        TODO("Not yet implemented")
    }

    private var ignoreNextNetworkPacket :Boolean = false
    /**
     * Only the next parseData call is skipped; calling this twice still skips one packet, since
     * the flag is a single Boolean.
     */
    fun ignoreNextNetwork() {
        ignoreNextNetworkPacket = true
    }
}
