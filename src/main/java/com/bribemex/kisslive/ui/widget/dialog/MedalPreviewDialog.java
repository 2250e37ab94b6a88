/*
 * Fills a medal preview dialog from its arguments: the name from "medalName", or null when there
 * are no arguments, and an SVGA animation from "medalUrl".
 */
package com.bribemex.kisslive.ui.widget.dialog;

import androidx.appcompat.widget.AppCompatTextView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.interfaces.Layout;
import com.bribemex.kisslive.util.TopLevelKt;
import com.opensource.svgaplayer.SVGAImageView;

@Layout(R.layout.dialog_medal_preview)
public final class MedalPreviewDialog extends BaseDialog {

    @Override
    protected void init() {
        TopLevelKt.text((AppCompatTextView) getView().findViewById(R.id.medalNameTv), getArguments() != null ? getArguments().getString("medalName") : null);
        if (getArguments() != null) {
            String medalUrl = getArguments().getString("medalUrl");
            // Without a URL the SVGA view is left unloaded.
            if (medalUrl != null) {
                TopLevelKt.svga((SVGAImageView) getView().findViewById(R.id.iv), medalUrl);
            }
        }
    }
}
