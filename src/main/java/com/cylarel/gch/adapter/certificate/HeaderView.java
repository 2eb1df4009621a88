/*
 * Fills the certificate header with icon, name, status text and description from a Certificate.
 * bind looks up the views in the activity on every call, so the layout must already contain them,
 * and it formats the status with Certificate.format using the application context.
 */
package com.cylarel.gch.adapter.certificate;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.certificate.Certificate;

final class HeaderView {
    public ImageView iconView;
    public TextView nameView;
    public TextView certificatedView;
    public TextView descriptionView;

    void bind(Activity activity, Certificate certificate) {
        iconView = (ImageView) activity.findViewById(R.id.icon);
        nameView = (TextView) activity.findViewById(R.id.name);
        certificatedView = (TextView) activity.findViewById(R.id.certificated);
        descriptionView = (TextView) activity.findViewById(R.id.description);

        iconView.setImageResource(certificate.getIcon());
        nameView.setText(certificate.getName());
        certificatedView.setText(Certificate.format(certificate.getStatus(), activity.getApplicationContext()));
        descriptionView.setText(certificate.getDescription());
    }
}
