package com.bribemex.kisslive.net.bean.resp;

/**
 * 基础返回实体
 */

public class BaseResponseEntity {
}
