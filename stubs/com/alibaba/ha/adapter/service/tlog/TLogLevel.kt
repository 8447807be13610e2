// Stand-in for com.alibaba.ha.adapter.service.tlog.TLogLevel of the Alibaba remote log service
// (not served): lowest first.
package com.alibaba.ha.adapter.service.tlog

enum class TLogLevel {
    INFO, ERROR
}
