/*
 * Maps a layout resource ID to a new binding built over the inflated view, with one comparison per
 * data-binding layout. The first matching ID constructs its binding from the component and root
 * view, and later checks are not reached. Callers must handle the null returned for any layout not
 * listed.
 */
package com.ixvatix.membership;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.ActivityWebMainBindingImpl;
import app.databinding.ActivityWebSubBindingImpl;
import app.databinding.CommonDialogBindingImpl;
import app.databinding.DoorQrBindingImpl;
import app.databinding.EmptyTitleDialogBindingImpl;
import app.databinding.HeaderBackBindingImpl;
import app.databinding.HeaderCloseBindingImpl;
import app.databinding.IntroBindingImpl;
import app.databinding.LoadingFrameBindingImpl;
import app.databinding.NetworkLayoutBindingImpl;
import app.databinding.WineBarcodeScanBindingImpl;
import com.tnkfactory.offerrer.databinding.ActivityTnkEmbedBindingImpl;

/**
 * The layout-to-binding mapping of the app's data-binding layouts, as the data-binding compiler
 * generates it: DataBindingUtil hands it each inflated layout root.
 */
public final class DataBinderMapperImpl {
    private DataBinderMapperImpl() {
    }

    /** The binding of layoutId over view, or null when the layout is no data-binding layout. */
    public static ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Layout names and binding class names differ for several entries, such as
        // layout_title_gnb to HeaderBackBindingImpl, so each new layout needs its own line here.
        if (layoutId == R.layout.activity_intro) return new IntroBindingImpl(component, view);
        if (layoutId == R.layout.activity_web_main) return new ActivityWebMainBindingImpl(component, view);
        if (layoutId == R.layout.activity_web_sub) return new ActivityWebSubBindingImpl(component, view);
        if (layoutId == R.layout.layout_title_gnb) return new HeaderBackBindingImpl(component, view);
        if (layoutId == R.layout.layout_title_close) return new HeaderCloseBindingImpl(component, view);
        if (layoutId == R.layout.dialog_common) return new CommonDialogBindingImpl(component, view);
        if (layoutId == R.layout.dialog_empty_title) return new EmptyTitleDialogBindingImpl(component, view);
        if (layoutId == R.layout.activity_network_fail) return new NetworkLayoutBindingImpl(component, view);
        if (layoutId == R.layout.activity_door_qr) return new DoorQrBindingImpl(component, view);
        if (layoutId == R.layout.activity_wine_barcode_scan) return new WineBarcodeScanBindingImpl(component, view);
        if (layoutId == R.layout.loading_frame) return new LoadingFrameBindingImpl(component, view);
        // This binding comes from another package but is mapped through the same table.
        if (layoutId == R.layout.activity_tnk_embed) return new ActivityTnkEmbedBindingImpl(component, view);
        return null;
    }
}
