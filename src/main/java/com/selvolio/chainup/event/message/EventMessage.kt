/*
 * A fixed type with optional content; setContent returns the message for chaining.
 */
package com.selvolio.chainup.event.message

/** An app event, posted through EventDispatcher. */
class EventMessage(val msgType: Int) {
    var msgContent: Any? = null

    fun setContent(content: Any): EventMessage {
        msgContent = content
        return this
    }
}
