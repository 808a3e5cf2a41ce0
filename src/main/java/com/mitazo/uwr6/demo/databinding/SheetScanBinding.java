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

import com.mitazo.uwr6.demo.R;

/**
 * Binding for sheet_scan, the device-scan bottom sheet. Both views are required.
 */
public final class SheetScanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView listDevices;

  @NonNull
  public final TextView txtScanStatus;

  private SheetScanBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView listDevices,
      @NonNull TextView txtScanStatus) {
    this.rootView = rootView;
    this.listDevices = listDevices;
    this.txtScanStatus = txtScanStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sheet_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetScanBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.listDevices;
      RecyclerView listDevices = ViewBindings.findChildViewById(rootView, id);
      if (listDevices == null) {
        break missingId;
      }

      id = R.id.txtScanStatus;
      TextView txtScanStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtScanStatus == null) {
        break missingId;
      }

      return new SheetScanBinding((LinearLayout) rootView, listDevices, txtScanStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
