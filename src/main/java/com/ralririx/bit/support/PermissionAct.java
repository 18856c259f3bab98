/*
 * Base activity that asks for the storage and network permissions in requiredPermissions on every
 * resume and finishes itself once none are denied. checkPermissions splits denied permissions into
 * those it can request and one the system will no longer prompt for. A requestable one has a
 * rationale or is on first run, and the other sends the user to the app's settings screen.
 * shouldCheckPermissions stops a resume from requesting again while a system dialog is open.
 * onRequestPermissionsResult resets it and then re-checks, shows a toast or finishes.
 * finishScheduled keeps finish from being called twice.
 */
package com.ralririx.bit.support;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PermissionAct extends Activity {

    /**
     * The whole array is always requested, so onRequestPermissionsResult can read grantResults by
     * position against it.
     */
    public static final String[] requiredPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE
    };

    PrefsHelper prefs;

    /**
     * Both lists hold positions in requiredPermissions; they are rebuilt at each check and set to
     * null once a decision is made.
     */
    ArrayList<Integer> missingIndexes = new ArrayList<>();
    ArrayList<Integer> rationaleIndexes = new ArrayList<>();
    boolean shouldCheckPermissions = true;
    private boolean finishScheduled;

    /**
     * Call for check permissions are already granted or not with use of
     * context.
     */
    public void checkPermissions(Context context) {

        // Below Android M nothing runs here, so on those versions the activity neither requests
        // permissions nor finishes itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldCheckPermissions) {
            missingIndexes = new ArrayList<>();
            rationaleIndexes = new ArrayList<>();
            for (int i = 0; i < requiredPermissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context, requiredPermissions[i]) == PackageManager.PERMISSION_DENIED) {
                    // The first-run preference makes a never-asked permission count as
                    // requestable; otherwise a denial without rationale goes to rationaleIndexes
                    // and the loop stops at the first one.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionAct.this,
                            requiredPermissions[i]) || prefs.getBoolean(PrefsHelper.PREF_KEY_FIRST_RUN, true)) {
                        missingIndexes.add(i);
                    } else {
                        rationaleIndexes.add(i);
                        break;
                    }
                }
            }
            String message = "##";
            if (missingIndexes.size() > 0) {
                for (int i = 0; i < missingIndexes.size(); i++) {
                    // Joins the short names after the "##" marker, e.g. READ_EXTERNAL_STORAGE and
                    // INTERNET give "##READ_EXTERNAL_STORAGE, INTERNET".
                    message = (message.equals("##") ? "##" + requiredPermissions[missingIndexes.get(i)].substring(requiredPermissions[missingIndexes.get(i)].lastIndexOf(".") + 1) : message + ", " + requiredPermissions[missingIndexes.get(i)].substring(requiredPermissions[missingIndexes.get(i)].lastIndexOf(".") + 1));
                }
                // Continuing the example: "##read external storage, internet", then the regex
                // capitalises after ", " to "Internet", then "##r" becomes "##R", giving
                // "Permission('s) : Read external storage, Internet is/are necessary."
                message = message.replace("_", " ");
                message = message.toLowerCase();
                Pattern p = Pattern.compile("[,][\\s][a-z]");
                Matcher m = p.matcher(message);
                while (m.find()) {
                    String mystr = message.substring(m.start(), m.end());
                    message = message.replace(mystr, mystr.toUpperCase());
                }
                message = message.substring(0, 3).toUpperCase() + message.substring(3);
                message = message.replace("##", "Permission('s) : ") + " is/are necessary.";
            } else if (rationaleIndexes.size() > 0) {
                message = "Allow all permission from setting, to avoid missbehave of MIRROR";
            }
            // A message still equal to "##" means no required permission was denied.
            if (!message.equals("##")) {
                if (missingIndexes.size() > 0) {
                    rationaleIndexes = null;
                    missingIndexes = null;
                    // Requests the full array, granted ones included; clearing the flag keeps the
                    // resume that follows the dialog from asking again.
                    ActivityCompat.requestPermissions(
                            (Activity) context, requiredPermissions,
                            123);
                    shouldCheckPermissions = false;
                } else if (rationaleIndexes.size() > 0) {
                    rationaleIndexes = null;
                    missingIndexes = null;
                    // The flag stays true so that returning from the settings screen re-runs the
                    // check in onResume.
                    shouldCheckPermissions = true;
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package",
                            getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    shouldCheckPermissions = false;
                }
                // After the first prompt or settings visit, an unanswered permission no longer
                // counts as requestable just because it is the first run.
                prefs.putBoolean(PrefsHelper.PREF_KEY_FIRST_RUN, false);
            } else {
                if (!finishScheduled) {
                    finishScheduled = true;
                    finish();
                }
            }


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prefs must exist before onResume calls checkPermissions, which reads it.
        finishScheduled = false;
        prefs = PrefsHelper.create(this);
        missingIndexes = new ArrayList<>();
        super.onCreate(savedInstanceState);
    }

    /**
     * Called when the user responds to a permission request.
     * Note that the onRequestPermissionsResult method is part of the Activity class.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        boolean permissionDenyByUser = false;
        boolean neverAskPermissionDeny = false;

        // Stops at the first denial, with index i mapping onto requiredPermissions because the
        // full array was requested.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                String permission = requiredPermissions[i];
                // A rationale after a denial means an ordinary refusal; no rationale means the
                // system will not prompt again.
                if (shouldShowRequestPermissionRationale(permission)) {
                    permissionDenyByUser = true;
                    break;
                } else {
                    neverAskPermissionDeny = true;
                    break;
                }
            }
        }
        shouldCheckPermissions = true;
        missingIndexes = null;
        rationaleIndexes = null;
        // An ordinary refusal is asked again at once.
        if (permissionDenyByUser == true) {
            checkPermissions(PermissionAct.this);
        } else if (neverAskPermissionDeny == true) {
            // Only a toast here; the flag is true again, so the next onResume repeats the check.
            Toast.makeText(PermissionAct.this, "GO To Setting & Enable permissions", Toast.LENGTH_LONG).show();
        } else if (permissionDenyByUser == false && !finishScheduled) {
            finishScheduled = true;
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPermissions(PermissionAct.this);
    }
}
