/*
 * Bundles startup data: a list of TabMeItemConfig items, a separate nobility entry, int counts for
 * attention, fans and friends, a reward number, a VIP link and a label image URL.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.TabMeItemConfig;

import java.util.List;

public class RespAppInit {
    public List<TabMeItemConfig> itemsConfig;
    public int attentionNumber;
    public int nobilityReward;
    public TabMeItemConfig nobility;
    public String vipUrl;
    public int fansNumber;
    public int friendNumber;
    public boolean hasDynamicAvatarPermission;
    public String userLabelImageUrl;
}
