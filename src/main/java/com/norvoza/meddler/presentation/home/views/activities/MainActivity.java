/*
 * Runs the home screen: a switch that records and requests the READ_SMS permission, a text view of
 * clickable links, and a test button that sends a fixed URL to CardService. The switch is shown
 * checked only when two things agree: the system grant and a flag kept in PreferenceHelper.
 * onResume and the permission callback both rewrite the switch with its listener detached, so
 * these changes made in code don't re-enter onCheckedChanged. Turning the switch on writes the
 * flag first and then asks PermissionHelper for the permission.
 */
package com.norvoza.meddler.presentation.home.views.activities;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvoza.meddler.R;
import com.norvoza.meddler.services.CardService;
import com.norvoza.meddler.utils.PermissionHelper;
import com.norvoza.meddler.utils.PreferenceHelper;

public class MainActivity extends AppCompatActivity implements PermissionHelper.OnPermissionListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Request code checked in onRequestPermissionsResult; results for any other code are ignored
     * there.
     */
    private static final int READ_SMS_PERMISSIONS_REQUEST = 2;
    private static final String PERMISSION_READ_SMS = Manifest.permission.READ_SMS;
    @Bind(R.id.sw_activity_main_permission)
    Switch mSwitchPermission;
    @Bind(R.id.tv_activity_main_links)
    TextView mTvLinks;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding has to run before init, because init dereferences mTvLinks.
        ButterKnife.bind(this, this);
        init();
    }

    private void init() {
        mTvLinks.setText(Html.fromHtml("You can find news <a href=https://social.example/appnews>@AppNews</a>.\n"+
                "Or you can follow me <a href=https://social.example/solodev>@SoloDev</a>, since it's a one person developer &#9995;.\n"+
                "Or just to say Hi!"));
        // Without LinkMovementMethod the anchors are rendered, but taps on them do nothing.
        mTvLinks.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both must hold. Turning the switch off clears only the flag, so a permission the system
        // still grants shows as unchecked here.
        if (PermissionHelper.isPermissionAlreadyGranted(this, PERMISSION_READ_SMS) && PreferenceHelper.getInstance(this).isPermissionGranted()) {
            // Listener detached so the setChecked below doesn't fire onCheckedChanged, which would
            // write the flag or request the permission again.
            enableSwitch(false);
            mSwitchPermission.setText(R.string.app_permission_granted);
            mSwitchPermission.setChecked(true);
            enableSwitch(true);
        }
        else {
            enableSwitch(false);
            mSwitchPermission.setText(R.string.app_permission_not_granted);
            mSwitchPermission.setChecked(false);
            enableSwitch(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results){
        super.onRequestPermissionsResult(requestCode, permissions, results);
        switch (requestCode) {
            case READ_SMS_PERMISSIONS_REQUEST: {
                // A denial rolls back the flag that onCheckedChanged set to true before asking.
                if (PermissionHelper.isPermissionGranted(results)) {
                    PreferenceHelper.getInstance(this).setPermission(true);
                    enableSwitch(false);
                    mSwitchPermission.setText(R.string.app_permission_granted);
                    mSwitchPermission.setChecked(true);
                    enableSwitch(true);
                } else {
                    PreferenceHelper.getInstance(this).setPermission(false);
                    enableSwitch(false);
                    mSwitchPermission.setText(R.string.app_permission_not_granted);
                    mSwitchPermission.setChecked(false);
                    enableSwitch(true);
                }
                break;
            }
        }
    }


    @OnClick(R.id.btn_activity_main_testing)
    public void onTestClicked() {
        String url = "https://www.producthunt.com/";
        String contact = getString(R.string.meddler_bot);
        // false and -1 mark a fresh run, so CardService picks its own notification id.
        CardService.launchCardService(this, url, contact, false, -1);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            PreferenceHelper.getInstance(this).setPermission(true);
            mSwitchPermission.setText(R.string.app_permission_granted);
            // If the permission is already held, no request is made and the empty
            // permissionAlreadyGranted is called instead; the flag was already set above either
            // way.
            PermissionHelper.getPermission(this, READ_SMS_PERMISSIONS_REQUEST, PERMISSION_READ_SMS, this);
        } else {
            mSwitchPermission.setText(R.string.app_permission_not_granted);
            PreferenceHelper.getInstance(this).setPermission(false);
        }
    }

    private void enableSwitch(boolean enable) {
        if (enable) {
            mSwitchPermission.setOnCheckedChangeListener(this);
        } else {
            mSwitchPermission.setOnCheckedChangeListener(null);
        }
    }

    @Override
    public void permissionAlreadyGranted(String permission) {
    }
}
