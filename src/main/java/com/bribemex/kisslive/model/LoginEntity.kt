/*
 * Holds the account details of a login: user profile, login types, phone with area code, email,
 * password and an account login time.
 */
package com.bribemex.kisslive.model

class LoginEntity {
    var userId: String = ""
    var nickName: String = ""
    var avatar: String? = ""
    var thirdLoginType: String = ""  //第三方登录类型
    var areaCode: String = ""
    var phone: String = ""
    var pwd: String = ""
    var email: String = ""
    var accountLoginType: String = ""
    var accountId: String = ""
    var accountUserId: String = ""
    var accountLoginTime = 0L

}
