// Stand-in for the Agora RTC SDK's channel media options: a null field leaves the setting as it is.
package io.agora.rtc2;

public class ChannelMediaOptions {
    public Integer clientRoleType;
    public Integer channelProfile;
    public Boolean publishMicrophoneTrack;
    public Boolean autoSubscribeAudio;
}
