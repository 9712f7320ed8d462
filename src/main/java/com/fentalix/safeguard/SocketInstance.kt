package com.fentalix.safeguard

import io.socket.client.IO
import io.socket.client.Socket
import java.net.URISyntaxException

object SocketInstance {
    lateinit var mSocket: Socket

    @Synchronized
    fun setSocket() {
        try {
            mSocket= IO.socket("http://203.0.113.10:3000");
        } catch (urlSyntaxException: URISyntaxException) {
        }
    }

    @Synchronized
    fun getSocket(): Socket {
        return mSocket
    }

    @Synchronized
    fun establishConnection() {
        mSocket.connect()
    }

    @Synchronized
    fun closeConnection() {
        mSocket.disconnect()
    }
}
