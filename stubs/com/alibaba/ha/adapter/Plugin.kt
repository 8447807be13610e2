// Stand-in for com.alibaba.ha.adapter.Plugin of the Alibaba remote log service (not served).
package com.alibaba.ha.adapter

enum class Plugin {
    tlog
}
