/*
 * Wires a photo-grid row holder to its layout. It finds the image and delete views by ID, stores
 * them in the holder's image and btn fields, and routes debounced delete-button clicks to the
 * holder's delete method. The returned unbinder keeps the button view so unbind can detach its
 * listener and null both fields. Unbinding twice throws IllegalStateException.
 */
package com.cylarel.gch.adapter.photo;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.cylarel.gch.R;

public class ChoosePhotoListAdapter$ViewHolder$$ViewBinder<T extends ChoosePhotoListAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.item_grida_image, "field 'image'");
    target.image = finder.castView(view, R.id.item_grida_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.item_delete_btn, "field 'btn' and method 'delete'");
    target.btn = finder.castView(view, R.id.item_delete_btn, "field 'btn'");
    // Kept so unbind can remove the click listener after target.btn is cleared.
    unbinder.btnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ChoosePhotoListAdapter.ViewHolder> implements Unbinder {
    private T target;

    View btnView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means the bindings were already cleared, so a second call fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.image = null;
      btnView.setOnClickListener(null);
      target.btn = null;
    }
  }
}
