/*
 * Runs a chat screen for one conversation: it loads the message history over Retrofit, then keeps
 * it current from a socket "message" listener and from the user's own sends. All three paths share
 * allMsgs and push it through mAdapter.swapData, then scroll to the end. mData, filled only by the
 * chat request, supplies the other user for outgoing messages and for incoming avatars and names.
 * onStart joins the socket room with "adduser", and onStop sends "exitChat" and closes the socket.
 */
package com.brareto.sa.Ui.Activity

import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.brareto.sa.Base.ParentActivity
import com.brareto.sa.Models.ChatModel
import com.brareto.sa.Models.Data
import com.brareto.sa.Models.Message
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.Network.SocketConnection
import com.brareto.sa.R
import com.brareto.sa.Ui.Adapter.ChatAdapter
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.Constant

import kotlinx.android.synthetic.main.activity_chat.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChatActivity : ParentActivity() {

    var mData: Data? = null
    private var myId = 0

    val mAdapter = ChatAdapter()
    private var conv_id = 0
    override fun getLayoutResource(): Int {
        return R.layout.activity_chat
    }

    override fun initializeComponents() {
        txt_barTitle.setText(getText(R.string.chat))
        // Defaults to 0 when the extra is missing; the same id goes into the chat request, the
        // "adduser" payload and every outgoing message.
        conv_id = intent.getIntExtra("conv_id", 0)
        // The adapter is attached here, before the request callback or the socket listener can
        // swap data or scroll recycler_msg.
        setRec()
        sendRequest()
        connectSocket()
        setActions()
    }

    private fun setActions() {

        butt_barBack.setOnClickListener {
            onBackPressed()
        }


        iv_send.setOnClickListener {


            when {
                // Blank or whitespace-only input is not sent, nor anything before the chat request
                // has given the other user; the text stays in the field.
                editTextMessage.text.isBlank() || mData?.seconduser == null -> {
                }
                else -> {
                    val msg = editTextMessage.text.toString()
                    // The message is shown at once from this local copy, before the server has
                    // seen it.
                    val msgitem = Message(null, msg, "الآن", null, "you", "text", myId, null)

                    allMsgs.add(msgitem)
                    mAdapter.swapData(allMsgs)
                    recycler_msg.scrollToPosition(allMsgs.lastIndex)
                    Log.e("msgs", allMsgs.toString())
                    // The text is read again here, so clearing the field has to come after the
                    // emit.
                    emitSocketMessage("text", editTextMessage.text.toString())
                    editTextMessage.text.clear()

                }
            }


        }


    }

    /**
     * content takes msg and falls back to file, so callers pass only one of them. The receiver
     * comes from mData, so the send button's check must hold.
     */
    private fun emitSocketMessage(type: String, msg: String? = null, file: String? = null) {
        Log.e("socket", "send")
        val data = JSONObject()
        data.put("sender_id", myId.toString())
        // Needs mData from the chat request; the send button waits for it.
        data.put("receiver_id", mData?.seconduser!!.id.toString())
        data.put("conversation_id", conv_id)
        data.put("time_zone", mSharedPrefManager.userData.timeZone)
        data.put("content", msg ?: file)
        data.put("type", type)


        Log.e("addUser", "added")
        Log.e("msgs", data.toString())

        SocketConnection.addEvent("sendmessage", data)


    }

    private fun connectSocket() {


        // The listener reads conversation_id from each incoming message and overwrites conv_id, so
        // later sends use the id the server last sent. Each id is parsed with toString().toInt(),
        // which throws on a non-integer value.
        SocketConnection.getMSocket()!!.connect().on("message") { args ->
            if (  SocketConnection.getMSocket()!!.connected()) {
                Log.e("sig", args.toString())

                val data = args[0] as JSONObject
                Log.e("sig", data.toString())

                        conv_id =  data.get("conversation_id").toString().toInt()

                        val sender_id = data.get("sender_id").toString().toInt()
                        val content = data.get("content").toString()
                        val type = data.get("type").toString()


                        // Until the chat request answers, the message shows without the other
                        // user's name and avatar.
                        val msgitem = Message(mData?.seconduser?.avatar, content, "now", "true", "seconduser", type, sender_id, mData?.seconduser?.name)

                        // Socket listeners are called off the main thread, so the list, the
                        // adapter and RecyclerView are updated here on the UI thread.
                        runOnUiThread(Runnable {
                            allMsgs.add(msgitem)
                            mAdapter.swapData(allMsgs)
                            recycler_msg.scrollToPosition(allMsgs.lastIndex)

                        })


            }
        }
    }
    /**
     * Appended to by sends and by the socket listener, and replaced wholesale when the chat
     * request succeeds.
     */
    var allMsgs: MutableList<Message> = ArrayList()
    private fun sendRequest() {
        showProgressDialog(getString(R.string.please_wait))
        // Sends the stored token after the Bearer prefix, plus the app language, which must be
        // non-null.
        RetroWeb.getClient.chat(conv_id.toString(), Constant.Bearer + mSharedPrefManager.userData.token, mLanguagePrefManager.appLanguage!!).enqueue(object : Callback<ChatModel> {
            override fun onFailure(call: Call<ChatModel>, t: Throwable) {
                hideProgressDialog()
                CommonUtil.makeToast(mContext, getString(R.string.connection_error))
                t.message?.let { Log.e("error", it) }
            }

            override fun onResponse(call: Call<ChatModel>, response: Response<ChatModel>) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    // A successful HTTP reply with isValue false leaves the list as it was and
                    // shows nothing; only onFailure shows a toast.
                    if (response.body()!!.isValue) {
                        mData = response.body()!!.data
                        // From here on, the server's message list is the shared list that later
                        // messages are added to.
                        allMsgs = mData?.messages as MutableList<Message>
                        mAdapter.swapData(allMsgs)
                        recycler_msg.scrollToPosition(allMsgs.lastIndex)

                    }
                }


            }

        })
    }

    private fun setRec() {
        recycler_msg.layoutManager = LinearLayoutManager(this)
        recycler_msg.adapter = mAdapter
        recycler_msg.setHasFixedSize(true)
        recycler_msg.setItemViewCacheSize(20)
        recycler_msg.setDrawingCacheEnabled(true)
        recycler_msg.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
    }

    override fun onStart() {
        super.onStart()
        addSocketConnection()

    }

    /**
     * Both events go out before onClose so they still travel on the open socket.
     */
    override fun onStop() {
        SocketConnection.cancelEvent("addUser")
        SocketConnection.addEvent("exitChat", JSONObject())
        SocketConnection.onClose()
        super.onStop()

    }

    /**
     * Called from every onStart, so returning to the screen joins the room again. myId stays 0
     * until this reads the stored user id.
     */
    private fun addSocketConnection() {

        myId = mSharedPrefManager.userData.id

        val data = JSONObject()
        data.put("conversation", conv_id)
        data.put("client", myId.toString())


        Log.e("addUser", "added")

        SocketConnection.addEvent("adduser", data)
    }

    /**
     * These flags are read by ParentActivity; all of them return false except hideInputType.
     */
    override fun isRecycle(): Boolean {
        return false
    }

    override fun isEnableToolbar(): Boolean {
        return false
    }

    override fun isEnableBack(): Boolean {
        return false
    }

    override fun isFullScreen(): Boolean {
        return false
    }


    override fun hideInputType(): Boolean {
        return true
    }
}
