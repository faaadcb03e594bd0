/*
 * Builds the auto-start prompt as an AlertDialog inside a DialogFragment. Both buttons store the
 * autostart flag in the Utility preferences. Only Allow then calls isAutoStartAvailable, passing
 * true.
 */
package app.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valrerex.photovideomaker.videomaker.AppUtils;

/** Asks once to allow the app to auto-start on phones that restrict it; either answer is remembered ("Utility"/"autostart"). */
public class StartupDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("Allow auto-start")
                .setMessage("Allow the app to start in the background so that your videos finish saving.")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remember();
                        AppUtils.isAutoStartAvailable(requireContext(), true);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remember();
                    }
                })
                .create();
    }

    private void remember() {
        // The flag is true for both answers, so it records that the prompt was answered, not which
        // choice was made. apply writes it asynchronously.
        requireContext().getSharedPreferences("Utility", Context.MODE_PRIVATE).edit().putBoolean("autostart", true).apply();
    }
}
