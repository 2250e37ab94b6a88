// Stand-in for the VAP animation player's per-file configuration.
package com.tencent.qgame.animplayer;

public class AnimConfig {
}
