package com.velrario.android.control.app.x32q.data.network.console.channel.idca

import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapter
import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapterFallbackValue
import com.velrario.android.control.app.x32q.data.network.console.channel.items.ConfigData

/**
 * Basic Channel Config Entries: ordered by index base zero, if sequence number missing this is index += 1, value is String
 */
class IDCA_ConfigData() : ConfigData() {
    /**
     * Overrides the no-arg ConfigData defaults: the fallback name becomes "IDCA" and the color
     * becomes 8.
     */
    init {
        // The null path means no OSC address is set.
        super.name = DataAdapterFallbackValue(null,"IDCA","IDCA")
        super.color = DataAdapter(null, 8)

    }

}
