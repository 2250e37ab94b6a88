// Stand-in for the Agora RTC SDK's last-mile probe settings.
package io.agora.rtc2.internal;

public class LastmileProbeConfig {
    public boolean probeUplink;
    public boolean probeDownlink;
    public int expectedUplinkBitrate;
    public int expectedDownlinkBitrate;
}
