/*
 * Reads the device's last known location, reverse-geocodes it on a background thread, and saves
 * the address parts to the app preferences under ADDRESS_KEYS. It then sends a broadcast and
 * reports to the callback. The static isFetching flag allows one fetch at a time; fetchLocation
 * sets it, and the result runnable posted back to the caller's thread clears it. getSavedAddress
 * later reads the saved parts and joins them into a display string chosen by a numeric text type.
 */
package app.frame.text;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;


import com.valrerex.photovideomaker.videomaker.PrefsHelper;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.activity.VideoEditActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationHelper {

    /**
     * The permissions getBestLocation depends on; without them, its SecurityException path returns
     * null.
     */
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Preference keys that every successful fetch clears before saving. LocationTask has no branch
     * for place_feature_name or place_premises, so those two are only ever removed.
     */
    public static final String[] ADDRESS_KEYS = {
            "place_address_line",
            "place_sub_thoroughfare",
            "place_thoroughfare",
            "place_sub_locality",
            "place_locality",
            "place_sub_admin_area",
            "place_admin_area",
            "place_country",
            "place_country_code",
            "place_feature_name",
            "place_premises"
    };
    /**
     * While this is true, further fetchLocation calls are ignored; it is cleared at the end of the
     * posted result runnable.
     */
    public static boolean isFetching = false;

    /**
     * No methods; LocationTask casts an instance to VideoEditActivity.LocationFetchCallback to
     * report success.
     */
    public interface LocationCallback {
    }

    /**
     * Starts a LocationTask unless one is already running, showing a non-cancelable progress
     * dialog first if asked. The calling thread needs a Looper, because the task creates its
     * Handler when it is constructed.
     */
    public static void fetchLocation(Context context, boolean showProgress, LocationCallback callback) {
        if (isFetching == false) {
            final LocationTask task = new LocationTask(context, showProgress, callback);
            isFetching = true;
            if (task.showProgress) {
                task.progressDialog = new ProgressDialog(task.context);
                task.progressDialog.setMessage("Fetching location data ...");
                task.progressDialog.setCancelable(false);
                task.progressDialog.show();
            }
            task.start();
        }
    }

    /**
     * Returns whichever of the GPS and network last known fixes is newer, treating a missing fix
     * as time 0. GPS wins only when it is strictly newer: GPS time 500 against network time 400
     * returns the GPS fix, while a tie or a missing GPS fix returns the network fix, which may be
     * null.
     */
    public static Location getBestLocation(Context context) {

        try {

            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            long gpsTime = gpsLocation != null ? gpsLocation.getTime() : 0;
            long networkTime = networkLocation != null ? networkLocation.getTime() : 0;

            if (0 < gpsTime - networkTime) {
                return gpsLocation;
            } else {
                return networkLocation;
            }
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Joins saved address parts for text types 101 to 109 with commas; an unknown type gives an
     * empty string. Keys with no saved value are skipped, so type 103 with only place_country
     * saved returns just the country.
     */
    public static String getSavedAddress(Context context, int locationTextType) {

        String address = "";
        ArrayList<String> addressItems = new ArrayList<>();

        switch (locationTextType) {
            case 101:
                addressItems.add("place_locality");
                break;
            case 102:
                addressItems.add("place_address_line");
                addressItems.add("place_admin_area");
                break;
            case 103:
                addressItems.add("place_locality");
                addressItems.add("place_country");
                break;
            case 104:
                addressItems.add("place_address_line");
                addressItems.add("place_country");
                break;
            case 105:
                addressItems.add("place_thoroughfare");
                addressItems.add("place_locality");
                break;
            case 106:
                addressItems.add("place_address_line");
                addressItems.add("place_locality");
                break;
            // Type 107 falls through to 109, giving address line, admin area and country code;
            // type 109 alone gives admin area and country code.
            case 107:
                addressItems.add("place_address_line");
                // falls through
            case 109:
                addressItems.add("place_admin_area");
                addressItems.add("place_country_code");
                break;
            case 108:
                addressItems.add("place_thoroughfare");
                break;
            default:
                break;
        }

        PrefsHelper savedLocationData = ((ThisApplication) context.getApplicationContext()).getAppPreferences();

        for (int i = 0; i < addressItems.size(); i++) {
            String key = addressItems.get(i);
            String value = "";
            // The default value marks an absent key so the check below can skip it.
            value = savedLocationData.prefs.getString(key, "no_saved_value_found");
            if (value.equals("no_saved_value_found") == false) {
                // The separator goes only between found values, so values A and B give "A, B", and
                // a missing first key leaves no leading comma.
                if (address.length() == 0) {
                    address = value;
                } else {
                    address = address + ", " + value;
                }
            }
        }
        return address;
    }

    /**
     * Worker thread that geocodes off the calling thread, then posts the result handling back to
     * its Handler's thread, where the preferences are written, the broadcast is sent and
     * isFetching is cleared.
     */
    public static class LocationTask extends Thread {

        public Context context;
        public boolean showProgress;
        public ProgressDialog progressDialog;
        /**
         * Bound to the Looper of the thread that constructs the task.
         */
        public Handler handler = new Handler();
        public LocationCallback callback;
        public List<Address> addresses;

        public LocationTask(Context context, boolean showProgress, LocationCallback callback) {
            this.context = context;
            this.showProgress = showProgress;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Any failure here, including a null location or a geocoder error, leaves addresses
            // null, which the posted runnable treats as no result.
            try {
                final Location location = getBestLocation(context);
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                // Asks for up to 3 candidate addresses.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 3);
            } catch (Exception e) {
            }

            try {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The progress dialog is dismissed whether or not an address was found.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // With no address, the saved values stay as they were and no broadcast or
                        // callback fires; only isFetching is reset.
                        if (addresses != null && addresses.size() > 0) {

                            PrefsHelper savedLocationData = ((ThisApplication) context.getApplicationContext()).getAppPreferences();

                            // Old values are removed first so the new address does not mix with
                            // the previous one.
                            for (String key : ADDRESS_KEYS) {
                                savedLocationData.editor.remove(key).apply();
                            }
                            // Candidates are walked in order, and the contains check below keeps
                            // the first non-empty value for each key, so later candidates only
                            // fill keys the earlier ones left empty.
                            for (int i = 0; i < addresses.size(); i++) {
                                Address location = addresses.get(i);
                                if (location != null) {
                                    for (String key : ADDRESS_KEYS) {

                                        String value = null;

                                        if (key.equals("place_address_line")) {
                                            value = location.getAddressLine(0);
                                            // Keeps only the text before the first comma; for
                                            // example, "12 Main St, Town" becomes "12 Main St".
                                            if (value != null && value.indexOf(",") != -1) {
                                                value = value.substring(0, value.indexOf(","));
                                            }
                                        } else if (key.equals("place_thoroughfare")
                                                ) {
                                            value = location.getThoroughfare();
                                        } else if (key.equals("place_sub_thoroughfare")
                                                ) {
                                            value = location.getSubThoroughfare();
                                        } else if (key.equals("place_locality")
                                                ) {
                                            value = location.getLocality();
                                        } else if (key.equals("place_sub_locality")
                                                ) {
                                            value = location.getSubLocality();
                                        } else if (key.equals("place_admin_area")
                                                ) {
                                            value = location.getAdminArea();
                                        } else if (key.equals("place_sub_admin_area")
                                                ) {
                                            value = location.getSubAdminArea();
                                        } else if (key.equals("place_country")
                                                ) {
                                            value = location.getCountryName();
                                        } else if (key.equals("place_country_code")
                                                ) {
                                            value = location.getCountryCode();
                                        }
                                        if (value != null && value.length() > 0) {
                                            if (savedLocationData.prefs.contains(key) == false) {
                                                savedLocationData.editor.putString(key, value);
                                                savedLocationData.editor.apply();
                                            }
                                        }
                                    }
                                }
                            }
                            // FrameTextDialog's receiver listens for this action and rebuilds its
                            // hint.
                            context.sendBroadcast(new Intent("new_location_saved_broadcast_action"));
                            // Reports only to a non-null callback, which the cast below requires
                            // to be a VideoEditActivity.LocationFetchCallback.
                            if (callback != null) {
                                ((VideoEditActivity.LocationFetchCallback) callback).activity.onLocationFetched(true);
                            }
                        }
                        // Cleared on every run of the posted runnable, with or without an address.
                        isFetching = false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
