package com.torbevia.ligazmobile;

import android.os.Bundle;
import android.view.View;

public class Activity_Resume_Attestation extends Activity_BaseMenu {

    private LigazMobileApp myApp;
    private FragmentSelection fragSelection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity__resume__attestation);
        fragSelection = (FragmentSelection) getFragmentManager().findFragmentById(R.id.fragSelection);
        typeActivite = ActivityType.FormResume;
        myApp = (LigazMobileApp)getApplication();
    }

    /**
     * Toggles the up/down arrows depending on whether the list overflows its height. Runs through
     * post so the check happens after the list has been laid out.
     */
    public void AfficheFleches() {
        fragSelection.listviewSelection.post(new Runnable() {
            @Override
            public void run() {
                // In some situation it might be necessary to check for at least one
                // item to be present.
                boolean enableScrolling = false;

                if(fragSelection.listviewSelection.getCount() > 0) {
                    // Converted to a child index below by subtracting the first visible position,
                    // e.g. positions 5..12 visible make item 12 child 7.
                    final int lastItemPos = fragSelection.listviewSelection.getLastVisiblePosition();

                    // The listView is scrollable if the last item is not visible, or if it
                    // is cut off (bottom of child > height of list).
                    if (lastItemPos != fragSelection.listviewSelection.getCount() - 1
                            || fragSelection.listviewSelection.getChildAt(lastItemPos - fragSelection.listviewSelection.getFirstVisiblePosition())
                            .getBottom() > fragSelection.listviewSelection.getHeight()) {
                        enableScrolling = true;
                    }
                }
                // An empty list or one that fits entirely hides both arrows.
                if (!enableScrolling) {
                    fragSelection.iconUp.setVisibility(View.GONE);
                    fragSelection.iconDown.setVisibility(View.GONE);
                }
                else
                {
                    fragSelection.iconUp.setVisibility(View.VISIBLE);
                    fragSelection.iconDown.setVisibility(View.VISIBLE);
                }
            }
        });
    }


}
