package com.velrario.android.control.app.x32q.data.network.console.channel.items

import com.velrario.android.control.app.x32q.data.network.NetworkBridge
import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapter
import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapterFallbackValue
import com.velrario.android.control.app.x32q.data.network.console.adapters.INodeItemParser
import com.velrario.android.control.app.x32q.data.network.console.adapters.NodeAdapterProxy
import com.velrario.android.control.app.x32q.data.network.console.channel.BaseChannel
import com.velrario.android.control.app.x32q.data.network.console.channel.ChannelProperties

/**
 * Basic Channel Config Entries: ordered by index base zero, if sequence number missing this is index += 1, value is String
 */
open class ConfigData : INodeItemParser {
    var name: DataAdapterFallbackValue? = null   // eg. <Name>
    var color: DataAdapter<Int>? = null// /color  0=OFF, 1=RD 2=GN, 3=YL  4=BL, 5=MG, 6=CY, 7=WH, 8=OFFi, 9=RDi, 10=GNi, 11=YLi, 12=BLi, 13=MGi, 14=CYi, 15=WHi

    var icon:DataAdapter<Int>? = null  // Icon nr
    var preampSource:DataAdapter<Int>? = null   // zero based preamp source index
    var returnSource:DataAdapter<Int>? = null   // return source index
    /**
     * Stays at this value unless the network constructor copies one from the channel properties.
     */
    var fixedHeadampID = FIXED_HEADAMP_NONE
    /**
     * Empty constructor with default values, no adapters are registered
     *
     */
    constructor(){
        // Every adapter here has a null path, so none is registered with the network.
        name = DataAdapterFallbackValue(null,"","IDCA")
        color = DataAdapter(null,7)
        icon = DataAdapter(null,0)

    }
    constructor(
        base: BaseChannel,
        net: NetworkBridge,
        properties: ChannelProperties,
        isX32: Boolean
    ) {
        name =
            DataAdapterFallbackValue("${base.baseOSCPath}$OSC_NAME","",properties.genericName!!)
        // Name, color and return source are registered with true; the preamp source is registered
        // with false.
        net.addDataAdapter(name!!, true)
        color = DataAdapter("${base.baseOSCPath}$OSC_COLOR",7)
        net.addDataAdapter(color!!, true)
        icon = DataAdapter("${base.baseOSCPath}$OSC_ICON",0)
        net.addDataAdapter(icon!!, true)
        fixedHeadampID  = properties.fixedHeadampid

        if (properties.hasInSource) {
            // The X32 reads the input source from a different OSC path.
            if (isX32)
                preampSource = DataAdapter("${base.baseOSCPath}$OSC_INSOURCE_X32", 0)
            else
                preampSource = DataAdapter("${base.baseOSCPath}$OSC_INSOURCE", 0)
            net.addDataAdapter(preampSource!!,false)
        }

        if (properties.hasRetSource) {
            returnSource = DataAdapter("${base.baseOSCPath}$OSC_RETURNSOURCE", 0)
            net.addDataAdapter(returnSource!!, true)
        }

    // Registers this object to parse the whole /config node item by item, in addition to the
    // single value adapters.
    net.addDataAdapter( NodeAdapterProxy("${base.baseOSCPath}/config", this))

    }

    /**
     * Constructor for a generic channel configuration without X32 source paths
     *
     * @param base       channel providing the OSC base path
     * @param net        bridge the adapters are registered with
     * @param properties channel properties to control parse filter
     */
    constructor(
        base: BaseChannel,
        net: NetworkBridge,
        properties: ChannelProperties
    ) : this(base, net, properties, false)

    /**
     * copy constructor, we only copy the initial values, not the dataAdapters
     *
     * @param copySource
     */
    constructor(copySource: ConfigData) {
        // Icon, sources and fixedHeadampID are not copied; they keep their field defaults (null,
        // or FIXED_HEADAMP_NONE).
        this.name = copySource.name?.copyRaw()
        this.color = copySource.color?.copyRaw()
    }



    /*
        * Parse one item of the config node
        *
        * @param index    index of the item in the node
        * @param value    item value string that needs further parsing according to its index
        *
        */
    override fun itemParsed(index: Int, value: String) {
        when (index) {
            1 -> name?.set(value,null)
            // A non-numeric color item is ignored, so the previous value stays.
            2 -> value.toIntOrNull()?.let { color?.set(it,null) }
            3 -> {
                // An empty item is ignored.
                val srcType = value.getOrNull(0) ?: return

                when {
                    // A channel with a preamp source never reaches the return source branch, even
                    // when the prefix is 'U'.
                    this@ConfigData.preampSource != null -> {
                        if (srcType == 'I') {
                            // e.g. "I 15": one based source index after the prefix
                            val sourceIdx = value.substring(2).toIntOrNull()?.let { it - 1 }
                            if (sourceIdx != null) {
                                preampSource?.set(sourceIdx, null)
                            }
                        }
                    }
                    // Needs at least three characters, otherwise substring throws.
                    srcType == 'U' && this@ConfigData.returnSource!= null -> {
                        // two digit source number, halved when more characters follow
                        val returnIdx = value.substring(1, 3)
                            .toIntOrNull()
                            ?.let { stereo ->
                                if (value.length > 3) stereo / 2 else stereo
                            }

                        if (returnIdx != null) {
                            returnSource?.set(returnIdx,null)
                        }
                    }
                }
            }

        }
    }

    companion object {
        /**
         * Marks a channel with no fixed headamp.
         */
        const val FIXED_HEADAMP_NONE = -2
        private const val OSC = "/config/"
        private const val OSC_NAME        = "/config/name"
        private const val OSC_COLOR       = "/config/color"
        private const val OSC_ICON        = "/config/icon"
        private const val OSC_INSOURCE    =  "/config/insrc"
        private const val OSC_INSOURCE_X32 = "/config/source"  // X32 uses a different path
        private const val OSC_RETURNSOURCE =  "/config/rtnsrc"
        }
}
