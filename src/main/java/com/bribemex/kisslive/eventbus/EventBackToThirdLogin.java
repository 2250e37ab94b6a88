/*
 * Carries one LoginType value, taken from the constructor and kept in a public field.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.model.LoginType;

public class EventBackToThirdLogin {
    public LoginType loginType;
    public EventBackToThirdLogin(LoginType loginType){
        this.loginType = loginType;
    }
}
