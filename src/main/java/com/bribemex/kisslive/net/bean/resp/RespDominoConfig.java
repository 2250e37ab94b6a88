/*
 * Holds a rule text, a list of gold options as strings, and a map from string keys to
 * RewardGoldEntity.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.net.bean.entity.RewardGoldEntity;

import java.util.List;
import java.util.Map;

public class RespDominoConfig {
    public String gameRule;//	活动规则
    public List<String> configGoldList;//	礼物金币选择列表
    public Map<String, RewardGoldEntity> configRewardGoldMap;
}
