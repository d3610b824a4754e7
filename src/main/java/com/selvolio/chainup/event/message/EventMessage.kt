package com.selvolio.chainup.event.message

/** PROVISIONAL (the core area owns EventMessage): an app event, posted through EventDispatcher. */
class EventMessage(val msgType: Int) {
    var msgContent: Any? = null

    fun setContent(content: Any): EventMessage {
        msgContent = content
        return this
    }
}
