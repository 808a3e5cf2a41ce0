/*
 * Inflates the activity_main layout, or wraps a view that is already inflated, and holds typed
 * references to its root and six child views. Both inflate overloads end in bind. bind looks up
 * each child by ID and builds an instance only when all six are found. If one is missing, it
 * throws with the resource name of the first missing ID.
 */
package com.mitazo.uwr6.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.mitazo.uwr6.demo.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnConnect;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView txtConn;

  @NonNull
  public final TextView txtConnSub;

  /**
   * Private, so instances come only from bind, after every argument has been checked for null.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnConnect,
      @NonNull ViewPager2 pager, @NonNull TabLayout tabs, @NonNull MaterialToolbar toolbar,
      @NonNull TextView txtConn, @NonNull TextView txtConnSub) {
    this.rootView = rootView;
    this.btnConnect = btnConnect;
    this.pager = pager;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.txtConn = txtConn;
    this.txtConnSub = txtConnSub;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent to inflate lets the root's layout parameters be resolved against it while
   * attachToRoot stays false. Attaching, when requested, is a separate addView call. If
   * attachToParent is true, parent must be non-null, or addView throws a NullPointerException.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each search, so a break leaves id holding the ID that was not found.
    // Lookups run top to bottom: if both tabs and txtConn are absent, the message names tabs.
    missingId: {
      id = R.id.btnConnect;
      MaterialButton btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtConn;
      TextView txtConn = ViewBindings.findChildViewById(rootView, id);
      if (txtConn == null) {
        break missingId;
      }

      id = R.id.txtConnSub;
      TextView txtConnSub = ViewBindings.findChildViewById(rootView, id);
      if (txtConnSub == null) {
        break missingId;
      }

      // Reached only after all six lookups return non-null. The cast throws a ClassCastException
      // if the layout's root is not a LinearLayout.
      return new ActivityMainBinding((LinearLayout) rootView, btnConnect, pager, tabs, toolbar,
          txtConn, txtConnSub);
    }
    // getResourceName turns the numeric ID into its full name, such as a message ending in
    // id/txtConnSub.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
