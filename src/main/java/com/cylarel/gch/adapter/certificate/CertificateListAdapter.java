/*
 * Shows a list of certificates in a ListView-style widget, inflating one row layout per item.
 * getView reuses recycled rows through a ViewCache stored in the row's tag, then fills the icon,
 * name and formatted status from the Certificate at that position. The list passed to the
 * constructor is read on each call, so changes to it show up at the next redraw.
 */
package com.cylarel.gch.adapter.certificate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.certificate.Certificate;

import java.util.List;

public class CertificateListAdapter extends BaseAdapter {

    /**
     * Held by reference rather than copied; count and items always reflect its current contents.
     */
    private List<Certificate> certificates;
    private LayoutInflater inflater;
    private int resource;

    public CertificateListAdapter(Context context, List<Certificate> certificates, int resource) {
        this.certificates = certificates;
        this.resource = resource;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return certificates.size();
    }

    @Override
    public Object getItem(int position) {
        return certificates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iconView;
        TextView nameView;
        TextView certificatedView;
        TextView descriptionView;

        // Only new rows are inflated and have their child views looked up; a recycled row brings
        // its views back through the tag, which saves a findViewById for each child.
        if (convertView == null) {
            // Inflated with a null parent, so the row's root layout parameters from the resource
            // are not applied.
            convertView = inflater.inflate(resource, null);

            iconView = (ImageView) convertView.findViewById(R.id.icon);
            nameView = (TextView) convertView.findViewById(R.id.name);
            certificatedView = (TextView) convertView.findViewById(R.id.certificated);
            descriptionView = (TextView) convertView.findViewById(R.id.description);

            ViewCache cache = new ViewCache();
            cache.iconView = iconView;
            cache.nameView = nameView;
            cache.certificatedView = certificatedView;
            cache.descriptionView = descriptionView;

            convertView.setTag(cache);
        } else {
            ViewCache cache = (ViewCache) convertView.getTag();
            iconView = cache.iconView;
            nameView = cache.nameView;
            certificatedView = cache.certificatedView;
            descriptionView = cache.descriptionView;
        }

        Certificate certificate = this.certificates.get(position);

        iconView.setImageResource(certificate.getIcon());
        nameView.setText(certificate.getName());
        // The raw status is converted to display text by Certificate.format, using the inflater's
        // context for resources.
        certificatedView.setText(Certificate.format(certificate.getStatus(), inflater.getContext()));
        // The description is always hidden, but its text is still set, so showing the view later
        // would display the current item's description.
        descriptionView.setVisibility(View.GONE);
        descriptionView.setText(certificate.getDescription());
        return convertView;
    }

    /**
     * Holds one row's child views and is kept as the row's tag, so recycled rows skip the lookups.
     */
    private final class ViewCache {

        public ImageView iconView;
        public TextView nameView;
        public TextView certificatedView;
        public TextView descriptionView;

    }
}
