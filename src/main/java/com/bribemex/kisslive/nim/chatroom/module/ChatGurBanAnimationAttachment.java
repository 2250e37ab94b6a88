/*
 * Carries an animation description between a JSONObject and public fields. packData copies five
 * strings and serializes the animation map into one JSON string; parseData reverses both steps,
 * using Gson for the map. A field is overwritten only when its key is present, so an instance
 * reused across messages keeps older values for absent keys.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.net.bean.entity.AnimationGurBanEntity;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;
import com.bribemex.kisslive.util.TopLevelKt;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class ChatGurBanAnimationAttachment extends CustomAttachment {
    public String animationName;//动画名称，格式和动画两边要对应
    public String animationUrl;
    public String animationSize;//格式宽高
    public String language;//语言规则
    public String languageUrl;//语言规则url
    /**
     * Sent as a JSON string under the animation key rather than as a nested object, and rebuilt
     * from that string by parseData.
     */
    public Map<String, AnimationGurBanEntity> animation;


    public ChatGurBanAnimationAttachment() {
        super(CustomAttachmentType.gurBanAnimation);
    }

    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("animationName", animationName);
        data.put("animationUrl", animationUrl);
        data.put("animationSize", animationSize);
        data.put("language", language);
        data.put("languageUrl", languageUrl);
        // If this fails, the exception is printed and the animation key is left out, while the
        // five string keys are still returned.
        try {
            String s = TopLevelKt.toJson(animation);
            data.put("animation", s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void parseData(JSONObject data) {
        if (data.containsKey("animationName")) {
            animationName = data.getString("animationName");
        }
        if (data.containsKey("animationUrl")) {
            animationUrl = data.getString("animationUrl");
        }
        if (data.containsKey("animationSize")) {
            animationSize = data.getString("animationSize");
        }
        if (data.containsKey("language")) {
            language = data.getString("language");
        }
        if (data.containsKey("languageUrl")) {
            languageUrl = data.getString("languageUrl");
        }
        if (data.containsKey("animation")) {
            // If the text does not parse as a map of AnimationGurBanEntity, the exception is
            // printed and animation keeps its earlier value.
            try {
                animation = new Gson().fromJson(data.getString("animation"), new TypeToken<Map<String, AnimationGurBanEntity>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
