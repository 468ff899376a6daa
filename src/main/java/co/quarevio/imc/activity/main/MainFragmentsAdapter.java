/*
 * Supplies the main pager's fragments as a fixed list created once per adapter.
 */
package co.quarevio.imc.activity.main;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import co.quarevio.imc.activity.main.my_incidents.MyIncidentsFragment;
import co.quarevio.imc.widget.FragmentsAdapterEx;
import co.quarevio.imc.widget.LayoutFragment;

import java.util.ArrayList;

public class MainFragmentsAdapter extends FragmentsAdapterEx {
	
	// - the fragments
	@SuppressWarnings("serial")
	private ArrayList<LayoutFragment> mFragments = new ArrayList<LayoutFragment>() {
		{
			// Insertion order sets page positions: report 0, my incidents 1, call 2, settings 3.
			// The double-brace initializer makes an anonymous ArrayList subclass, hence the serial
			// warning suppression.
			add(new IncidentReportFragment());
			add(new MyIncidentsFragment());
			add(new CallCentralFragment());
			add(new SettingsFragment());
		}
	};
	
	public MainFragmentsAdapter(Context context, FragmentManager fm) {
		super(context, fm);
	}

	@Override
	public ArrayList<LayoutFragment> getFragments() {
		return mFragments;
	}

}
