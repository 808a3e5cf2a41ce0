package com.mitazo.uwr6.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.mitazo.uwr6.demo.R;

/**
 * Binding for fragment_tagops with 14 required views. If the layout drops any one of them, bind
 * throws.
 */
public final class FragmentTagopsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnKill;

  @NonNull
  public final MaterialButton btnLock;

  @NonNull
  public final MaterialButton btnRead;

  @NonNull
  public final MaterialButton btnWrite;

  @NonNull
  public final EditText edAccessPwd;

  @NonNull
  public final EditText edData;

  @NonNull
  public final EditText edEpcFilter;

  @NonNull
  public final EditText edKillPwd;

  @NonNull
  public final EditText edWordAddr;

  @NonNull
  public final EditText edWordCount;

  @NonNull
  public final Spinner spBank;

  @NonNull
  public final Spinner spLockOp;

  @NonNull
  public final Spinner spLockRegion;

  @NonNull
  public final TextView txtReadResult;

  private FragmentTagopsBinding(@NonNull NestedScrollView rootView, @NonNull MaterialButton btnKill,
      @NonNull MaterialButton btnLock, @NonNull MaterialButton btnRead,
      @NonNull MaterialButton btnWrite, @NonNull EditText edAccessPwd, @NonNull EditText edData,
      @NonNull EditText edEpcFilter, @NonNull EditText edKillPwd, @NonNull EditText edWordAddr,
      @NonNull EditText edWordCount, @NonNull Spinner spBank, @NonNull Spinner spLockOp,
      @NonNull Spinner spLockRegion, @NonNull TextView txtReadResult) {
    this.rootView = rootView;
    this.btnKill = btnKill;
    this.btnLock = btnLock;
    this.btnRead = btnRead;
    this.btnWrite = btnWrite;
    this.edAccessPwd = edAccessPwd;
    this.edData = edData;
    this.edEpcFilter = edEpcFilter;
    this.edKillPwd = edKillPwd;
    this.edWordAddr = edWordAddr;
    this.edWordCount = edWordCount;
    this.spBank = spBank;
    this.spLockOp = spLockOp;
    this.spLockRegion = spLockRegion;
    this.txtReadResult = txtReadResult;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTagopsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTagopsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tagops, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTagopsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btnKill;
      MaterialButton btnKill = ViewBindings.findChildViewById(rootView, id);
      if (btnKill == null) {
        break missingId;
      }

      id = R.id.btnLock;
      MaterialButton btnLock = ViewBindings.findChildViewById(rootView, id);
      if (btnLock == null) {
        break missingId;
      }

      id = R.id.btnRead;
      MaterialButton btnRead = ViewBindings.findChildViewById(rootView, id);
      if (btnRead == null) {
        break missingId;
      }

      id = R.id.btnWrite;
      MaterialButton btnWrite = ViewBindings.findChildViewById(rootView, id);
      if (btnWrite == null) {
        break missingId;
      }

      id = R.id.edAccessPwd;
      EditText edAccessPwd = ViewBindings.findChildViewById(rootView, id);
      if (edAccessPwd == null) {
        break missingId;
      }

      id = R.id.edData;
      EditText edData = ViewBindings.findChildViewById(rootView, id);
      if (edData == null) {
        break missingId;
      }

      id = R.id.edEpcFilter;
      EditText edEpcFilter = ViewBindings.findChildViewById(rootView, id);
      if (edEpcFilter == null) {
        break missingId;
      }

      id = R.id.edKillPwd;
      EditText edKillPwd = ViewBindings.findChildViewById(rootView, id);
      if (edKillPwd == null) {
        break missingId;
      }

      id = R.id.edWordAddr;
      EditText edWordAddr = ViewBindings.findChildViewById(rootView, id);
      if (edWordAddr == null) {
        break missingId;
      }

      id = R.id.edWordCount;
      EditText edWordCount = ViewBindings.findChildViewById(rootView, id);
      if (edWordCount == null) {
        break missingId;
      }

      id = R.id.spBank;
      Spinner spBank = ViewBindings.findChildViewById(rootView, id);
      if (spBank == null) {
        break missingId;
      }

      id = R.id.spLockOp;
      Spinner spLockOp = ViewBindings.findChildViewById(rootView, id);
      if (spLockOp == null) {
        break missingId;
      }

      id = R.id.spLockRegion;
      Spinner spLockRegion = ViewBindings.findChildViewById(rootView, id);
      if (spLockRegion == null) {
        break missingId;
      }

      id = R.id.txtReadResult;
      TextView txtReadResult = ViewBindings.findChildViewById(rootView, id);
      if (txtReadResult == null) {
        break missingId;
      }

      return new FragmentTagopsBinding((NestedScrollView) rootView, btnKill, btnLock, btnRead,
          btnWrite, edAccessPwd, edData, edEpcFilter, edKillPwd, edWordAddr, edWordCount, spBank,
          spLockOp, spLockRegion, txtReadResult);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
