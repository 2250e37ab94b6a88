/*
 * Chooses and inflates the row layout and view holder for a chat list view type.
 * getViewHolderByType tests viewType in order against NetEase MsgTypeEnum values and fixed integer
 * codes, and the first match wins. Every branch inflates with attachToRoot false, so the parent
 * only supplies layout parameters and the row is not added to it here. Any unmatched type falls
 * back to the unknown-message row. Many holders also receive isInRoom, while the hello-count,
 * empty, resend and both feedback holders are built without it.
 */
package com.bribemex.kisslive.nim.recent.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribemex.kisslive.R;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

public class MsgViewHolderFactory {

	/**
	 * The billiards, domino and gift holders take a primitive boolean, so isInRoom is unboxed for
	 * them and must be non-null whenever one of those types is built.
	 */
	public static TViewHolder getViewHolderByType(int viewType, ViewGroup parent, Boolean isInRoom) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		if (viewType == MsgTypeEnum.text.getValue()) {
			View view = inflater.inflate(R.layout.nim_message_text_item, parent, false);
			return new MsgViewHolderText(view, isInRoom);
		} else if (viewType == MsgTypeEnum.image.getValue()) {
			View view = inflater.inflate(R.layout.nim_message_image_item, parent, false);
			return new MsgViewHolderImage(view, isInRoom);
		} else if (viewType == MsgTypeEnum.video.getValue()) {
			View view = inflater.inflate(R.layout.nim_message_video_item, parent, false);
			return new MsgViewHolderVideo(view, isInRoom);
		} else if (viewType == 8) { // 礼物消息
			View view = inflater.inflate(R.layout.nim_message_gift_item, parent, false);
			return new MsgViewHolderGift(view, isInRoom);
		} else if (viewType == MsgTypeEnum.audio.getValue()) {
			View view = inflater.inflate(R.layout.nim_message_item_audio, parent, false);
			return new MsgViewHolderAudio(view, isInRoom);
		} else if (viewType == 111) {
			// Codes 111 and 113 through 118 all produce the same room-invite layout and holder.
			// 112 is not among them and ends up in a later branch or the fallback.
			View view = inflater.inflate(R.layout.nim_message_room_invite_item, parent, false);
			return new MsgViewHolderRoomInvite(view, isInRoom);
		} else if (viewType == 113) {
			View view = inflater.inflate(R.layout.nim_message_room_invite_item, parent, false);
			return new MsgViewHolderRoomInvite(view, isInRoom);
		} else if (viewType == 114) {
			View view = inflater.inflate(R.layout.nim_message_room_invite_item, parent, false);
			return new MsgViewHolderRoomInvite(view, isInRoom);
		} else if (viewType == 115) {
			View view = inflater.inflate(R.layout.nim_message_room_invite_item, parent, false);
			return new MsgViewHolderRoomInvite(view, isInRoom);
		} else if (viewType == 116) {
			View view = inflater.inflate(R.layout.nim_message_room_invite_item, parent, false);
			return new MsgViewHolderRoomInvite(view, isInRoom);
		} else if (viewType == 117) {
			View view = inflater.inflate(R.layout.nim_message_room_invite_item, parent, false);
			return new MsgViewHolderRoomInvite(view, isInRoom);
		} else if (viewType == 118) {
			View view = inflater.inflate(R.layout.nim_message_room_invite_item, parent, false);
			return new MsgViewHolderRoomInvite(view, isInRoom);
		} else if (viewType == -4) {
			// The negative codes select rows that are not ordinary messages. -4 shows a hello
			// count, while -2 and -3 inflate two different tip layouts that share
			// MsgViewHolderEmpty, because neither needs binding.
			View view = inflater.inflate(R.layout.nim_message_hello_count, parent, false);
			return new MsgViewHolderHelloCount(view);
		} else if (viewType == -2) {
			View view = inflater.inflate(R.layout.nim_message_stranger_setting_tip, parent, false);
			return new MsgViewHolderEmpty(view);
		} else if (viewType == -3) {
			View view = inflater.inflate(R.layout.nim_message_be_reject_tip, parent, false);
			return new MsgViewHolderEmpty(view);
		} else if (viewType == 61) {
			View view = inflater.inflate(R.layout.nim_message_emoji_item, parent, false);
			return new MsgViewHolderEmoji(view, isInRoom);
		} else if (viewType == 252) {
			View view = inflater.inflate(R.layout.nim_message_ludo_invite_item, parent, false);
			return new MsgViewHolderLudoInvite(view, isInRoom);
		} else if (viewType == 261) {
			View view = inflater.inflate(R.layout.nim_message_domino_invite_item, parent, false);
			return new MsgViewHolderDominoInvite(view, isInRoom);
		} else if (viewType == 266) {
			View view = inflater.inflate(R.layout.nim_message_new_ludo_invite_item, parent, false);
			return new MsgViewHolderNewLudoInvite(view, isInRoom);
		} else if (viewType == 269) {
			View view = inflater.inflate(R.layout.nim_message_billiards_invite_item, parent, false);
			return new MsgViewHolderBilliardsInvite(view, isInRoom);
		} else if (viewType == 318 ||
				viewType == 319 ||
				viewType == 317 ||
				viewType == 321) {
			// These four codes share one layout and holder. This is the only holder here that also
			// receives viewType itself.
			View view = inflater.inflate(R.layout.nim_message_sud_game_invite_item, parent, false);
			return new MsgViewHolderSUDGameInvite(view, isInRoom, viewType);
		} else if (viewType == 254) {
			View view = inflater.inflate(R.layout.nim_message_relation_invite_item, parent, false);
			return new MsgViewHolderRelationInvite(view, isInRoom);
		} else if (viewType == 256) {
			View view = inflater.inflate(R.layout.nim_message_relation_feedback_item, parent, false);
			return new MsgViewHolderRelationFeedBack(view);

		} else if (viewType == 281) {
			View view = inflater.inflate(R.layout.nim_message_umo_invite_item, parent, false);
			return new MsgViewHolderUmoInvite(view, isInRoom);
		} else if (viewType == MsgTypeEnum.tip.getValue() || viewType == -101) {
			// The NetEase tip type and -101 share the resend row. Because this test comes after
			// the numeric checks above, an earlier branch would win if the tip value matched one
			// of them.
			View view = inflater.inflate(R.layout.nim_message_resend_item, parent, false);
			return new MsgViewHolderReSend(view);
		} else if (viewType == 283) {
			// Uses the same layout as code 256 but binds it with a different holder.
			View view = inflater.inflate(R.layout.nim_message_relation_feedback_item, parent, false);
			return new MsgViewHolderTransferFeedBack(view);

		} else if (viewType == 287) {
			View view = inflater.inflate(R.layout.nim_message_store_give_away_item, parent, false);
			return new MsgViewHolderStoreGiveAway(view, isInRoom);
		} else if (viewType == 293) {
			View view = inflater.inflate(R.layout.nim_message_baloot_invite_item, parent, false);
			return new MsgViewHolderBalootInvite(view, isInRoom);
		} else {
			// Unrecognized types fall back to this generic row rather than failing.
			View view = inflater.inflate(R.layout.nim_message_item_unknown, parent, false);
			return new MsgViewHolderUnknown(view, isInRoom);
		}
	}
}
