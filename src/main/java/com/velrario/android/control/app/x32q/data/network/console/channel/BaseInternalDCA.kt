/*
 * A channel whose config and on adapter are replaced with group types at construction. getMixID
 * reduces its sources' mix ids to one value.
 */
package com.velrario.android.control.app.x32q.data.network.console.channel

import com.velrario.android.control.app.x32q.data.network.console.adapters.groups.GroupBooleanAdapter
import com.velrario.android.control.app.x32q.data.network.console.channel.idca.IDCA_ConfigData
import com.velrario.android.control.app.x32q.data.network.console.channel.items.IDCASource

class BaseInternalDCA : BaseChannel() {
    /**
     * These are sentinel results of getMixID.
     */
    val MIX_ID_NONE = -101
    val MIX_ID_MIXED = -100
    private val sources = ArrayList<IDCASource>(10) // Expected 10 sources

    init {
        // If setup is called later, it overwrites both fields with the plain types.
        config = IDCA_ConfigData()
        on = GroupBooleanAdapter()
    }

    /**
     * Returns MIX_ID_NONE when there are no sources, the common id when all sources agree, and
     * MIX_ID_MIXED otherwise. For example, ids 2,3,3 go 2 → -100 → -100, so the result is -100;
     * ids 2,2 give 2.
     */
    fun getMixID(): Int {
        if (sources.isEmpty())
            return MIX_ID_NONE
        var mixID = MIX_ID_MIXED
        for (i in sources.indices)
            mixID = if (i == 0)
                sources[i].mixID
            else {
                if (mixID != sources[i].mixID)
                    MIX_ID_MIXED
                else
                    mixID
            }
        return mixID
    }
}
