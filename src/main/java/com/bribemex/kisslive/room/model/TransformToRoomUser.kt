/*
 * Converts a chatroom user extension attachment into a RoomUser for room display. A null receiver
 * gives a blank RoomUser. Otherwise fields are copied across, numbers and booleans become strings,
 * and the friend relation list is wrapped in a new RelationInfoSimplify.
 */
package com.bribemex.kisslive.room.model

import com.bribemex.kisslive.net.bean.resp.RelationInfoSimplify
import com.bribemex.kisslive.nim.chatroom.module.UserExtAttachment

fun UserExtAttachment?.transformToRoomUser(): RoomUser =
    this?.let { userAttachment ->
        RoomUser().apply {
            userLabelImageUrl = userAttachment.userLabelImageUrl
            userId = userAttachment.userId
            nickName = userAttachment.nickName
            userIdentityId = userAttachment.identityId
            headImg = userAttachment.headImg
            // RoomUser takes age as a String, so the value is converted with toString; vip and
            // familyLevel are converted the same way.
            age = userAttachment.age.toString()
            gender = userAttachment.sex
            nobility = userAttachment.nobility
            vip = userAttachment.costLevel.toString()
            svipLevel = userAttachment.svipLevel
            shortId = userAttachment.shortId
            // True maps to "1" and false to an empty string; invisibilityJoin below follows the
            // same rule, with only an incognitoMode of 1 giving "1".
            isOurUser = if (userAttachment.isOurUser) "1" else ""
            identityIdLevel = userAttachment.identityIdLevel
            /*座驾信息*/
            mountId = userAttachment.horseDressId
            mountUrl = userAttachment.horseDressAnimationUrl
            mountType = userAttachment.horseDressAnimationType
            mountInRoomColor = userAttachment.horseDressInRoomColor
            mountNickNameColor = userAttachment.horseDressNickNameColor
            mountPreview = userAttachment.horseDressImageUrl
            headDressAnimationUrl = userAttachment.headerDressAnimationUrl
            headDressImageUrl = userAttachment.headerDressImageUrl
            /*是否隐身入场*/
            invisibilityJoin = if(1 != userAttachment.incognitoMode) "" else "1"

            /*家族信息*/
            familyName = userAttachment.bhAchName
            familyLevel = userAttachment.bhLevel.toString()
            familyImgUrl = userAttachment.bhAchUrl

            role = userAttachment.role
            // The new RelationInfoSimplify gets only multiRelationList, taken from the
            // attachment's friend relation list.
            relationInfo = RelationInfoSimplify().also { relationInfoSimplify ->
                relationInfoSimplify.multiRelationList = userAttachment.friendRelationInfoList
            }
        }
    } ?: RoomUser()
