/*
 * Holds typed references to eleven views of a loading screen: a constraint container, a logo and
 * two side icons, a title, a content layout with four text lines, and a progress bar. It declares
 * only the fields and a constructor that assigns each one once. There are no inflate or bind
 * helpers in this type.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class LoadingViewBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final TextView firstText;
    @NonNull
    public final TextView fourthText;
    @NonNull
    public final ImageView leftIcon;
    @NonNull
    public final ImageView logoImage;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final ImageView rightIcon;
    @NonNull
    public final TextView secondText;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final TextView thirdText;
    @NonNull
    public final TextView titleText;
    /**
     * The parameters run logo, title, left icon, right icon, container, content layout, progress
     * bar, then the first to fourth texts. This is not the order of the field declarations, so a
     * subclass must pass views by this list.
     */
    protected LoadingViewBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView logoImage
        , TextView titleText
        , ImageView leftIcon
        , ImageView rightIcon
        , ConstraintLayout container
        , android.widget.LinearLayout contentLayout
        , ProgressBar progressBar
        , TextView firstText
        , TextView secondText
        , TextView thirdText
        , TextView fourthText
    ) {
        // The three leading arguments go to ViewDataBinding. Every other argument is stored
        // unchanged.
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.firstText = firstText;
        this.fourthText = fourthText;
        this.leftIcon = leftIcon;
        this.logoImage = logoImage;
        this.progressBar = progressBar;
        this.rightIcon = rightIcon;
        this.secondText = secondText;
        this.contentLayout = contentLayout;
        this.thirdText = thirdText;
        this.titleText = titleText;
    }

}
