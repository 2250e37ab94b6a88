// Stand-in for the SUD mini-game SDK's settings.
package tech.sud.mgp.core;

public interface ISudCfg {
    void setShowLoadingGameBg(boolean show);
}
