/*
 * Click handler that keeps a photo group and five image views and, on each click, passes all six
 * together with the clicked view to the static DynamicPhotoViewGroup.previewFirstOfFive.
 */
package com.bribemex.kisslive.ui.widget;

import android.view.View;

import com.bribemex.kisslive.ui.view.RoundAngleImageView;

public final class PhotoClickListener implements View.OnClickListener {

    /**
     * All references are final and fixed at construction, so one listener instance always forwards
     * the same six objects.
     */
    public final DynamicPhotoViewGroup photoGroup;

    public final RoundAngleImageView photo1;

    public final RoundAngleImageView photo2;

    public final RoundAngleImageView photo3;

    public final RoundAngleImageView photo4;

    public final RoundAngleImageView photo5;

    public PhotoClickListener(DynamicPhotoViewGroup photoGroup, RoundAngleImageView photo1, RoundAngleImageView photo2, RoundAngleImageView photo3, RoundAngleImageView photo4, RoundAngleImageView photo5) {
        this.photoGroup = photoGroup;
        this.photo1 = photo1;
        this.photo2 = photo2;
        this.photo3 = photo3;
        this.photo4 = photo4;
        this.photo5 = photo5;
    }

    @Override
    public final void onClick(View view) {
        // The five photos go in the order they were given to the constructor, so swapping
        // arguments where the listener is built changes which view lands in each slot.
        DynamicPhotoViewGroup.previewFirstOfFive(photoGroup, photo1, photo2, photo3, photo4, photo5, view);
    }
}
