/*
 * Groups on/off members into one switch. Setting the group from outside sets every member to the
 * same value, and any member change recomputes the group state according to groupMode.
 */
package com.velrario.android.control.app.x32q.data.network.console.adapters.groups

class GroupBooleanAdapter(
    private var groupMode: Int = MODE_PERCENT
) : BaseGroupAdapter<Boolean>(defaultValue = false) {


    override fun updateAdapterValues(newValue: Boolean, oldValue: Boolean) {
        for (adapter in adapters) {
            adapter.set(newValue,this)
        }
    }

    override fun dataChanged(value: Boolean?, sender: Any?, dataAdapter: Any?) {
        if (sender != this) {
            when (groupMode) {
                MODE_PERCENT -> {
                    // At least half must be on: 2 of 4 gives true and 1 of 3 gives false. With no
                    // members 0/0 is NaN, so the result is false, while ALL_ON and ALL_OFF give
                    // true.
                    val on = adapters.count { it.get() }
                    set((on.toFloat() / adapters.size) >= 0.5f, this)
                }

                MODE_ALL_ON -> {
                    set(adapters.all { it.get() }, this)
                }

                MODE_ALL_OFF -> {
                    set(adapters.none { it.get() }, this)
                }
            }
        }
    }

    companion object {
        const val MODE_PERCENT = 0
        const val MODE_ALL_ON = 1
        const val MODE_ALL_OFF = 2
    }
}
