// Stand-in for the Agora RTC SDK's client role options: carried with a role change.
package io.agora.rtc2;

public class ClientRoleOptions {
    public int audienceLatencyLevel = 2;
}
