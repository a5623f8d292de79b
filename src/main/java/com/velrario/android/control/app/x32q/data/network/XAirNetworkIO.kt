/*
 * UDP I/O whose remote port is 10024 until connect sets another.
 */
package com.velrario.android.control.app.x32q.data.network

class XAirNetworkIO : UDPNetworkIO(10024)
