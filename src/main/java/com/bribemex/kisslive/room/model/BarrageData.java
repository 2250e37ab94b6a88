/*
 * A mutable holder for one barrage item that implements the barrage library's DataSource, which
 * reads the item's type through getType. getType and getMessageType both return messageType, so
 * setMessageType sets the value the library sees. Every String field starts as null.
 */
package com.bribemex.kisslive.room.model;

import com.orient.tea.barragephoto.model.DataSource;

import org.jetbrains.annotations.Nullable;

public final class BarrageData implements DataSource {

    private int messageType;

    @Nullable
    private String[] resultUrls;

    @Nullable
    private String content;

    @Nullable
    private String gifUrl;

    @Nullable
    private String nick;

    @Nullable
    private String role;

    /**
     * Starts as true, so a new item has animation on unless setShowAnim(false) is called.
     */
    private boolean showAnim = true;

    @Override
    public int getType() {
        return messageType;
    }

    public final void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public final int getMessageType() {
        return this.messageType;
    }

    /**
     * Keeps the array that is passed in, not a copy, so the caller's later edits to it change this
     * item.
     */
    public final void setResultUrls(@Nullable String[] resultUrls) {
        this.resultUrls = resultUrls;
    }

    @Nullable
    public final String[] getResultUrls() {
        return this.resultUrls;
    }

    public final void setContent(@Nullable String content) {
        this.content = content;
    }

    @Nullable
    public final String getContent() {
        return this.content;
    }

    public final void setGifUrl(@Nullable String gifUrl) {
        this.gifUrl = gifUrl;
    }

    @Nullable
    public final String getGifUrl() {
        return this.gifUrl;
    }

    public final void setNick(@Nullable String nick) {
        this.nick = nick;
    }

    @Nullable
    public final String getNick() {
        return this.nick;
    }

    public final void setRole(@Nullable String role) {
        this.role = role;
    }

    @Nullable
    public final String getRole() {
        return this.role;
    }

    public final boolean getShowAnim() {
        return this.showAnim;
    }

    public final void setShowAnim(boolean showAnim) {
        this.showAnim = showAnim;
    }
}
