package com.velrario.android.control.app.x32q.data.network.console.channel.imca

import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapter
import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapterFallbackValue
import com.velrario.android.control.app.x32q.data.network.console.channel.items.ConfigData

/**
 * Basic Channel Config Entries: ordered by index base zero, if sequence number missing this is index += 1, value is String
 */
class IMCA_ConfigData(index:Int) : ConfigData() {
    init {
        // Index is zero based, so index 0 gives the default name "MCA 1".
        super.name = DataAdapterFallbackValue(null,"MCA "+(index+1),"MCA "+(index+1))
        // Color 8 is listed as OFFi in ConfigData's color table.
        super.color = DataAdapter(null, 8)

    }

}
