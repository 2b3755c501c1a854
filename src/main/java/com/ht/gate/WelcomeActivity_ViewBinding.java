/*
 * Looks up a WelcomeActivity's unlock view, space-name text and settings button by id, stores the
 * first two in its fields and routes settings clicks to onClickSettings, using Butter Knife
 * helpers. unbind later clears that wiring.
 */
package com.ht.gate;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  private View btnSettings;

  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    target.unlockView = Utils.findRequiredViewAsType(source, R.id.unlock_view, "field 'unlockView'", UnlockView.class);
    target.tvSpaceName = Utils.findRequiredViewAsType(source, R.id.tv_space_name, "field 'tvSpaceName'", TextView.class);
    // The button is kept in a field only so that unbind can detach its listener.
    btnSettings = Utils.findRequiredView(source, R.id.btn_settings, "method 'onClickSettings'");
    btnSettings.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSettings();
      }
    });
  }

  @Override
  public void unbind() {
    WelcomeActivity target = this.target;
    // Because the first call sets target to null, any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unlockView = null;
    target.tvSpaceName = null;

    btnSettings.setOnClickListener(null);
    btnSettings = null;
  }
}
