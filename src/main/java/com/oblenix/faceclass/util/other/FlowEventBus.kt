/*
 * A string-keyed event bus over SharedFlow. Each key lazily gets one MutableSharedFlow with no
 * replay, so collectors see only events emitted after they start. Post and tryPost push into the
 * flow that subscribe collects. The lifecycle variant collects only while the owner is at least
 * CREATED.
 */
package com.oblenix.faceclass.util.other

import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * 功能描述：SharedFlow的作用是让应用layer之间交换数据或消息 /
 *
 */
object FlowEventBus {
    //hashMap存储事件
    private val bus = HashMap<String, MutableSharedFlow<out Any>>()

    //mutableSharedFlow之前添加事件
    @PublishedApi
    internal fun <T> with(key: String): MutableSharedFlow<T> {
        if (!bus.containsKey(key)) {
            // The buffer lets tryPost hand an event on while a subscriber is still collecting.
            bus[key] = MutableSharedFlow<Any>(extraBufferCapacity = 64)
        }
        // This cast is unchecked, so a subscriber's T must match what posters send. Otherwise the
        // mismatch surfaces inside the subscriber's block.
        return bus[key] as MutableSharedFlow<T>
    }

    fun <T> getFlow(action: String): SharedFlow<T> {
        return with<T>(action)
    }

    @MainThread
    suspend fun <T> post(action: String, data: T) {
        with<T>(action).emit(data)
    }

    //非挂起类型发送，协程外可调用
    fun <T : Any> tryPost(action: String, data: T): Boolean {
        // Returns false only when the 64-slot buffer is full and subscribers are still busy. With
        // no subscribers it returns true and the event is dropped.
        return with<T>(action).tryEmit(data)
    }

    //生命周期感应订阅
    @MainThread
    suspend inline fun <reified T> subscribe(
        lifecycle: Lifecycle,
        action: String,
        crossinline block: (T) -> Unit
    ) {
        // Collection is cancelled once the lifecycle drops below CREATED, and events sent after
        // that are missed.
        lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
            with<T>(action).collect {
                block(it)
            }
        }
    }

    //订阅
    @MainThread
    suspend inline fun <reified T> subscribe(
        action: String,
        crossinline block: (T) -> Unit
    ) {
        with<T>(action).collect {
            block(it)
        }
    }

    const val change_socketUrl = "change_socketUrl"
    const val task_action = "task_action"
    const val heart_time = "heart_time"
    const val msg_action = "msg_action"
}
