/*
 * Connects SettingsActivity's annotated views and click methods in ButterKnife's Unbinder form.
 * The constructor finds each view under the given root, fills the activity's four package-private
 * TextView fields and routes the four buttons' clicks to the matching methods. unbind() undoes
 * this once, clearing the fields and listeners; a second call throws.
 */
package com.ht.gate;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View btnBack;

  private View btnChangeSpaceId;

  private View btnChangeSpaceName;

  private View btnChangeAddress;

  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // The one-argument form searches the window's decor view, so it only works after
    // setContentView has inflated the layout.
    this(target, target.getWindow().getDecorView());
  }

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is of another type; the
    // description string names the field in that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSpaceId = Utils.findRequiredViewAsType(source, R.id.tv_space_id, "field 'tvSpaceId'", TextView.class);
    target.tvSpaceName = Utils.findRequiredViewAsType(source, R.id.tv_space_name, "field 'tvSpaceName'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    btnBack = Utils.findRequiredView(source, R.id.btn_back, "method 'back'");
    // ButterKnife's DebouncingOnClickListener drops further clicks until the current one has been
    // handled, so a fast double tap runs the handler once.
    btnBack.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.back();
      }
    });
    btnChangeSpaceId = Utils.findRequiredView(source, R.id.btn_change_space_id, "method 'changeSpaceId'");
    btnChangeSpaceId.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.changeSpaceId();
      }
    });
    btnChangeSpaceName = Utils.findRequiredView(source, R.id.btn_change_space_name, "method 'changeSpaceName'");
    btnChangeSpaceName.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.changeSpaceName();
      }
    });
    btnChangeAddress = Utils.findRequiredView(source, R.id.btn_change_address, "method 'changeAddress'");
    btnChangeAddress.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.changeAddress();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // target is cleared first, which makes unbind one-shot: a second call sees null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSpaceId = null;
    target.tvSpaceName = null;
    target.tvAddress = null;

    // Listeners are removed so the buttons no longer hold the anonymous handlers, which reference
    // the activity.
    btnBack.setOnClickListener(null);
    btnBack = null;
    btnChangeSpaceId.setOnClickListener(null);
    btnChangeSpaceId = null;
    btnChangeSpaceName.setOnClickListener(null);
    btnChangeSpaceName = null;
    btnChangeAddress.setOnClickListener(null);
    btnChangeAddress = null;
  }
}
