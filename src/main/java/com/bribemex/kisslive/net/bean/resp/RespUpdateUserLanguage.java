/*
 * Declares no fields, so instances carry no data beyond their type.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespUpdateUserLanguage {
}
