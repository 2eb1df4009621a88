/*
 * Binds a FeedBackPhotoListAdapter.ViewHolder to its item view. The image and delete-button views
 * are looked up, cast into the holder's fields, and the button gets a debounced click that calls
 * the holder's delete method. bind returns an InnerUnbinder that keeps the button view so unbind
 * can detach the listener and null the fields. unbind works once; a second call throws.
 */
package com.cylarel.gch.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.cylarel.gch.R;

public class FeedBackPhotoListAdapter$ViewHolder$$ViewBinder<T extends FeedBackPhotoListAdapter.ViewHolder>
        implements ViewBinder<T> {
    @Override public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.item_grida_image, "field 'image'");
        target.image = finder.castView(view, R.id.item_grida_image, "field 'image'");
        view = finder.findRequiredView(source, R.id.item_delete_btn, "field 'btn' and method 'delete'");
        target.btn = finder.castView(view, R.id.item_delete_btn, "field 'btn'");
        // Keeps the button view in the unbinder so unbind can remove its click listener after the
        // holder's fields are cleared.
        unbinder.view2131691028 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.delete(p0);
            }
        });
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends FeedBackPhotoListAdapter.ViewHolder> implements Unbinder {
        private T target;

        View view2131691028;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override public final void unbind() {
            // target is nulled after the first unbind, so this guard makes any repeat call fail
            // instead of touching cleared fields.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Clears the image field, removes the button's listener through the saved view, then
         * clears the button field.
         */
        protected void unbind(T target) {
            target.image = null;
            view2131691028.setOnClickListener(null);
            target.btn = null;
        }
    }
}
