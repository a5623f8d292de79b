package com.velrario.android.control.app.x32q.presentation.connection

/**
 * Default content type for device list items: no content type.
 */
internal object DeviceListDefaultContentType :(Any?)->Void? {
    /**
     * Returning null for every item puts all items in one shared content type.
     */
    override fun invoke(item: Any?): Void? {
        return null
    }
}
