package com.bribemex.kisslive.net.bean.resp;

/**
 * Order fields echoed back on submit. Primitives read 0 when unset, so lat and lng of 0.0 cannot
 * tell a missing location from a real one.
 */
public class RespWriteOrder {

    public int sendServiceNum;
    public long orderTimeStamp;//提交时回传,下单请求时间戳
    public int orderNum;//提交时回传,下单数量
    public int orderPrice;//提交时回传,下单总价格(金额)
    public double lat;//提交时回传,下单纬度, 线下订单
    public String title;//文档会话弹出框标题
    public int masterPrice;
    public String error;//错误提示
    public String serviceName;
    public String serviceLevel;
    public String serviceTagName;//标签
    public String serviceId;
    public String sex;
    public String text;
    public String isOffline;//是否线下服务 Y|N
    public String description;
    public int middlePrice;//价格（中级）
    public int superExpertPrice;
    public int expertPrice;//价格（专家）
    public String serviceTagId;
    public int juniorPrice;
    public int seniorPrice;
    public double lng;//提交时回传,下单经度, 线下订单
    public String payNumDesc;
    public String serviceUnit;//服务单位  文档会话弹出框计量单位传回(h|M)  h-小时 M-分钟
    public long startTime;//文档会话弹出框使用开始时间传回
    public String orderId;
    public String position;//线下服务拦截弹出框补充信息位置传回
}
