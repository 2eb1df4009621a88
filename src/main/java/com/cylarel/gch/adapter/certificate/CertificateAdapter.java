/*
 * Sets up one certification section of a screen, chosen from the certificate's code. build parses
 * that code into a Which value, and the constructor creates the matching view object, shows that
 * section's bottom bar, hides the others, and binds the shared header. init then starts loading
 * for whichever view was created, passing the same mode number used to build the company-style
 * views.
 */
package com.cylarel.gch.adapter.certificate;

import android.app.Activity;
import android.view.View;

import com.cylarel.gch.R;
import com.cylarel.gch.entity.certificate.Certificate;
import com.cylarel.gch.service.CertificateService;

public class CertificateAdapter {
    final Activity context;
    public IdentityView identityView;
    public CompanyView companyView;
    public WorkerView workerView;
    public CompanyView produceView;
    public CompanyView rentView;
    public CareerView careerView;
    public LeaderView leaderView;

    /**
     * At most one branch runs, so at most one view field is set; a Which value matching no branch
     * creates no view, and the header is still bound.
     */
    CertificateAdapter(Activity context, CertificateService service, Certificate certificate, Which which) {
        this.context = context;

        if (Which.IDENTITY == which) {
            this.identityView = new IdentityView(this.context, service);

            context.findViewById(R.id.certificate_identity_bottom_ll).setVisibility(View.VISIBLE);
            context.findViewById(R.id.certificate_worker_bottom_ll).setVisibility(View.GONE);
            context.findViewById(R.id.certificate_career_bottom_ll).setVisibility(View.GONE);
            context.findViewById(R.id.certificate_company_bottom_ll).setVisibility(View.GONE);
        } else if (Which.CAREER == which) {
            this.careerView = new CareerView(this.context, service);

            context.findViewById(R.id.certificate_identity_bottom_ll).setVisibility(View.GONE);
            context.findViewById(R.id.certificate_worker_bottom_ll).setVisibility(View.GONE);
            context.findViewById(R.id.certificate_career_bottom_ll).setVisibility(View.VISIBLE);
            context.findViewById(R.id.certificate_company_bottom_ll).setVisibility(View.GONE);
        } else if (Which.COMPANY == which) {
            // CompanyView serves three sections, told apart by the number passed here: 2 here, 0
            // for produce and 1 for rent; init must pass the same number back.
            this.companyView = new CompanyView(this.context, service, 2);

            context.findViewById(R.id.certificate_identity_bottom_ll).setVisibility(View.GONE);
            context.findViewById(R.id.certificate_worker_bottom_ll).setVisibility(View.GONE);
            context.findViewById(R.id.certificate_career_bottom_ll).setVisibility(View.GONE);
            context.findViewById(R.id.certificate_company_bottom_ll).setVisibility(View.VISIBLE);
        } else if (Which.PRODUCE == which) {
            // Produce and rent share the company bottom bar, so these two branches set the same
            // visibility as the company branch.
            this.produceView = new CompanyView(this.context, service, 0);

            context.findViewById(R.id.certificate_identity_bottom_ll).setVisibility(View.GONE);
            context.findViewById(R.id.certificate_worker_bottom_ll).setVisibility(View.GONE);
            context.findViewById(R.id.certificate_career_bottom_ll).setVisibility(View.GONE);
            context.findViewById(R.id.certificate_company_bottom_ll).setVisibility(View.VISIBLE);
        } else if (Which.RENT == which) {
            this.rentView = new CompanyView(this.context, service, 1);

            context.findViewById(R.id.certificate_identity_bottom_ll).setVisibility(View.GONE);
            context.findViewById(R.id.certificate_worker_bottom_ll).setVisibility(View.GONE);
            context.findViewById(R.id.certificate_career_bottom_ll).setVisibility(View.GONE);
            context.findViewById(R.id.certificate_company_bottom_ll).setVisibility(View.VISIBLE);
        } else if (Which.WORKER == which) {
            this.workerView = new WorkerView(this.context, service);

            context.findViewById(R.id.certificate_identity_bottom_ll).setVisibility(View.GONE);
            context.findViewById(R.id.certificate_worker_bottom_ll).setVisibility(View.VISIBLE);
            context.findViewById(R.id.certificate_career_bottom_ll).setVisibility(View.GONE);
            context.findViewById(R.id.certificate_company_bottom_ll).setVisibility(View.GONE);
        }

        // The header is bound for every section, after the section views have been chosen.
        HeaderView headerView = new HeaderView();
        headerView.bind(context, certificate);
    }

    /**
     * Checks the fields in a fixed order and starts only the first non-null view; if none was
     * created, nothing loads.
     */
    public void init() {
        if (identityView != null) identityView.init();
        else if (companyView != null) companyView.init(2);
        else if (workerView != null) workerView.init();
        else if (produceView != null) produceView.init(0);
        else if (rentView != null) rentView.init(1);
        else if(careerView != null) careerView.init();
    }

    /**
     * Builds the adapter from the certificate's code; certificate must be non-null.
     */
    public static CertificateAdapter build(Activity context, CertificateService service, Certificate certificate) {
        return new CertificateAdapter(context, service, certificate, Which.parse(certificate.getCode()));
    }
}
