/*
 * Base for typed custom attachments: it keeps the type id, unwraps an optionally base64-wrapped
 * payload before calling parseData, and sends packData's output inside the type envelope.
 */
package com.bribemex.kisslive.nim.session.extension;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.util.StringUtil;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public abstract class CustomAttachment implements MsgAttachment
{
    protected int type;
    public static final String BASE_64_KEY = "BASETrans";

    public String debugJSONString="";

    public CustomAttachment(int type)
    {
        this.type = type;
    }

    /**
     * Ignores null data. In debug mode it first keeps the raw payload text in debugJSONString.
     */
    public void fromJson(JSONObject data)
    {
        if (data != null)
        {
            if (DebugLog.logIsOpen)//调试模式下，将json-String取出
            {
                try
                {
                    debugJSONString = data.toJSONString();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (data.containsKey(BASE_64_KEY))//存在这key，说明数据是base64的json。如果不存在则为普通json
            {
                // A decode or parse failure here propagates to CustomAttachParser.parse and is
                // caught there, after the attachment already exists.
                String base64Json = data.getString(BASE_64_KEY);
                String jsonString = StringUtil.getContentFromBase64(base64Json);
                parseData(JSON.parseObject(jsonString));
            }
            else
            {
                parseData(data);
            }
        }
    }

    @Override
    public String toJson(boolean send)
    {
        // The send flag is ignored, so the same envelope is produced either way.
        return CustomAttachParser.packData(type, packData());
    }

    public abstract void parseData(JSONObject data);

    public abstract JSONObject packData();

    public int getType()
    {
        return type;
    }
}
