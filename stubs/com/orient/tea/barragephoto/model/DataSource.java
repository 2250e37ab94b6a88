// Stand-in for the barrage library's DataSource: one barrage item, typed so the adapter can pick its layout.
package com.orient.tea.barragephoto.model;

public interface DataSource {
    int getType();
}
