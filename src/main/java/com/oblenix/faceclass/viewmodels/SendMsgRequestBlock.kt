/*
 * Returns a request-configuring lambda that, once applied to a BodyRequest, sets its body to the
 * JSON of the send list.
 */
package com.oblenix.faceclass.viewmodels

import com.oblenix.faceclass.data.bean.MsgSendDataBean
import com.oblenix.faceclass.util.ext.toJson
import com.drake.net.request.BodyRequest

fun sendMsgRequestBlock(paramList: List<MsgSendDataBean>): BodyRequest.() -> Unit {
    return {
        json(paramList.toJson())
    }
}
