// Stand-in for the Shumei real-time speech moderation SDK's session settings.
package com.ishumei.smrtasr;

public class SessionConfig {
}
