package com.torbevia.ligazmobile;

import android.os.Bundle;
import android.view.View;

public class Activity_Points_Controle extends Activity_BaseMenu {

    private LigazMobileApp myApp;
    private FragmentSelection fragSelection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__points__controle);
        fragSelection = (FragmentSelection) getFragmentManager().findFragmentById(R.id.fragSelection);
        typeActivite = ActivityType.FormResume;
        myApp = (LigazMobileApp)getApplication();
    }

    /**
     * Shows the up/down arrow icons only when the list holds more than fits on screen. Posted to
     * the list's queue so it runs after layout, once visible positions and child bounds are known.
     */
    public void AfficheFleches() {
        fragSelection.listviewSelection.post(new Runnable() {
            @Override
            public void run() {
                // In some situation it might be necessary to check for at least one
                // item to be present.
                boolean enableScrolling = false;

                if(fragSelection.listviewSelection.getCount() > 0) {
                    // getChildAt takes an index among visible children, so the first visible
                    // position is subtracted. For example, last visible 12 with first visible 5
                    // gives child 7.
                    final int lastItemPos = fragSelection.listviewSelection.getLastVisiblePosition();

                    // The listView is scrollable if the last item is not visible, or if it
                    // is cut off (bottom of child > height of list).
                    if (lastItemPos != fragSelection.listviewSelection.getCount() - 1
                            || fragSelection.listviewSelection.getChildAt(lastItemPos - fragSelection.listviewSelection.getFirstVisiblePosition())
                            .getBottom() > fragSelection.listviewSelection.getHeight()) {
                        enableScrolling = true;
                    }
                }
                // With an empty list, scrolling stays false and both arrows are hidden.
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
