/*
 * Holds one process-wide socket.io client for Urls.SOCKET_LINK and wraps connecting, listening,
 * emitting and closing. The socket is created in init when the object is first used, and
 * setMSocket can replace it. Every other method acts on whichever socket is current at the time of
 * the call.
 */
package com.brareto.sa.Network

import android.util.Log
import com.github.nkzawa.socketio.client.IO
import com.github.nkzawa.socketio.client.Socket
import java.net.URISyntaxException
import org.json.JSONObject

object SocketConnection {

    private var mSocket: Socket? = null

    init {
        try {
            // On a bad URI, mSocket stays null. connect and onClose then do nothing, while
            // onListen, addEvent and cancelEvent throw NullPointerException.
            this.mSocket = IO.socket(Urls.SOCKET_LINK)
        } catch (e: URISyntaxException) {
            e.message?.let { Log.e("error", it) }
        }

    }

    fun getMSocket(): Socket? {
        return mSocket
    }

    fun setMSocket(mSocket: Socket?) {
        SocketConnection.mSocket = mSocket
    }


    // main method to connect socket
    fun connect() {
        mSocket?.connect()

    }

    /**
     * Calls connect each time before registering the listener. The callback's flag reports whether
     * the socket is connected at the moment the event arrives.
     */
    fun onListen(eventName: String, onConnect: (Boolean, Array<Any>) -> Unit) {
        this.mSocket!!.connect().on(eventName
        ) {
            if (mSocket!!.connected()) {
                onConnect.invoke(true, it)
            } else {
                onConnect.invoke(false, it)
            }
        }

    }

    fun onClose() {
        mSocket?.disconnect()
        mSocket?.close()
    }

    fun addEvent(eventName: String, jsonObject: JSONObject) {
        this.mSocket!!.emit(eventName, jsonObject)
    }

    /**
     * Removes every listener registered for the event.
     */
    fun cancelEvent(eventName: String) {
        this.mSocket!!.off(eventName)
    }

}
