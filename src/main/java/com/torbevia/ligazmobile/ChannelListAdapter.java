/*
 * Feeds a list view with one row per channel: a color swatch, the channel number counted from 1,
 * name, unit and a value. The row count and getItem come from the adapter's own list, while
 * getView reads each row's contents from myApp.listeVoies at the same position, so both lists must
 * share one order. Row contents are rebound only while needRefresh is true. Tapping a swatch opens
 * a color picker that writes the chosen RGB color into the channel and, when a parent callback
 * exists, reports the change to it.
 */
package com.torbevia.ligazmobile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbevia.customui.ColorPickerDialog;
import com.torbevia.data.Channel;
import com.torbevia.data.ListCodesUnites;

import java.util.ArrayList;

// Adapter to display the channels' measurements and named with a user's custom color

public class ChannelListAdapter extends BaseAdapter {

    /**
     * Backs getCount and getItem. The two-argument constructor keeps the caller's list reference
     * itself, so later changes to that list show up here.
     */
    private ArrayList<Channel> mItems;
    private LayoutInflater mInflator;
    private LigazMobileApp myApp = null;
    private Context mCtx;
    /**
     * Opaque white until getView stores the color of the most recently bound channel.
     */
    private int intColor = 0xFFFFFFFF;
    /**
     * Set to true whenever a row is inflated and changed otherwise only through setNeedRefresh; it
     * gates all rebinding in getView.
     */
    private boolean needRefresh = false;
    /**
     * Only the one-argument constructor sets this, by casting the context, so that context must
     * implement IFragmentChartCallBack. With the other constructor it stays null.
     */
    private IFragmentChartCallBack parent;

    public static class ViewHolder {
        TextView channelNumero;
        TextView channelMesure;
        TextView channelUnite;
        TextView channelValeur;
        ImageView channelCouleur;
        ImageView iconDetail;
        ImageView arrowLeft;
        ImageView arrowRight;

        /**
         * Drops the alpha byte before parsing, so the swatch is always opaque.
         */
        public void ApplyColor(int col) {
            String selectedHex = String.format("#%06X", (0xFFFFFF & col));
            this.channelCouleur.setBackgroundColor(Color.parseColor(selectedHex));
        }
    }

    public int getIntColor() {
        return intColor;
    }

    public void setIntColor(int intColor) {

        this.intColor = intColor;
    }

    public ChannelListAdapter(Context ctx) {

        mItems = new ArrayList<Channel>();
        mInflator = LayoutInflater.from(ctx);
        mCtx = ctx;
        myApp = (LigazMobileApp) ctx.getApplicationContext();
        parent = (IFragmentChartCallBack) ctx;

    }

    /**
     * Leaves parent null, so color changes made through this adapter are not reported.
     */
    public ChannelListAdapter(Context ctx, ArrayList<Channel> listeVoies) {

        mItems = listeVoies;
        mInflator = LayoutInflater.from(ctx);
        mCtx = ctx;
        myApp = (LigazMobileApp) ctx.getApplicationContext();

    }

    /**
     * contains compares with equals, so a channel already present is ignored.
     */
    public void addChannel(Channel channel) {
        if (!mItems.contains(channel)) {
            mItems.add(channel);
        }
    }

    public Channel getChannelItem(int index) {
        return mItems.get(index);
    }

    public void clear() {
        mItems.clear();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes if the list order changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup vGroup) {

        // A ViewHolder keeps references to children views to avoid unneccessary
        // calls to findViewById() on each row.
        ViewHolder holder;

        // When view is not null, we can reuse it directly, there is no need to
        // re-inflate it.
        // We only inflate a new View when the view supplied by ListView is null.
        if (view == null) {
            view = mInflator.inflate(R.layout.list_measure_item, null);

            // Creates a ViewHolder and store references to the children views
            // we want to bind data to.
            holder = new ViewHolder();
            holder.channelNumero = (TextView) view.findViewById(R.id.ch_txtNumeroVoie);
            holder.channelMesure = (TextView) view.findViewById(R.id.ch_txtMesureVoie);
            holder.channelUnite = (TextView) view.findViewById(R.id.ch_txtUniteVoie);
            holder.channelValeur = (TextView) view.findViewById(R.id.ch_txtValeurVoie);
            holder.channelCouleur = (ImageView) view.findViewById(R.id.ch_imgCouleurVoie);

            // The font is loaded from assets again for each newly inflated row.
            Typeface custom_font = Typeface.createFromAsset(mCtx.getAssets(), "fonts/Eurostile.otf");

            holder.channelNumero.setTypeface(custom_font);
            holder.channelMesure.setTypeface(custom_font);
            holder.channelUnite.setTypeface(custom_font);
            holder.channelValeur.setTypeface(custom_font);

            holder.arrowLeft = (ImageView) view.findViewById(R.id.arrow_left_valueItem);
            holder.arrowRight = (ImageView) view.findViewById(R.id.arrow_right_valueItem);
            // Both arrows start hidden, and no code in this adapter shows them again.
            holder.arrowLeft.setVisibility(View.GONE);
            holder.arrowRight.setVisibility(View.GONE);
            needRefresh = true;
            view.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) view.getTag();
        }
        // Rebound on every call because a recycled row may now stand for another position, and the
        // listener captures the index.
        setOnColorClick(holder.channelCouleur, position);

        if (needRefresh)
        {
            // If the app list is empty, a recycled row keeps its previous contents. Otherwise
            // listeVoies must hold an entry for every position counted from mItems.
            if (!myApp.listeVoies.isEmpty()) {
                if (myApp.listeVoies.get(position) != null) {
                    Channel currentChannel = myApp.listeVoies.get(position);

                    // Stored in the field, so getIntColor afterwards reports the color of the last
                    // bound row.
                    intColor = currentChannel.getChColor();
                    String converted = String.format("#%06X", (0xFFFFFF & intColor));
                    holder.channelCouleur.setBackgroundColor(Color.parseColor(converted));

                    // Resizing width to height
                    ViewGroup.LayoutParams params = holder.channelCouleur.getLayoutParams();
                    // Makes the swatch square by copying the height into the width.
                    params.width = params.height;
                    holder.channelCouleur.setLayoutParams(params);

                    holder.channelNumero.setText(String.valueOf(currentChannel.getChNumber() + 1));
                    holder.channelMesure.setText(currentChannel.getChName());
                    holder.channelUnite.setText(currentChannel.getChUnit());

                    // While recording, the last value is shown using the Pa rule: one decimal
                    // strictly between -10 and 10, none otherwise. If not recording, each row
                    // shows its value at the shared onlinePointIndex.
                    if (myApp.onlineRecording) {
                        String sValeur = currentChannel.GetLastValueAsString();
                        holder.channelValeur.setText(sValeur);

                        if (currentChannel.getChUnitCode() == ListCodesUnites.UNIT_Pa) {
                            if (currentChannel.GetLastValue() < 10 && currentChannel.GetLastValue() > -10)
                                sValeur = currentChannel.GetLastValueAsStringWithDecimalNumber(1);
                            else
                                sValeur = currentChannel.GetLastValueAsStringWithDecimalNumber(0);
                        }

                        holder.channelValeur.setText(sValeur);
                    } else {
                        holder.channelValeur.setText(currentChannel.GetValueAtAsString(myApp.onlinePointIndex));
                    }
                }
            }
        }

        return view;
    }

    // Update the Onclick action for the channel color
    public void setOnColorClick(final ImageView imgColor, final int idxVoie) {

        imgColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Taps are ignored while the current main activity is PARTIE_SAUVEGARDES.
                if (myApp.activityEnCours == ListMainActivities.PARTIE_SAUVEGARDES)
                    return;

                int initialColor = 0;

                // The picker starts from the swatch's current background color; any drawable that
                // is not a ColorDrawable gives 0.
                Drawable dVoie = v.getBackground();

                if (dVoie instanceof ColorDrawable) {
                    ColorDrawable cdVoie = (ColorDrawable) dVoie;
                    initialColor = cdVoie.getColor();
                }

                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(mCtx, initialColor, new ColorPickerDialog.OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(int color) {
                        Channel currentChannel = myApp.listeVoies.get(idxVoie);

                        // Keeping only the RGB components
                        int valueRGB = color & 0xFFFFFF;
                        // Only the RGB bits are stored; e.g. a picked 0xFF3366CC is kept as
                        // 0x003366CC.
                        currentChannel.setChColor(valueRGB);

                        String hexaColor = String.format("#%06X", (0xFFFFFF & valueRGB));

                        imgColor.setBackgroundColor(Color.parseColor(hexaColor));
                        // The parent, if any, receives the unmasked color, alpha included.
                        if (parent != null)
                            parent.onColorChanged(idxVoie, color);
                    }
                });
                colorPickerDialog.show();
            }
        });
    }

    /**
     * Shows a short toast with the color's red, blue and green components, labelled in that order.
     */
    private void showToast(int color) {
        String toastMessage = "R: " + Color.red(color) + " B: " + Color.blue(color) + " G: " + Color.green(color);
        Toast.makeText(mCtx, toastMessage, Toast.LENGTH_SHORT).show();
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }
}
