/*
 * Holds direct references to the views of the contact screen layout so callers can reach them
 * without repeated lookups. A caller either inflates the layout through one of the inflate
 * overloads or passes an already inflated tree to bind. Both paths end in bind, which looks up
 * each required child by id in a fixed order and builds the instance only when every one is found.
 * The first missing view stops the lookup and raises an exception naming that id, so an instance
 * never holds a null view.
 */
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
 * Immutable holder of views; because the constructor is private, bind is the only way to get an
 * instance.
 */
public final class ContactBinding {
  /**
   * The inflated tree's top view, exposed through getRoot rather than as a public field.
   */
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
  public final TextView txtTitle;

  @NonNull
  public final TextView txtTitleLabel;

  /**
   * Stores references only; bind has already checked that every view exists before this runs.
   */
  private ContactBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnClear,
      @NonNull ImageButton btnClose, @NonNull TextView btnInvite,
      @NonNull ImageView btnSearchIcon, @NonNull ConstraintLayout clCount,
      @NonNull ConstraintLayout clHeader, @NonNull ConstraintLayout clSearch,
      @NonNull ConstraintLayout clTitle, @NonNull EditText etSearchEt, @NonNull ListView rvContact,
      @NonNull TextView tvMenuSearchEmpty, @NonNull TextView txtCountLabel,
      @NonNull TextView txtCountNumber, @NonNull TextView txtTitle,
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
    this.txtTitle = txtTitle;
    this.txtTitleLabel = txtTitleLabel;
  }

  /**
   * Returns the view to pass to setContentView or to add to a container.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so no parent layout params are applied and nothing is attached.
   */
  @NonNull
  public static ContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attaching, then adds the view itself, so the value
    // passed to bind is the layout's own root and never the parent; with attachToParent true,
    // parent must be non-null for addView to run.
    View root = inflater.inflate(R.layout.activity_cu_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails if rootView is not a ConstraintLayout, because of the cast at construction, or if any of
   * the fifteen child ids cannot be found below it.
   */
  @NonNull
  public static ContactBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // id is updated before each lookup so that on a break it holds exactly the id that was not
      // found; for example, if btn_invite is absent, the two earlier lookups succeeded and id
      // names btn_invite.
      id = R.id.btn_clear;
      // A view with the right id but the wrong type surfaces as a ClassCastException at this
      // assignment, not through the missing-view path.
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

      // Reached only when all fifteen lookups returned a view.
      return new ContactBinding((ConstraintLayout) rootView, btnClear, btnClose, btnInvite,
          btnSearchIcon, clCount, clHeader, clSearch, clTitle, etSearchEt, rvContact,
          tvMenuSearchEmpty, txtCountLabel, txtCountNumber, txtTitle, txtTitleLabel);
    }
    // Turns the numeric id into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports only the first absent view; ids after it in the order are never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
