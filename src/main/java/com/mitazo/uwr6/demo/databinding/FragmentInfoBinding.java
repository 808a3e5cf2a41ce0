/*
 * Inflates the fragment_info layout, or binds an existing view, then finds its button and text
 * view by ID under a NestedScrollView root. Every path goes through bind, which either returns a
 * fully populated instance or throws, naming the first ID it could not find.
 */
package com.mitazo.uwr6.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.mitazo.uwr6.demo.R;

public final class FragmentInfoBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnRefreshInfo;

  @NonNull
  public final TextView txtInfo;

  private FragmentInfoBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnRefreshInfo, @NonNull TextView txtInfo) {
    this.rootView = rootView;
    this.btnRefreshInfo = btnRefreshInfo;
    this.txtInfo = txtInfo;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because the view is attached with
   * addView after inflation.
   */
  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Only two lookups run. btnRefreshInfo is checked first, so if both views are absent, the
    // exception names btnRefreshInfo and txtInfo is never searched.
    missingId: {
      id = R.id.btnRefreshInfo;
      MaterialButton btnRefreshInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshInfo == null) {
        break missingId;
      }

      id = R.id.txtInfo;
      TextView txtInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtInfo == null) {
        break missingId;
      }

      // Casting to NestedScrollView fails with a ClassCastException if the layout's root element
      // is some other type.
      return new FragmentInfoBinding((NestedScrollView) rootView, btnRefreshInfo, txtInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
