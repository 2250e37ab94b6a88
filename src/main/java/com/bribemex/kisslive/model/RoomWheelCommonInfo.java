/*
 * Shared settings for the room wheel: join-count choices, string-to-string text and link maps, a
 * minimum player count, and default, minimum and maximum ticket prices.
 */
package com.bribemex.kisslive.model;

import java.util.List;
import java.util.Map;

public class RoomWheelCommonInfo {

    public List<Integer> wheelJoinListChoice;
    public Map<String, String> wheelIntroduceUrl;
    public Map<String, String> wheelJoinPromptText;
    public Map<String, String> wheelNotJoinPromptText;
    public Map<String, String> wheelJoinTipsText;
    public Map<String, String> ticketsPriceTipsText;
    public int wheelMinPlayer;
    public int maxJoinNumberDefault;
    public int ticketsPriceDefault;
    public int ticketsPriceMax;
    public int ticketsPriceMin;


}
