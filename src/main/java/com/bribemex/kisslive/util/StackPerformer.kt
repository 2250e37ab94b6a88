package com.bribemex.kisslive.util

/**
 * Work that has to wait for a suitable screen (a dialog after the room closed, a medal notice
 * while a blocking screen is in front). perform() runs on every change of the current activity,
 * newest first; a task that reports true is done and dropped, one that reports false stays for
 * the next screen. A task put under a key replaces the one waiting under that key.
 */
object StackPerformer {

    interface TaskResumeCallback {
        fun onResume(): Boolean
    }

    private val tasks = LinkedHashMap<String, TaskResumeCallback>()
    private var nextId = 0

    @Synchronized
    fun putPerform(key: String, task: TaskResumeCallback) {
        tasks.remove(key)
        tasks[key] = task
    }

    @JvmStatic
    @Synchronized
    fun addPerform(task: TaskResumeCallback) {
        tasks["task_${nextId++}"] = task
    }

    fun perform() {
        val pending = synchronized(this) { tasks.entries.reversed().map { it.key to it.value } }
        for ((key, task) in pending) {
            if (task.onResume()) {
                synchronized(this) {
                    if (tasks[key] === task) tasks.remove(key)
                }
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun clear() {
        tasks.clear()
    }
}
