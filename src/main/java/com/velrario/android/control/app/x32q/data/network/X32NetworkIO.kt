/*
 * UDP I/O whose remote port is 10023 until connect sets another.
 */
package com.velrario.android.control.app.x32q.data.network

class X32NetworkIO : UDPNetworkIO(10023)
