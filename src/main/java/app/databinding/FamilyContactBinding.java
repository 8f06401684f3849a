package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.ixvatix.membership.R;

/**
 * Binds the views of activity_cu_family_contact. This is the same set as ContactBinding plus
 * txtSubLabel, and all of them are required.
 */
public final class FamilyContactBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnClear;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final TextView btnInvite;

  @NonNull
  public final ImageView btnSearchIcon;

  @NonNull
  public final ConstraintLayout clCount;

  @NonNull
  public final ConstraintLayout clHeader;

  @NonNull
  public final ConstraintLayout clSearch;

  @NonNull
  public final ConstraintLayout clTitle;

  @NonNull
  public final EditText etSearchEt;

  @NonNull
  public final ListView rvContact;

  @NonNull
  public final TextView tvMenuSearchEmpty;

  @NonNull
  public final TextView txtCountLabel;

  @NonNull
  public final TextView txtCountNumber;

  @NonNull
  public final TextView txtSubLabel;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtTitleLabel;

  /**
   * Argument order must match the call in bind. txtSubLabel sits between txtCountNumber and
   * txtTitle, all TextViews, so a misplaced argument still compiles.
   */
  private FamilyContactBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnClear,
      @NonNull ImageButton btnClose, @NonNull TextView btnInvite,
      @NonNull ImageView btnSearchIcon, @NonNull ConstraintLayout clCount,
      @NonNull ConstraintLayout clHeader, @NonNull ConstraintLayout clSearch,
      @NonNull ConstraintLayout clTitle, @NonNull EditText etSearchEt, @NonNull ListView rvContact,
      @NonNull TextView tvMenuSearchEmpty, @NonNull TextView txtCountLabel,
      @NonNull TextView txtCountNumber, @NonNull TextView txtSubLabel, @NonNull TextView txtTitle,
      @NonNull TextView txtTitleLabel) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnClose = btnClose;
    this.btnInvite = btnInvite;
    this.btnSearchIcon = btnSearchIcon;
    this.clCount = clCount;
    this.clHeader = clHeader;
    this.clSearch = clSearch;
    this.clTitle = clTitle;
    this.etSearchEt = etSearchEt;
    this.rvContact = rvContact;
    this.tvMenuSearchEmpty = tvMenuSearchEmpty;
    this.txtCountLabel = txtCountLabel;
    this.txtCountNumber = txtCountNumber;
    this.txtSubLabel = txtSubLabel;
    this.txtTitle = txtTitle;
    this.txtTitleLabel = txtTitleLabel;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Single-argument form: no parent and no attach, so the root has no container layout params.
   */
  @NonNull
  public static FamilyContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent; with null, addView throws
   * NullPointerException.
   */
  @NonNull
  public static FamilyContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, because attaching through it would return parent instead of the
    // new root that bind expects.
    View root = inflater.inflate(R.layout.activity_cu_family_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FamilyContactBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    // The first missing view ends the lookups, and views after it are not checked.
    missingId: {
      id = R.id.btn_clear;
      ImageView btnClear = ViewBindings.findChildViewById(rootView, R.id.btn_clear);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, R.id.btn_close);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_invite;
      TextView btnInvite = ViewBindings.findChildViewById(rootView, R.id.btn_invite);
      if (btnInvite == null) {
        break missingId;
      }

      id = R.id.btn_search_icon;
      ImageView btnSearchIcon = ViewBindings.findChildViewById(rootView, R.id.btn_search_icon);
      if (btnSearchIcon == null) {
        break missingId;
      }

      id = R.id.cl_count;
      ConstraintLayout clCount = ViewBindings.findChildViewById(rootView, R.id.cl_count);
      if (clCount == null) {
        break missingId;
      }

      id = R.id.cl_header;
      ConstraintLayout clHeader = ViewBindings.findChildViewById(rootView, R.id.cl_header);
      if (clHeader == null) {
        break missingId;
      }

      id = R.id.cl_search;
      ConstraintLayout clSearch = ViewBindings.findChildViewById(rootView, R.id.cl_search);
      if (clSearch == null) {
        break missingId;
      }

      id = R.id.cl_title;
      ConstraintLayout clTitle = ViewBindings.findChildViewById(rootView, R.id.cl_title);
      if (clTitle == null) {
        break missingId;
      }

      id = R.id.et_search_et;
      EditText etSearchEt = ViewBindings.findChildViewById(rootView, R.id.et_search_et);
      if (etSearchEt == null) {
        break missingId;
      }

      id = R.id.rv_contact;
      ListView rvContact = ViewBindings.findChildViewById(rootView, R.id.rv_contact);
      if (rvContact == null) {
        break missingId;
      }

      id = R.id.tv_menu_search_empty;
      TextView tvMenuSearchEmpty = ViewBindings.findChildViewById(rootView, R.id.tv_menu_search_empty);
      if (tvMenuSearchEmpty == null) {
        break missingId;
      }

      id = R.id.txt_count_label;
      TextView txtCountLabel = ViewBindings.findChildViewById(rootView, R.id.txt_count_label);
      if (txtCountLabel == null) {
        break missingId;
      }

      id = R.id.txt_count_number;
      TextView txtCountNumber = ViewBindings.findChildViewById(rootView, R.id.txt_count_number);
      if (txtCountNumber == null) {
        break missingId;
      }

      // Unlike ContactBinding, this binding also requires txt_sub_label, so a layout without it
      // cannot be bound here.
      id = R.id.txt_sub_label;
      TextView txtSubLabel = ViewBindings.findChildViewById(rootView, R.id.txt_sub_label);
      if (txtSubLabel == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, R.id.txt_title);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txt_title_label;
      TextView txtTitleLabel = ViewBindings.findChildViewById(rootView, R.id.txt_title_label);
      if (txtTitleLabel == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws ClassCastException.
      return new FamilyContactBinding((ConstraintLayout) rootView, btnClear, btnClose, btnInvite,
          btnSearchIcon, clCount, clHeader, clSearch, clTitle, etSearchEt, rvContact,
          tvMenuSearchEmpty, txtCountLabel, txtCountNumber, txtSubLabel, txtTitle, txtTitleLabel);
    }
    // Only reached via break, with id set to the view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException carrying the resource name of the missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
