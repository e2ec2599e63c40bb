/*
 * Shows a swipeable ViewPager of FragmentChart pages, one per entry in myApp.listeVoies and at
 * least one when that list exists, with a circle indicator that is hidden in landscape. The first
 * page shown comes from the "channelIndex" extra of the activity intent. The public refresh
 * methods find a child chart by the tag FragmentPagerAdapter gives it, then forward the call and
 * ignore any failure.
 */
package com.torbevia.ligazmobile;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.Locale;

public class FragmentMultiCharts  extends Fragment {
	/**Association au viewPager via un adapter*/
	SectionsPagerAdapter mSectionsPagerAdapter;
	/** Le viewPager associé au CirclePageIndicator */
	CustomViewPager mViewPager;
	public CirclePageIndicator mIndicator;
	private LigazMobileApp myApp=null;
	/** Les pages sont contrôlées par le nombre de voies configurées*/
	private int nbChannelPages=0;
	private int channelIndex=0;
	private int devOrientation;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		 
		View view = inflater.inflate(R.layout.chart_pager, container, false);		
		channelIndex=getActivity().getIntent().getIntExtra("channelIndex", 0);
	    myApp = (LigazMobileApp)getActivity().getApplication();
		//Attach the viewpager used as carousel; its pages are this fragment's own children, kept
		// with its view
	    mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());		
		
	    // Example: an empty list still gives 1 page, and a list of 3 gives 3 pages.
	    if ((myApp.listeVoies!=null)) nbChannelPages=Math.max(1, myApp.listeVoies.size());

	    mViewPager = (CustomViewPager) view.findViewById(R.id.pager_chart);
		mViewPager.setAdapter(mSectionsPagerAdapter);		
		mIndicator= (CirclePageIndicator) view.findViewById(R.id.page_indicator);
		
		/////////
        // This set the indicator background
		final float density = getResources().getDisplayMetrics().density;
		// Colors are ARGB. Sizes are scaled by density, so on a density-2 screen the radius is 12
		// px and the stroke is 2 px.
		mIndicator.setBackgroundColor(0xFFFFFFFF);		 
		 mIndicator.setSnap(true);
		 mIndicator.setRadius(6 * density);
		 mIndicator.setPageColor(0xFFEEEEEE);
		 mIndicator.setFillColor(0xFF999999);
		 mIndicator.setStrokeColor(0xFFEEEEEE);
		 mIndicator.setStrokeWidth(1 * density);
		 /////////
		//Bind the CircleIndicator to the viewpager
		mIndicator.setViewPager(mViewPager);
        // Runs after the adapter is set; ViewPager clamps an index beyond the page count to the
        // last page.
        mViewPager.setCurrentItem(channelIndex);
        devOrientation=this.getResources().getConfiguration().orientation;
        if (devOrientation==Configuration.ORIENTATION_LANDSCAPE)
        	mIndicator.setVisibility(View.GONE);
		return view; 
    }

	public void RefreshScanPoint() {		
		try {
		int pageIndex=mViewPager.getCurrentItem();
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". A page
		// not yet created gives null, and the resulting exception is swallowed by the catch.
		FragmentChart extChartFragment=(FragmentChart) getChildFragmentManager()
		.findFragmentByTag("android:switcher:" + R.id.pager_chart + ":" + pageIndex);
		extChartFragment.ScanPoint();					
		}catch (Exception e) {}		
	}
	
	/**
	 * Targets the given page rather than the current one, so a chart's color can change while it
	 * is off screen, as long as its fragment exists.
	 */
	public void RefreshPageColor(int pageIndex,int itemColor) {		
		try {
		FragmentChart extChartFragment=(FragmentChart) getChildFragmentManager()
		.findFragmentByTag("android:switcher:" + R.id.pager_chart + ":" + pageIndex);
		extChartFragment.ChangeChannelColor(itemColor);					
		}catch (Exception e) {}		
	}
	
	public void InitPageAffichee() {		
		try {
		int pageIndex=mViewPager.getCurrentItem();
		FragmentChart extChartFragment=(FragmentChart) getChildFragmentManager()
		.findFragmentByTag("android:switcher:" + R.id.pager_chart + ":" + pageIndex);
		// Resets the zoom before rescanning, so the scan draws at the initial scale.
		extChartFragment.InitZoom();
		extChartFragment.ScanPoint();
		}catch (Exception e) {}		
	}
	/**
	 * Renvoit le nombre de pages actif
	 * @return le nombre de pages
	 */
	public int getPageCount(){
		// Equals nbChannelPages as read at view creation; later changes to listeVoies are not
		// reflected until the view is rebuilt.
		return mSectionsPagerAdapter.getCount();
	}	
	
	public void selectPage(int pageNumber){
		mViewPager.setCurrentItem(pageNumber);
	}
	
	private int NombreVoieTheorique()
	{
		return 1;
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment with that position's tag
			// exists yet; each page learns its channel from "section_number".
			Fragment fragment = new FragmentChart();
			Bundle args = new Bundle();
			args.putInt("section_number", position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return nbChannelPages;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			// Titles are 1-based, so position 0 gets txt_channel_num followed by "1".
			return myApp.getString(R.string.txt_channel_num) + String.valueOf(position+1);
		}
	}


}
