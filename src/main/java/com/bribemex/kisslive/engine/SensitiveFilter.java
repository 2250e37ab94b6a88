/*
 * Keeps three sensitive-word lists (room info, user info, messages) and turns each into a
 * character trie used to find, test and mask words in text. The constructor reads the lists cached
 * in MMKV, and if any of the three is empty it fetches all of them through AppApi, caches them and
 * builds the tries in the success callback. CheckSensitiveWord walks one trie from a start index,
 * and getSensitiveWord, isContainSensitiveWord and replaceSensitiveWord call it at successive
 * start positions. Until setupKeyWords has run, the trie fields are null and every check finds
 * nothing.
 */
package com.bribemex.kisslive.engine;

import android.text.TextUtils;

import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.bean.resp.RespSensitiveWord;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper;
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber;
import com.bribemex.kisslive.util.CollectionUtil;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SensitiveFilter {

    /**
     * Values for the type argument that select which trie is walked; any other non-empty value
     * selects an empty map, so nothing matches.
     */
    public static final String matchRoomInfoType = "1";
    public static final String matchUserInfoType = "2";
    public static final String matchMessageType = "3";

    /**
     * With minMatchType the walk stops at the first complete word on the path (the shortest); with
     * maxMatchType it keeps going and reports the longest one.
     */
    public static final int minMatchType = 1;  // 最小匹配规则
    public static final int maxMatchType = 2;

    private static SensitiveFilter filter;

    /**
     * Trie nodes map a Character to a child node, plus a String key "isEnd" holding "1" when a
     * word ends at that node and "0" otherwise; null until setupKeyWords assigns them.
     */
    private HashMap messageWordMap;
    private HashMap userInfoWordMap;
    private HashMap roomInfoWordMap;

    @SuppressWarnings("rawtypes")
    private SensitiveFilter() {

        String sensitiveRoomInfoWord = MMKVUtil.getInstance().decodePrimitive("room_info_word_content", String.class);
        String sensitiveUserInfoWord = MMKVUtil.getInstance().decodePrimitive("user_info_word_content", String.class);
        String sensitiveMessageWord = MMKVUtil.getInstance().decodePrimitive("message_word_content", String.class);
        // If any one cached list is missing, all three are fetched again, and the tries stay null
        // until the response arrives.
        if (TextUtils.isEmpty(sensitiveRoomInfoWord) || TextUtils.isEmpty(sensitiveUserInfoWord) || TextUtils.isEmpty(sensitiveMessageWord)) {
            AppApi.getSensitiveWord()
                    .compose(RxSchedulersHelper.threadOnIOMain())
                    .subscribe(new DefaultSubscriber<RespSensitiveWord>(RespSensitiveWord.class.getSimpleName()) {
                        @Override
                        public void onSuccess(RespSensitiveWord bean) {
                            // A response with any empty list is dropped: nothing is cached and no
                            // trie is built.
                            if (CollectionUtil.isEmpty(bean.roomInfoWord) || CollectionUtil.isEmpty(bean.userInfoWord) || CollectionUtil.isEmpty(bean.messageWord)) {
                                return;
                            }

                            MMKVUtil.getInstance().encodePrimitive("sensitive_word_version", bean.sensitiveWordsVersion);
                            MMKVUtil.getInstance().encodePrimitive("room_info_word_content", GsonManager.parseBean2Json(bean.roomInfoWord));
                            MMKVUtil.getInstance().encodePrimitive("user_info_word_content", GsonManager.parseBean2Json(bean.userInfoWord));
                            MMKVUtil.getInstance().encodePrimitive("message_word_content", GsonManager.parseBean2Json(bean.messageWord));

                            SensitiveFilter.this.setupKeyWords(bean.roomInfoWord.toArray(new String[0]), bean.userInfoWord.toArray(new String[0]), bean.messageWord.toArray(new String[0]));
                        }

                        // Errors are ignored, and since getInstance builds the object once, the
                        // tries then stay null for the rest of the process.
                        @Override
                        public void onApiError(int errorCode, String errorMsg, Object ext) {
                        }

                        @Override
                        public void onNetError(String errorMsg) {
                        }
                    });
        } else {
            List roomInfoWords = GsonManager.getDefaultGson().fromJson(sensitiveRoomInfoWord, new TypeToken<List<String>>() {
            }.getType());
            List userInfoWords = GsonManager.getDefaultGson().fromJson(sensitiveUserInfoWord, new TypeToken<List<String>>() {
            }.getType());
            List messageWords = GsonManager.getDefaultGson().fromJson(sensitiveMessageWord, new TypeToken<List<String>>() {
            }.getType());
            // One empty list is enough to leave all three tries unbuilt.
            if (CollectionUtil.isEmpty(roomInfoWords) || CollectionUtil.isEmpty(userInfoWords) || CollectionUtil.isEmpty(messageWords)) {
                return;
            }
            SensitiveFilter.this.setupKeyWords((String[]) roomInfoWords.toArray(new String[0]), (String[]) userInfoWords.toArray(new String[0]), (String[]) messageWords.toArray(new String[0]));
        }
    }

    @SuppressWarnings("rawtypes")
    private HashMap addSensitiveWordToHashMap(Set<String> keyWordSet) {
        // Words share prefix nodes, e.g. "ab" and "ac" both sit under a single 'a' node.
        HashMap wordMap = new HashMap(keyWordSet.size()); // 初始化容量
        Map nowMap;
        Map<String, String> newWordMap;
        for (String key : keyWordSet) {
            nowMap = wordMap;
            // Inserting "abc" into an empty map gives {a:{isEnd:0, b:{isEnd:0, c:{isEnd:1}}}};
            // inserting "ab" afterwards only sets the b node's isEnd to "1" and keeps its c child.
            for (int i = 0; i < key.length(); i++) {
                char keyChar = key.charAt(i); // 转换成char型
                Object tempMap = nowMap.get(keyChar); // 获取
                if (tempMap != null) { // 如果存在该key，直接赋值
                    nowMap = (Map) tempMap;
                } else { // 不存在则，则构建一个新的map，同时将isEnd设置为0，因为他不是最后一个
                    newWordMap = new HashMap<>();
                    newWordMap.put("isEnd", "0"); // 不是最后一个
                    nowMap.put(keyChar, newWordMap);
                    nowMap = newWordMap;
                }
                // An empty key never enters the loop and adds nothing to the trie.
                if (i == key.length() - 1) {
                    nowMap.put("isEnd", "1"); // 最后一个
                }
            }
        }
        return wordMap;
    }

    /**
     * Each element must be non-null, since toLowerCase is called on it.
     */
    public static String[] convertToLowerCase(String[] array) {
        String[] result = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i].toLowerCase();
        }
        return result;
    }

    /**
     * Lazy creation without locking; the first call starts the cache read or the network fetch.
     */
    public static SensitiveFilter getInstance() {
        if (filter == null) {
            filter = new SensitiveFilter();
        }
        return filter;
    }

    /**
     * 获取符合的数量
     *
     * @param txt       文字
     * @param beginIndex 开始位置
     * @param matchType  匹配规则 1：最小匹配规则，2：最大匹配规则
     * @param type       敏感词类别 1：房间信息，2：用户信息，3：消息
     * @return 匹配到的敏感词长度，未匹配为0
     */
    @SuppressWarnings("rawtypes")
    public int CheckSensitiveWord(String txt, int beginIndex, int matchType, String type) {
        int matchFlag = 0; // 匹配标识数默认为0
        int endLength = 0;
        boolean flag = false; // 敏感词结束标识位
        // Lowercased so it lines up with the tries, which setupKeyWords builds from lowercased
        // words.
        txt = txt.toLowerCase();
        // 过滤配置
        Map nowMap = null;
        // A null or empty type leaves nowMap null, so the method returns 0.
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case matchRoomInfoType:
                    nowMap = roomInfoWordMap;
                    break;
                case matchUserInfoType:
                    nowMap = userInfoWordMap;
                    break;
                case matchMessageType:
                    nowMap = messageWordMap;
                    break;
                default:
                    nowMap = new HashMap<>();
                    break;
            }
        }
        if (nowMap == null || nowMap.isEmpty()) {
            return 0;
        }

        // Trace with words "ab" and "abc" on text "abcd" from 0: 'a' gives count 1, 'b' ends a
        // word so endLength is 2 and the minimum rule stops there with 2; the maximum rule goes
        // on, 'c' gives endLength 3, 'd' has no node, and 3 is returned.
        for (int i = beginIndex; i < txt.length(); i++) {
            char word = txt.charAt(i);
            // The char is boxed to Character, matching the keys from addSensitiveWordToHashMap, so
            // it never clashes with the String key "isEnd".
            nowMap = (Map) nowMap.get(word); // 获取指定key
            if (nowMap != null) { // 存在，则判断是否为最后一个
                matchFlag++; // 找到相应key，匹配标识+1
                if ("1".equals(nowMap.get("isEnd"))) { // 如果为敏感词结尾
                    flag = true; // 结束标志位为true
                    endLength = matchFlag;
                    if (minMatchType == matchType) { // 最小规则，直接返回,最大规则还需继续查找
                        break;
                    }
                }
            } else { // 不存在，直接返回
                break;
            }
        }
        matchFlag = endLength;
        // One-character words are never reported: the word "x" gives endLength 1, which becomes 0.
        if (matchFlag < 2 || !flag) { // 长度必须大于等于2
            matchFlag = 0;
        }
        return matchFlag;
    }

    /**
     * Returns the distinct matched substrings of the original text; after a hit, scanning resumes
     * just past it, so overlapping matches are not reported.
     */
    public Set<String> getSensitiveWord(String txt, int matchType, String type) {
        if (TextUtils.isEmpty(txt)){
            return new HashSet<>();
        }

        Set<String> sensitiveWordList = new HashSet<>();
        for (int i = 0; i < txt.length(); i++) {
            int length = CheckSensitiveWord(txt, i, matchType, type); // 判断是否包含敏感字符
            if (length > 0) { // 存在,加入list中
                sensitiveWordList.add(txt.substring(i, i + length));
                // A hit at i = 2 of length 3 sets i to 4, and the loop increment moves on to 5.
                i = i + length - 1; // 减1的原因，是因为for会自增
            }
        }

        return sensitiveWordList;
    }

    /**
     * True when any start position gives a match of two or more characters under the minimum rule.
     */
    public boolean isContainSensitiveWord(String txt, String type) {
        boolean flag = false;
        for (int i = 0; i < txt.length(); i++) {
            int matchFlag = CheckSensitiveWord(txt, i, minMatchType, type); // 判断是否包含敏感字符
            if (matchFlag > 0) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Each distinct word found is replaced at every place it occurs in the whole text by
     * replaceChar repeated word.length() times; on an exception the text replaced so far is
     * returned.
     */
    public String replaceSensitiveWord(String txt, int matchType, String replaceChar, String type) {
        String resultTxt = txt;
        Set<String> set = getSensitiveWord(txt, matchType, type); // 获取所有的敏感词
        try {
            Iterator<String> iterator = set.iterator();
            String word;
            String replaceString;
            while (iterator.hasNext()) {
                word = iterator.next();
                replaceString = getReplaceChars(replaceChar, word.length());
                // replaceAll treats word as a regex, so it is quoted to match literally.
                word = Pattern.quote(word);
                // quoteReplacement keeps any '$' or '\' in replaceChar literal instead of treating
                // it as a group reference.
                resultTxt = resultTxt.replaceAll(word, Matcher.quoteReplacement(replaceString));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultTxt;
    }

    /**
     * "*" with length 3 gives "***"; a length of 0 or 1 still gives one copy.
     */
    private String getReplaceChars(String replaceChar, int length) {
        StringBuilder resultReplace = new StringBuilder(replaceChar);
        for (int i = 1; i < length; i++) {
            resultReplace.append(replaceChar);
        }
        return resultReplace.toString();
    }

    /**
     * Replaces all three tries at once; words are lowercased first, so duplicates that differ only
     * in case become a single entry in the HashSet.
     */
    public void setupKeyWords(String[] sensitiveRoomWords, String[] sensitiveUserWords, String[] sensitiveMessageWords) {
        // 为三类敏感词分别构建字典树
        roomInfoWordMap = addSensitiveWordToHashMap(new HashSet<>(Arrays.asList(convertToLowerCase(sensitiveRoomWords))));
        userInfoWordMap = addSensitiveWordToHashMap(new HashSet<>(Arrays.asList(convertToLowerCase(sensitiveUserWords))));
        messageWordMap = addSensitiveWordToHashMap(new HashSet<>(Arrays.asList(convertToLowerCase(sensitiveMessageWords))));

    }
}
