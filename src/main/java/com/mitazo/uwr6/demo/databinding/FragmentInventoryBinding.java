/*
 * Builds a binding for the fragment_inventory layout, either by inflating it or by wrapping an
 * existing view. Under a LinearLayout root it resolves seven children by ID: four buttons, a
 * RecyclerView, a switch and a summary text. Construction happens only inside bind, and only after
 * every lookup succeeds, so each public field is non-null for the life of the instance. A missing
 * ID produces a NullPointerException naming that ID, and a root of the wrong type fails at the
 * cast.
 */
package com.mitazo.uwr6.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.mitazo.uwr6.demo.R;

public final class FragmentInventoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClear;

  @NonNull
  public final MaterialButton btnExportExcel;

  @NonNull
  public final MaterialButton btnExportPdf;

  @NonNull
  public final MaterialButton btnInventory;

  /**
   * Only the RecyclerView reference is held here. No adapter or layout manager is set in this
   * class, so the caller must supply them before items can show.
   */
  @NonNull
  public final RecyclerView listTags;

  @NonNull
  public final MaterialSwitch swSound;

  @NonNull
  public final TextView txtSummary;

  private FragmentInventoryBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClear, @NonNull MaterialButton btnExportExcel,
      @NonNull MaterialButton btnExportPdf, @NonNull MaterialButton btnInventory,
      @NonNull RecyclerView listTags, @NonNull MaterialSwitch swSound,
      @NonNull TextView txtSummary) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnExportExcel = btnExportExcel;
    this.btnExportPdf = btnExportPdf;
    this.btnInventory = btnInventory;
    this.listTags = listTags;
    this.swSound = swSound;
    this.txtSummary = txtSummary;
  }

  /**
   * The return type narrows ViewBinding's View to LinearLayout, so callers get the concrete root
   * without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInventoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with parent but attachToRoot false lets the root take parent-based layout parameters
   * without attaching it yet. The explicit addView then attaches only when asked, and it needs a
   * non-null parent in that case.
   */
  @NonNull
  public static FragmentInventoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_inventory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInventoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Seven lookups run in field order, and the first null ends the block with id still set to
    // that view's ID. For example, if only swSound is absent, six lookups succeed and the sixth,
    // swSound, triggers the break.
    missingId: {
      id = R.id.btnClear;
      MaterialButton btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnExportExcel;
      MaterialButton btnExportExcel = ViewBindings.findChildViewById(rootView, id);
      if (btnExportExcel == null) {
        break missingId;
      }

      id = R.id.btnExportPdf;
      MaterialButton btnExportPdf = ViewBindings.findChildViewById(rootView, id);
      if (btnExportPdf == null) {
        break missingId;
      }

      id = R.id.btnInventory;
      MaterialButton btnInventory = ViewBindings.findChildViewById(rootView, id);
      if (btnInventory == null) {
        break missingId;
      }

      // findChildViewById takes its type from the assignment, so a view with this ID that is not a
      // RecyclerView raises a ClassCastException here, not a null.
      id = R.id.listTags;
      RecyclerView listTags = ViewBindings.findChildViewById(rootView, id);
      if (listTags == null) {
        break missingId;
      }

      id = R.id.swSound;
      MaterialSwitch swSound = ViewBindings.findChildViewById(rootView, id);
      if (swSound == null) {
        break missingId;
      }

      id = R.id.txtSummary;
      TextView txtSummary = ViewBindings.findChildViewById(rootView, id);
      if (txtSummary == null) {
        break missingId;
      }

      // Reached only when all seven views exist. The root cast fails with a ClassCastException
      // unless the layout's root is a LinearLayout.
      return new FragmentInventoryBinding((LinearLayout) rootView, btnClear, btnExportExcel,
          btnExportPdf, btnInventory, listTags, swSound, txtSummary);
    }
    // The numeric ID is converted to its full resource name so the message identifies the missing
    // view, for example one ending in id/txtSummary.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
