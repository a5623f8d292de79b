/*
 * Pairs each MCA filter's display label with an optional zero-based MCA index.
 */
package com.velrario.android.control.app.x32q.presentation.main

// MCA Filter Enum
enum class McaFilter(val display: String, val mcaIndex: Int?) {
    /**
     * NONE carries a null index, meaning no MCA group is selected.
     */
    NONE("NONE", null),
    MCA1("1", 0),
    MCA2("2", 1),
    MCA3("3", 2),
    MCA4("4", 3)
}
