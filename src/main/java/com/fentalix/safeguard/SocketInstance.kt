/*
 * Keeps one process-wide Socket.IO client for ServiceBuilder.serverUrl. setSocket must run first,
 * because getSocket, establishConnection and closeConnection all read the lateinit mSocket and
 * throw if it was never assigned.
 */
package com.fentalix.safeguard

import com.fentalix.safeguard.api.ServiceBuilder
import io.socket.client.IO
import io.socket.client.Socket
import java.net.URISyntaxException

object SocketInstance {
    lateinit var mSocket: Socket

    @Synchronized
    fun setSocket() {
        try {
            mSocket= IO.socket(ServiceBuilder.serverUrl);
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
