/*
 * Binds the fragment_settings layout: it either inflates the layout or takes an existing view,
 * then looks up 23 child views by ID and stores them in public final fields under a
 * NestedScrollView root. Both inflate overloads route through bind, which is the only caller of
 * the private constructor, so an instance exists only when every lookup has succeeded. A layout
 * lacking any listed ID makes bind throw a NullPointerException naming the first missing entry,
 * and a root of another type makes its cast fail.
 */
package com.mitazo.uwr6.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.mitazo.uwr6.demo.R;

/**
 * Every reference is final and set once in the constructor. A re-inflated layout therefore needs a
 * new binding; this one cannot be repointed.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnApplyGen2;

  @NonNull
  public final MaterialButton btnApplyMode;

  @NonNull
  public final MaterialButton btnApplyPower;

  @NonNull
  public final MaterialButton btnApplyRegion;

  @NonNull
  public final MaterialButton btnChooseKeyboard;

  @NonNull
  public final MaterialButton btnEnableKeyboard;

  @NonNull
  public final MaterialButton btnSavePermanent;

  /**
   * Declared as EditText, so bind accepts the view with this ID only if it is an EditText or a
   * subclass. Any other widget type raises a ClassCastException when the lookup result is
   * assigned.
   */
  @NonNull
  public final EditText edStaticQ;

  @NonNull
  public final TextView lblChannel;

  @NonNull
  public final RadioButton rbActive;

  @NonNull
  public final RadioButton rbPassive;

  @NonNull
  public final RadioGroup rgMode;

  @NonNull
  public final Slider sliderPower;

  /**
   * Five Spinner fields follow. This class gives none of them an adapter or selection, so their
   * entries come from the layout or from whoever uses the binding.
   */
  @NonNull
  public final Spinner spChannel;

  @NonNull
  public final Spinner spRegion;

  @NonNull
  public final Spinner spSession;

  @NonNull
  public final Spinner spTarget;

  @NonNull
  public final Spinner spTrigger;

  @NonNull
  public final MaterialSwitch swHopping;

  @NonNull
  public final MaterialSwitch swWatchBuzzer;

  @NonNull
  public final TextView txtPlanNote;

  @NonNull
  public final TextView txtPower;

  @NonNull
  public final TextView txtWatchName;

  /**
   * Receives the 23 views in the same order bind finds them and assigns each one directly. No
   * checks happen here, because bind has already rejected nulls.
   */
  private FragmentSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnApplyGen2, @NonNull MaterialButton btnApplyMode,
      @NonNull MaterialButton btnApplyPower, @NonNull MaterialButton btnApplyRegion,
      @NonNull MaterialButton btnChooseKeyboard, @NonNull MaterialButton btnEnableKeyboard,
      @NonNull MaterialButton btnSavePermanent, @NonNull EditText edStaticQ,
      @NonNull TextView lblChannel, @NonNull RadioButton rbActive, @NonNull RadioButton rbPassive,
      @NonNull RadioGroup rgMode, @NonNull Slider sliderPower, @NonNull Spinner spChannel,
      @NonNull Spinner spRegion, @NonNull Spinner spSession, @NonNull Spinner spTarget,
      @NonNull Spinner spTrigger, @NonNull MaterialSwitch swHopping,
      @NonNull MaterialSwitch swWatchBuzzer, @NonNull TextView txtPlanNote,
      @NonNull TextView txtPower, @NonNull TextView txtWatchName) {
    this.rootView = rootView;
    this.btnApplyGen2 = btnApplyGen2;
    this.btnApplyMode = btnApplyMode;
    this.btnApplyPower = btnApplyPower;
    this.btnApplyRegion = btnApplyRegion;
    this.btnChooseKeyboard = btnChooseKeyboard;
    this.btnEnableKeyboard = btnEnableKeyboard;
    this.btnSavePermanent = btnSavePermanent;
    this.edStaticQ = edStaticQ;
    this.lblChannel = lblChannel;
    this.rbActive = rbActive;
    this.rbPassive = rbPassive;
    this.rgMode = rgMode;
    this.sliderPower = sliderPower;
    this.spChannel = spChannel;
    this.spRegion = spRegion;
    this.spSession = spSession;
    this.spTarget = spTarget;
    this.spTrigger = spTrigger;
    this.swHopping = swHopping;
    this.swWatchBuzzer = swWatchBuzzer;
    this.txtPlanNote = txtPlanNote;
    this.txtPower = txtPower;
    this.txtWatchName = txtWatchName;
  }

  /**
   * The return type narrows View to NestedScrollView, so callers can use scrolling methods on the
   * root without casting.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and attachToParent false. The root's layout
   * parameters are not resolved against any parent, and the returned view stays detached.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to inflate only for layout parameters, since attachToRoot is always false
   * there. Attaching happens through addView, which throws a NullPointerException if
   * attachToParent is true and parent is null.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each search, so when a lookup returns null and breaks out, id still holds
    // that view's ID. Checks run top to bottom. If spRegion and txtWatchName were both absent, the
    // message would name spRegion: the break happens at the fifteenth lookup, and the remaining
    // eight never run.
    missingId: {
      id = R.id.btnApplyGen2;
      MaterialButton btnApplyGen2 = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyGen2 == null) {
        break missingId;
      }

      id = R.id.btnApplyMode;
      MaterialButton btnApplyMode = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyMode == null) {
        break missingId;
      }

      id = R.id.btnApplyPower;
      MaterialButton btnApplyPower = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyPower == null) {
        break missingId;
      }

      id = R.id.btnApplyRegion;
      MaterialButton btnApplyRegion = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyRegion == null) {
        break missingId;
      }

      id = R.id.btnChooseKeyboard;
      MaterialButton btnChooseKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (btnChooseKeyboard == null) {
        break missingId;
      }

      id = R.id.btnEnableKeyboard;
      MaterialButton btnEnableKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (btnEnableKeyboard == null) {
        break missingId;
      }

      id = R.id.btnSavePermanent;
      MaterialButton btnSavePermanent = ViewBindings.findChildViewById(rootView, id);
      if (btnSavePermanent == null) {
        break missingId;
      }

      id = R.id.edStaticQ;
      EditText edStaticQ = ViewBindings.findChildViewById(rootView, id);
      if (edStaticQ == null) {
        break missingId;
      }

      id = R.id.lblChannel;
      TextView lblChannel = ViewBindings.findChildViewById(rootView, id);
      if (lblChannel == null) {
        break missingId;
      }

      // findChildViewById searches the whole subtree beneath the root. These radio buttons are
      // therefore found whether or not they sit inside rgMode, and looking them up before their
      // group causes no problem.
      id = R.id.rbActive;
      RadioButton rbActive = ViewBindings.findChildViewById(rootView, id);
      if (rbActive == null) {
        break missingId;
      }

      id = R.id.rbPassive;
      RadioButton rbPassive = ViewBindings.findChildViewById(rootView, id);
      if (rbPassive == null) {
        break missingId;
      }

      id = R.id.rgMode;
      RadioGroup rgMode = ViewBindings.findChildViewById(rootView, id);
      if (rgMode == null) {
        break missingId;
      }

      id = R.id.sliderPower;
      Slider sliderPower = ViewBindings.findChildViewById(rootView, id);
      if (sliderPower == null) {
        break missingId;
      }

      id = R.id.spChannel;
      Spinner spChannel = ViewBindings.findChildViewById(rootView, id);
      if (spChannel == null) {
        break missingId;
      }

      id = R.id.spRegion;
      Spinner spRegion = ViewBindings.findChildViewById(rootView, id);
      if (spRegion == null) {
        break missingId;
      }

      id = R.id.spSession;
      Spinner spSession = ViewBindings.findChildViewById(rootView, id);
      if (spSession == null) {
        break missingId;
      }

      id = R.id.spTarget;
      Spinner spTarget = ViewBindings.findChildViewById(rootView, id);
      if (spTarget == null) {
        break missingId;
      }

      id = R.id.spTrigger;
      Spinner spTrigger = ViewBindings.findChildViewById(rootView, id);
      if (spTrigger == null) {
        break missingId;
      }

      id = R.id.swHopping;
      MaterialSwitch swHopping = ViewBindings.findChildViewById(rootView, id);
      if (swHopping == null) {
        break missingId;
      }

      id = R.id.swWatchBuzzer;
      MaterialSwitch swWatchBuzzer = ViewBindings.findChildViewById(rootView, id);
      if (swWatchBuzzer == null) {
        break missingId;
      }

      id = R.id.txtPlanNote;
      TextView txtPlanNote = ViewBindings.findChildViewById(rootView, id);
      if (txtPlanNote == null) {
        break missingId;
      }

      id = R.id.txtPower;
      TextView txtPower = ViewBindings.findChildViewById(rootView, id);
      if (txtPower == null) {
        break missingId;
      }

      id = R.id.txtWatchName;
      TextView txtWatchName = ViewBindings.findChildViewById(rootView, id);
      if (txtWatchName == null) {
        break missingId;
      }

      // Reached only after all 23 lookups have returned non-null. Casting the root to
      // NestedScrollView raises a ClassCastException if the layout's root element has another
      // type.
      return new FragmentSettingsBinding((NestedScrollView) rootView, btnApplyGen2, btnApplyMode,
          btnApplyPower, btnApplyRegion, btnChooseKeyboard, btnEnableKeyboard, btnSavePermanent,
          edStaticQ, lblChannel, rbActive, rbPassive, rgMode, sliderPower, spChannel, spRegion,
          spSession, spTarget, spTrigger, swHopping, swWatchBuzzer, txtPlanNote, txtPower, txtWatchName);
    }
    // The failure surfaces as a NullPointerException carrying the full resource name. For example,
    // a missing txtPower gives a message ending in id/txtPower.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
