package com.velrario.android.control.app.x32q.data.network.console.channel
