/*
 * Hosts the four main pages in a ViewPager fed by MainFragmentsAdapter, with a TabLine indicator
 * that reports page changes back here so each newly selected fragment gets onSelected. A static
 * target set by goToFragment is applied on the next onStart. Back steps to the previous page
 * before leaving, and both upload services are stopped whenever the activity stops or is
 * destroyed.
 */
package co.quarevio.imc.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import co.quarevio.imc.R;
import co.quarevio.imc.activity.BaseFragmentActivity;
import co.quarevio.imc.upload_service.IncidentUploadTaskService;
import co.quarevio.imc.upload_service.MediaUploadTaskService;
import co.quarevio.imc.widget.LayoutFragment;
import co.quarevio.imc.widget.TabLine;

import java.util.ArrayList;

public class MainActivity extends BaseFragmentActivity 
implements ViewPager.OnPageChangeListener	{
	
	private ViewPager mPager;
	private MainFragmentsAdapter mPageAdapter;
	
	/**
	 * Zero means no pending target; any other value is matched against the fragments' layout ids,
	 * not their positions.
	 */
	static private int sTargetFragment = 0;

	@Override
	protected void onStart() {
		// Example: goToFragment(R.layout.settings) matches the fourth fragment, so the pager moves
		// to index 3 and the target is cleared. A value that matches no fragment stays pending for
		// later starts.
		if (sTargetFragment > 0) {
			ArrayList<LayoutFragment> fragmentsList = mPageAdapter.getFragments();
			for (LayoutFragment fragment : fragmentsList) {
				if (fragment.getLayoutId() == sTargetFragment) {
					mPager.setCurrentItem(fragmentsList.indexOf(fragment));
					sTargetFragment = 0;
					break;
				}
			}
		}
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		mPager = (ViewPager) findViewById(R.id.pager);

		mPageAdapter = new MainFragmentsAdapter(this,
			getSupportFragmentManager());
		mPager.setAdapter(mPageAdapter); 

		TabLine tabsIndicator =  (TabLine) findViewById(R.id.tabs);
		tabsIndicator.setViewPager(mPager, 0);
		tabsIndicator.setOnPageChangeListener(this);
		// Selection is signalled by hand for page 0 at startup, since no swipe has happened yet.
		tabsIndicator.onPageSelected(0); 
	}
	
	
	// ***********************************************************************/
	// *                       OnPageChangeListener                          /
	// ***********************************************************************/
	public void onPageScrolled(int arg0, float arg1, int arg2) { }
	public void onPageSelected(int arg0) { 
		LayoutFragment currentFragment = mPageAdapter.getItem(arg0);
		currentFragment.onSelected();
	}
	public void onPageScrollStateChanged(int arg0) {	}
	
	
	@Override
	public void onBackPressed() {

		// From page 2, back moves to page 1; the default back behaviour runs only on page 0.
		if (mPager.getCurrentItem() > 0) {
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		}else{
			super.onBackPressed();
		}
	}
	
	
	// ***********************************************************************/
	// *                            Static API                              	/
	// ***********************************************************************/

	/**
	 * Allows to switch to the desired fragment when
	 * {@link MainActivity} instance is hosted by the Activity.
	 * Should be called before the activity is started.
	 */
	public static void goToFragment(int fragmentId) {
		sTargetFragment = fragmentId;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopService(new Intent(this,
				IncidentUploadTaskService.class));
		stopService(new Intent(this,
				MediaUploadTaskService.class));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		stopService(new Intent(this,
				IncidentUploadTaskService.class));
		stopService(new Intent(this,
				MediaUploadTaskService.class));
	}

}
