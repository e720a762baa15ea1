/*
 * Fills the customer details screen from the consumer record held by Session. onCreate sets up the
 * toolbar with an up arrow, binds the thirteen text fields, then hands Session's ConsumerDTO to
 * PopulateData, which copies each DTO value into its field. The up arrow closes the screen through
 * onOptionsItemSelected.
 */
package org.torlerel.pakistan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;

public class CustomerInfoActivity extends AppCompatActivity {

    private EditText txtName, txtSowo, txtRef, txtBreaker, txtAddress, txtMSN, txtMeterType, txtMF, txtSim, txtContact, txtEmail, txtInstallationDate, txtTariff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtName = (EditText) findViewById(R.id.txt_customer_name_value);
        txtSowo = (EditText) findViewById(R.id.txt_customer_sowo_value);
        txtRef = (EditText) findViewById(R.id.txt_customer_ref_value);
        txtBreaker = (EditText) findViewById(R.id.txt_customer_bc_value);
        txtAddress = (EditText) findViewById(R.id.txt_customer_address_value);
        txtMSN = (EditText) findViewById(R.id.txt_msn_value);
        txtMeterType = (EditText) findViewById(R.id.txt_type_value);
        txtMF = (EditText) findViewById(R.id.txt_mf_value);
        txtSim = (EditText) findViewById(R.id.txt_sim_value);
        txtTariff = (EditText) findViewById(R.id.txt_customer_tariff_value);
        txtContact = (EditText) findViewById(R.id.txt_customer_contact_value);
        txtEmail = (EditText) findViewById(R.id.txt_customer_email_value);
        txtInstallationDate = (EditText) findViewById(R.id.txt_installation_date_value);
        // This must run after every findViewById above, because PopulateData writes into all the
        // bound fields.
        PopulateData(Session.getConsumerDTO());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is consumed here and reported as handled; every other item goes to the
        // superclass, whose result is returned.
        boolean retval = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    /**
     * A null DTO leaves every field as the layout inflated it, with no error shown.
     */
    private void PopulateData(ConsumerDTO dto) {
        if (dto != null) {
            txtName.setText(dto.getName());
            txtSowo.setText(dto.getSowo());
            txtRef.setText(dto.getRefNo());
            // The unit string is appended directly to the breaker value, with no separator, so any
            // spacing must be part of the string resource.
            txtBreaker.setText(dto.getBreaker() + getString(R.string.text_power_unit));
            txtAddress.setText(dto.getAddress());
            txtMSN.setText(dto.getMsn());
            txtMeterType.setText(dto.getMeterType());
            txtSim.setText(dto.getSimNo());
            txtTariff.setText(dto.getTariff());
            txtMF.setText(dto.getMf());
            txtContact.setText(dto.getContactNo());
            txtEmail.setText(dto.getEmail());
            // The DTO formats the installation date itself, using this pattern: four-digit year,
            // two-digit month and day, and 24-hour time with seconds.
            txtInstallationDate.setText(dto.getInstallationDate("yyyy/MM/dd HH:mm:ss"));
        }
    }
}
