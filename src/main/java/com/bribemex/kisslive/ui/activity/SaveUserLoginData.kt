/*
 * Serializes a login response with toJson and passes the string to writeUserDataToFile; a null
 * response or null JSON writes nothing.
 */
package com.bribemex.kisslive.ui.activity

import com.bribemex.kisslive.net.bean.resp.RespLogin
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.writeUserDataToFile

private suspend fun saveUserLoginData(value: RespLogin?) {
    value?.let {
        val jsonString = it.toJson()
        jsonString?.let { str ->
            writeUserDataToFile(str)
        }
    }
}
