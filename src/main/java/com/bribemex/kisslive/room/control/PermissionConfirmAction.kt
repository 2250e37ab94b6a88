/*
 * A single shared instance that can be passed wherever a () -> Unit is expected.
 */
package com.bribemex.kisslive.room.control

/**
 * 权限弹窗 --> 的确认回调：什么也不做
 */
object PermissionConfirmAction : () -> Unit
{

    override fun invoke()
    {
        //
    }

}
