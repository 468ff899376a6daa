/*
 * Shows a page with one button that places a phone call to a fixed number. A click first checks
 * that the device reports telephony, then starts a direct ACTION_CALL intent. A missing telephony
 * feature and a missing activity for the intent both end in the same notice dialog.
 */
package co.quarevio.imc.activity.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import co.quarevio.imc.R;
import co.quarevio.imc.widget.LayoutFragment;

public class CallCentralFragment extends LayoutFragment {
	
	@Override
	public int getLayoutId() { return R.layout.call_central; }
	
	@Override
	public int getPageTitleId() { return R.string.call_central_title; }

	@Override
	public int getIconResId() { return R.drawable.callcentral_icon_inactive; }
	
	@Override
	public void onInflated(ViewGroup container, ViewGroup layout) { 
		layout.findViewById(R.id.callBtn)
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Devices without the telephony feature, such as Wi-Fi-only tablets, never
					// reach the intent.
					if(! canMakeCall()) showError();
					else{
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:0123456789"));
						startActivity(callIntent);
					}
				} catch (ActivityNotFoundException activityException) {
					showError();
				}
			}
		});
	}
	
	private void showError(){
		// This is a single-button notice; the button carries the platform cancel label and only
		// dismisses the dialog.
		new AlertDialog.Builder(getActivity()).setTitle("Notice")
		.setMessage("Cannot make call on this device")
		.setPositiveButton(android.R.string.cancel, 
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).show();
	}
	
	private boolean canMakeCall() {
		return getHostActivity().getPackageManager()
			.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

}
