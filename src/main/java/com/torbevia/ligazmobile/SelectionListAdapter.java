/*
 * Drives a ListView whose rows are GenericListItem objects shown in nine layouts: generic, header,
 * measure, check, evaluation, measure summary, subtitle, multi-choice and free text. Items are
 * appended to one list, and each typed add method records the new item's index in a sorted set
 * kept for its type. getItemViewType looks a position up in those sets to choose the layout, and
 * positions found in none are generic rows. getView inflates a layout only when no recycled view
 * is passed, binds the item's fields for that type, picks an icon, greys rows whose item is not
 * mutable and stores the view back on the item. setDeleting switches the generic rows into a
 * checkbox mode, shows or hides a view in the hosting Activity_Selection, and redraws the list.
 */
package com.torbevia.ligazmobile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbevia.data.Channel;
import com.torbevia.data.ListCodesMesures;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Every list change made through the add methods or clear must be followed by notifyDataSetChanged
 * from the caller, since none of those methods call it.
 */
public class SelectionListAdapter extends BaseAdapter {
	/**
	 * Row position equals the index in this list, and the section sets store these indexes, so
	 * items must only be appended or cleared together with the sets; inserting or removing
	 * elsewhere would shift rows onto the wrong layout.
	 */
	private ArrayList<GenericListItem> mItems;
	private Context mCtx;
	private LayoutInflater mInflator;
	
	/**
	 * Attached as the row click handler for check, evaluation, measure-summary and multi-choice
	 * rows; while it is null, getView leaves those rows' existing click handlers unchanged.
	 */
	public View.OnClickListener itemClick;
	
    // View type identifiers
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MESURE = 2;
    private static final int TYPE_CASE = 3;
    private static final int TYPE_EVALUATION = 4;
    private static final int TYPE_MESURE_RESUME = 5;
    private static final int TYPE_SOUS_TITRE = 6;
    private static final int TYPE_MULTI_CHOICE = 7;
    private static final int TYPE_FREE_TEXT = 8;
    
    // Use a TreeSet in order to sort the values.
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
    /**
     * Each set holds the positions of one row type. A position should be in at most one set; if it
     * were in several, the check order in getItemViewType decides, with header first and free text
     * last.
     */
    private TreeSet<Integer> sectionMesure = new TreeSet<Integer>();
    private TreeSet<Integer> sectionMesureResume = new TreeSet<Integer>();
    private TreeSet<Integer> sectionCase = new TreeSet<Integer>();
    private TreeSet<Integer> sectionEvaluation = new TreeSet<Integer>();
    private TreeSet<Integer> sectionSousTitre = new TreeSet<Integer>();
    private TreeSet<Integer> sectionMultiChoice = new TreeSet<Integer>();
    private TreeSet<Integer> sectionFreeText = new TreeSet<Integer>();
    
    /**
     * A drawable resource id; any value above zero replaces the per-item icon on every row, while
     * the default of -1 lets each item's ID choose its icon.
     */
    private int idLogo = -1;
    /**
     * Boxed flag read by generic rows in getView: when true they show a checkbox bound to the
     * item, when false they hide it and clear the item's checked flag.
     */
    private Boolean isDeleting = false; //set to true to allow items deletion
    
    public int getIdLogo() {
		return idLogo;
	}
    
	public void setIdLogo(int idLogo) {
		this.idLogo = idLogo;
	}

	public Boolean getDeleting() {
		return isDeleting;
	}

	/**
	 * mCtx must be an Activity_Selection for this cast to work, and the argument must be non-null
	 * because it is unboxed in the test below.
	 */
	public void setDeleting(Boolean isDeleting) {
		this.isDeleting = isDeleting;
		
		// Shows the gridLayoutSelect view while deleting and removes it from layout otherwise.
		if(isDeleting)
			((Activity_Selection) mCtx).findViewById(R.id.gridLayoutSelect).setVisibility(View.VISIBLE);
		else
			((Activity_Selection) mCtx).findViewById(R.id.gridLayoutSelect).setVisibility(View.GONE);
		
		// Redraws every visible row so the generic checkboxes appear or disappear at once.
		this.notifyDataSetChanged();
	}
	
	public SelectionListAdapter(Context ctx) {
		super();
		mItems = new ArrayList<GenericListItem>();
		mInflator = LayoutInflater.from(ctx);
		mCtx = ctx;
	}
	
	/**
	 * Keeps the given list itself as the backing list. The section sets start empty, so every item
	 * already in it renders as a generic row.
	 */
	public SelectionListAdapter(Context ctx, ArrayList<GenericListItem> items) {
		super();
		mItems = items;
		mInflator = LayoutInflater.from(ctx);
		mCtx = ctx;
	}
	
	/**
	 * Skips an item already present, compared by equals. No position is recorded, so the item
	 * shows as a generic row.
	 */
	public void addItem(GenericListItem genItem)
    {
		if(!mItems.contains(genItem))
			mItems.add(genItem);
    }
	
	/**
	 * Appends, then records the new last index; with three items already present, the header lands
	 * at position 3. Like the other typed adds below, it does not check for duplicates.
	 */
	public void addSectionHeaderItem(GenericListItem item) {
			mItems.add(item);
			sectionHeader.add(mItems.size() - 1);
    }
	
	public void addMesureItem(GenericListItem item) {
		mItems.add(item);
		sectionMesure.add(mItems.size() - 1);
}
	
	public void addCaseItem(GenericListItem item) {
		mItems.add(item);
		sectionCase.add(mItems.size() - 1);
}
	
	public void addMultiChoiceItem(GenericListItem item) {
		mItems.add(item);
		sectionMultiChoice.add(mItems.size() - 1);
}

    public void addFreeTextItem(GenericListItem item) {
        mItems.add(item);
        sectionFreeText.add(mItems.size() - 1);
    }
	
	public void addMesureResume(GenericListItem item) {
		mItems.add(item);
		sectionMesureResume.add(mItems.size() - 1);
}
	
	public void addEvaluationItem(GenericListItem genItem) {
		mItems.add(genItem);
		sectionEvaluation.add(mItems.size() - 1);
}
	
	public void addSousTitre(GenericListItem genItem) {
		mItems.add(genItem);
		sectionSousTitre.add(mItems.size() - 1);
}
	
	/**
	 * Same lookup as getItem but typed; an index outside 0..getCount()-1 throws
	 * IndexOutOfBoundsException.
	 */
	public GenericListItem getGenericItem(int index)
	{
		return mItems.get(index);
	}
	
	/**
	 * Empties the items and every section set together, so positions left from before cannot tag
	 * items added later.
	 */
	public void clear()
	{
		mItems.clear();
		sectionHeader.clear();
		sectionMesure.clear();
		sectionMesureResume.clear();
		sectionCase.clear();
		sectionEvaluation.clear();
		sectionSousTitre.clear();
		sectionMultiChoice.clear();
		sectionFreeText.clear();
	}
	
    @Override
    public int getItemViewType(int position) { // Overridden to separate the different sections.
        // Tests the sets in a fixed order and falls back to TYPE_ITEM; each result lies in 0..8 as
        // getViewTypeCount requires.
        if   (sectionHeader.contains(position))
            return TYPE_SEPARATOR;
        else if (sectionMesure.contains(position))
        	return TYPE_MESURE;
        else if (sectionCase.contains(position))
        	return TYPE_CASE;
        else if (sectionEvaluation.contains(position))
        	return TYPE_EVALUATION;
        else if (sectionMesureResume.contains(position))
        	return TYPE_MESURE_RESUME;
        else if (sectionSousTitre.contains(position))
        	return TYPE_SOUS_TITRE;
        else if (sectionMultiChoice.contains(position))
        	return TYPE_MULTI_CHOICE;
        else if (sectionFreeText.contains(position))
        	return TYPE_FREE_TEXT;
        else
            return TYPE_ITEM;
    }
    
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items before it change.
		return position;
	}

	  /**
	    * The number of different views in your listAdapter
	    * @return The integer count of views
	    */
    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants (0 through 8), because the ListView keeps one
        // pool of recycled views per type and expects every type below this count.
        return 9;
    }
    
	
	/**
	 * Builds the row view for the item at the given position.
	 * 
	 * @param position
	 * @param view
	 * @param parent
	 * 
	 * @return The View after it's been filled.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		//check in which layout do we need to inflate
		int mType = getItemViewType(position);
		// A recycled view comes from the same type's pool, so its layout already matches mType and
		// needs no new inflation.
		if (view == null) {
			switch (mType) {
	        case TYPE_ITEM: view = mInflator.inflate(R.layout.listitem_generic, null);
	        		break;
	        case TYPE_SEPARATOR: view = mInflator.inflate(R.layout.listitem_header, null); 
	        		break;
	        case TYPE_MESURE: view = mInflator.inflate(R.layout.listitem_mesure, null); 
	    			break;
	        case TYPE_CASE: view = mInflator.inflate(R.layout.listitem_coche, null);
	        		break;
	        case TYPE_EVALUATION: view = mInflator.inflate(R.layout.listitem_evaluation, null);
	        		break;
	        case TYPE_SOUS_TITRE: view = mInflator.inflate(R.layout.listitem_soustitre, null);
	    			break;
	        case TYPE_MESURE_RESUME: view = mInflator.inflate(R.layout.listeitem_mesure_resume, null);
	    			break;
	        case TYPE_MULTI_CHOICE: view = mInflator.inflate(R.layout.listitem_multi_choice, null);
	        		break;
            case TYPE_FREE_TEXT: view = mInflator.inflate(R.layout.listitem_free_text, null);
                    break;
			default: 
				view = mInflator.inflate(R.layout.listitem_generic, null);
			}
		}
		final GenericListItem genItem = mItems.get(position);
		// A fresh holder is built on every call, even for a recycled view. Its constructor finds
		// only the generic-row ids, which are null in other layouts, and each case below reassigns
		// the fields its own layout uses.
		holder = new ViewHolder(view);
		// Must run before any setChecked below, because the holder's checkbox listener writes to
		// this item.
		holder.LinkListItem(genItem);
		// Replaced by the holder further down, so once getView returns, the row's tag is the
		// holder.
		view.setTag(genItem);
		// Loaded from assets on each call and shared by every text field set below.
		final Typeface mFont = Typeface.createFromAsset(mCtx.getAssets(), "fonts/Eurostile.otf");
		switch(mType)
		{

			case TYPE_ITEM:
				/*  ------------ Generic list item ------------ */
				holder.itemSerial.setText("");
				// In delete mode the checkbox shows the item's stored state. Outside it the box is
				// hidden and the item is unchecked, so a selection does not survive leaving delete
				// mode.
				if(isDeleting)
				{
					holder.itemCheckBox.setVisibility(View.VISIBLE);
					holder.itemCheckBox.setChecked(genItem.isItemChecked());
				}
				else
				{
					holder.itemCheckBox.setVisibility(View.GONE);
					genItem.setItemChecked(false);
				}
				// Items that are not mutable cannot be ticked for deletion.
				holder.itemCheckBox.setEnabled(genItem.IsMutable());
				//Set the fonts
				holder.itemName.setTypeface(mFont);
				holder.subItem.setTypeface(mFont);
										
				// A null or empty name shows the placeholder string instead of a blank row.
				if (genItem.getItemName() != null && genItem.getItemName().length() > 0)
				{
					holder.itemName.setText(genItem.getItemName());
				}
				else
				{
					holder.itemName.setText(mCtx.getString(R.string.txt_inconnu));
				}
				holder.itemSerial.setText(genItem.getItemRef());
				// Sub-item text 
				holder.subItem.setText(genItem.getItemSub()); 
				// With no sub-text the name is centred in the row; -1 is RelativeLayout.TRUE.
				if(genItem.getItemSub() == null || genItem.getItemSub().length() <= 0)
                {

                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)holder.itemName.getLayoutParams();
                    p.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
                    holder.itemName.setLayoutParams(p);


                }
				// The Bluetooth icon stays hidden unless the item is a device that is currently
				// visible.
				holder.bleState.setVisibility(View.INVISIBLE);

				if(genItem.getIsAppareil())
				{
					holder.bleState.setVisibility(View.VISIBLE);
					if(genItem.getIsVisible())
						holder.bleState.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.bluetooth_on));
					else
						holder.bleState.setVisibility(View.INVISIBLE);
				}
				break;
			// The logo is fetched here so the icon step below can set it.
			case TYPE_SEPARATOR:/*  ------------ Generic header ------------ */
				holder.itemName = (TextView) view.findViewById(R.id.textHeader);
				holder.itemName.setText(genItem.getItemName());
				holder.itemLogo = (ImageView) view.findViewById(R.id.headerLogo);
				//Set the fonts
				holder.itemName.setTypeface(mFont);
				
				break;
			case TYPE_MESURE:/*  ------------ Generic measure ------------ */
				//Find the selected mesure
				holder.itemName = (TextView) view.findViewById(R.id.nomMesure);
				holder.itemName.setText(genItem.getItemName());
				
				holder.itemMesure = (TextView) view.findViewById(R.id.textValeur);
				// The item object is cast to Channel, and its measurement code picks how the value
				// is worded. Any exception here, such as a failed cast, a null value or a number
				// that won't parse, falls back to showing the raw value.
				try
				{
					// The two combustible codes are handled in the final else below: "1" gives
					// COMBUSTIBLE_4, "2" gives Air, and anything else gives GazNat.
					if(((Channel)genItem.getItemObj()).getChMeasureCode() != ListCodesMesures.UNI_10845_COMBUSTIBLE
		    				&& ((Channel)genItem.getItemObj()).getChMeasureCode() != ListCodesMesures.UNI_11137_COMBUSTIBLE
		    				)
		    		{
		    			if(((Channel)genItem.getItemObj()).getChMeasureCode() == ListCodesMesures.UNI_10845_INTERPRETATION)
		    			{
		    				// "1" means appropriate pressure; every other value shows not
		    				// appropriate.
		    				if(genItem.getItemVal().equals("1"))
		    					holder.itemMesure.setText(R.string.PressionApproprie);
		    		    	else
		    		    		holder.itemMesure.setText(R.string.PressionNonApproprie);
		    			}
		    			else if(((Channel)genItem.getItemObj()).getChMeasureCode() == ListCodesMesures.UNI_11137_STATE)
		    			{
		    				// "1" shows temporarily appropriate, "2" not appropriate, and any
		    				// other value appropriate.
		    				if(genItem.getItemVal().equals("1"))
		    					holder.itemMesure.setText(R.string.InstallationTempApproprie);
		    				else if(genItem.getItemVal().equals("2"))
		    					holder.itemMesure.setText(R.string.InstallationNonApproprie);
		    		    	else
		    		    		holder.itemMesure.setText(R.string.InstallationApproprie);
		    			}
		    			else if(((Channel)genItem.getItemObj()).getChMeasureCode() == ListCodesMesures.CHUTE_PRESS_STATE)
	    				{
	    					// "0" and "2" both show NonConforme and "1" shows Conforme; any other
	    					// value leaves the text as it was.
	    					if(genItem.getItemVal().equals("0") )
	    						holder.itemMesure.setText(R.string.NonConforme);
	    					else if(genItem.getItemVal().equals("1"))
	    		    		{
	    						holder.itemMesure.setText(R.string.Conforme);
	    		    		}
	    					else if(genItem.getItemVal().equals("2"))
	    		    		{
	    						holder.itemMesure.setText(R.string.NonConforme);
	    		    		}
	    				}
		    			else if(((Channel)genItem.getItemObj()).getChMeasureCode() == ListCodesMesures.ETAN_RES_VOLUME)
	    				{
	    					// Values "0", "1" and "2" pick the three volume strings; any other
	    					// value leaves the text as it was.
	    					if(genItem.getItemVal().equals("0") )
	    		    			holder.itemMesure.setText(R.string.volume1);
	    		    		else if(genItem.getItemVal().equals("1"))
	    		    		{
	    		    		    holder.itemMesure.setText(R.string.volume2);
	    		    		}
	    		    		else if(genItem.getItemVal().equals("2"))
	    		    		{
	    		    			holder.itemMesure.setText(R.string.volume3);
	    		    		}
	    				}
		    			else if(((Channel)genItem.getItemObj()).getChMeasureCode() == ListCodesMesures.ETAN_RES_PRESS_INTERPRETATION)
	    				{
	    					if(genItem.getItemVal().equals("0") )
	    		    			holder.itemMesure.setText(R.string.NonConforme);
	    		    		else if(genItem.getItemVal().equals("1"))
	    		    		{
	    		    			holder.itemMesure.setText(R.string.Conforme);
	    		    		}
	    		    		else if(genItem.getItemVal().equals("2"))
    		    			{
    		    				holder.itemMesure.setText(R.string.NonConforme);
    		    			}
	    				}
		    			else if(((Channel)genItem.getItemObj()).getChMeasureCode() == ListCodesMesures.ETAN_RES_STABILISATION_TIME)
		    			{
		    				// The value is a count of seconds split into hours, minutes and
		    				// seconds. For example, 3725 gives 1 h 2 min 5 sec, 90 gives 1 min 30
		    				// sec and 45 gives 45 sec.
		    				int seconds = Integer.parseInt(genItem.getItemVal());
		    				if(seconds > 3600)
		    				{
		    					holder.itemMesure.setText(String.valueOf((seconds/3600)) + " " +mCtx.getString(R.string.UNIT_h) + " " + String.valueOf(((seconds%3600)/60)) +  " " +mCtx.getString(R.string.UNIT_min) + " " + String.valueOf(((seconds%3600)%60)) + " " + mCtx.getString(R.string.UNIT_sec));
		    				}
		    				else if(seconds > 60)
		    				{
		    					holder.itemMesure.setText(String.valueOf(((seconds%3600)/60)) + " " +mCtx.getString(R.string.UNIT_min) + " " + String.valueOf(((seconds%3600)%60)) + " " + mCtx.getString(R.string.UNIT_sec));
		    				}
		    				else
		    				{
		    					holder.itemMesure.setText(String.valueOf(((seconds%3600)%60))+ " " + mCtx.getString(R.string.UNIT_sec));
		    				}
		    				
		    			}
		    			else
		    				holder.itemMesure.setText(genItem.getItemVal());
		    		}
		    		else
		    		{
		    			if(genItem.getItemVal().equals("1"))
		    				holder.itemMesure.setText(R.string.COMBUSTIBLE_4);
		    			else if(genItem.getItemVal().equals("2"))
		    				holder.itemMesure.setText(R.string.Air);
		    			else
		    				holder.itemMesure.setText(R.string.GazNat);
		    		}
				}
				catch (Exception e) {
					holder.itemMesure.setText(genItem.getItemVal());
					
				}
				
				
				//Find the mesure unite
				holder.subItem = (TextView) view.findViewById(R.id.nomUnite);
				holder.subItem.setText(genItem.getItemSub());
				holder.itemName.setTypeface(mFont);
				holder.subItem.setTypeface(mFont);
				break;
			// This layout's checkbox has the id checkItem and is shown with the item's name as its
			// label.
			case TYPE_CASE:
				/*  ------------ Check item ------------ */
				holder.itemCheckBox =  (CheckBox) view.findViewById(R.id.checkItem);
				holder.itemCheckBox.setVisibility(View.VISIBLE);
				holder.itemCheckBox.setText(genItem.getItemName());
				holder.itemCheckBox.setChecked(genItem.isItemChecked());
				holder.itemCheckBox.setTypeface(mFont);
				
				// A click handler is attached only when one has been supplied and the item is
				// mutable; an immutable row drops the one its recycled view had.
				if(itemClick != null)
				{
					view.setOnClickListener(genItem.IsMutable() ? itemClick : null);
				}
				break;
			case TYPE_EVALUATION:
				/*  ------------ Evaluation item ------------ */
				holder.itemName =  (TextView) view.findViewById(R.id.evaluationHeader);
				holder.subItem =  (TextView) view.findViewById(R.id.evaluationSubHeader);
				holder.itemRef =  (TextView) view.findViewById(R.id.evaluationRef);
				holder.itemRefSub =  (TextView) view.findViewById(R.id.evaluationRefSub);
				holder.itemEval =  (TextView) view.findViewById(R.id.evaluationEval);
				holder.itemEvalSub =  (TextView) view.findViewById(R.id.evaluationEvalSub);
				
				holder.itemName.setText(genItem.getItemName());
				holder.subItem.setText(genItem.getItemSub());
				holder.itemRef.setText(genItem.getItemRef());
				holder.itemRefSub.setText(genItem.getItemRefSub());
				holder.itemEval.setText(genItem.getItemEval());
				holder.itemEvalSub.setText(genItem.getItemEvalSub());
				
				holder.isValue = true;
				if(itemClick != null)
				{
					view.setOnClickListener(genItem.IsMutable() ? itemClick : null);
				}
				break;
			case TYPE_MESURE_RESUME:
				/*  ------------ Generic measure ------------ */
				//Find the selected mesure
				holder.itemName = (TextView) view.findViewById(R.id.textMesure);
				holder.itemName.setText(genItem.getItemName());
				
				
				holder.itemMesure = (TextView) view.findViewById(R.id.textValeur);
				holder.itemMesure.setText(genItem.getItemVal());
				//Find the mesure unite
				holder.subItem = (TextView) view.findViewById(R.id.textUnite);
				holder.subItem.setText(genItem.getItemSub());
				holder.itemName.setTypeface(mFont);
				holder.subItem.setTypeface(mFont);
				holder.isValue = true;
				if(itemClick != null)
				{
					view.setOnClickListener(genItem.IsMutable() ? itemClick : null);
				}
				break;
			case TYPE_SOUS_TITRE:
				/*  ------------ Generic sous titre ------------ */
				holder.itemName = (TextView) view.findViewById(R.id.textSousTitre);
				holder.itemName.setText(genItem.getItemName());

				// The subtitle logo is hidden, though the icon step below may still give it a
				// drawable.
				holder.itemLogo = (ImageView) view.findViewById(R.id.sousTitreLogo);
				holder.itemLogo.setVisibility(View.GONE);
				//Set the fonts
				holder.itemName.setTypeface(mFont);
				
				break;
			case TYPE_MULTI_CHOICE:
				/*  ------------ MultiChoice ------------ */
				
				holder.itemName = (TextView) view.findViewById(R.id.MultiChoiceLabel);
				holder.subItem = (TextView) view.findViewById(R.id.MultiChoiceValue);
				holder.itemName.setVisibility(View.VISIBLE);
				
				holder.itemName.setText(genItem.getItemName());
				// The value field shows the item's currently selected choice text.
				holder.subItem.setText(genItem.getSelectedMultiChoice());
				
				holder.itemName.setTypeface(mFont);
                holder.subItem.setTypeface(mFont);
				
				if(itemClick != null)
				{
					view.setOnClickListener(genItem.IsMutable() ? itemClick : null);
				}
				break;

            case TYPE_FREE_TEXT:
                /*  ------------ FreeText ------------ */

                holder.itemName = (TextView) view.findViewById(R.id.FreeTextLabel);
                holder.itemName.setText(genItem.getItemName());

                holder.itemFreeTextValue = (EditText) view.findViewById(R.id.FreeTextValue);
                // The stored text is filled in before this row's watcher is attached, and once the
                // watcher of the row a recycled view showed before is removed. After that, every
                // keystroke is copied into the item, so the item always holds the latest text
                // without a separate save step.
                holder.itemFreeTextValue.removeTextChangedListener((TextWatcher) holder.itemFreeTextValue.getTag());
                holder.itemFreeTextValue.setText(genItem.getItemFreeText());

                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // genItem is final and captured, so this watcher always writes to the item
                        // bound in this call, never to one the view shows later.
                        genItem.setItemFreeText(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };
                holder.itemFreeTextValue.addTextChangedListener(watcher);
                // Stored on the EditText so the next binding of this view can remove it first. On
                // a freshly inflated view the tag is null, and removing a null watcher does
                // nothing.
                holder.itemFreeTextValue.setTag(watcher);

                holder.itemName.setTypeface(mFont);
                holder.itemFreeTextValue.setTypeface(mFont);

                break;
			}
		// Set the icon
		if(idLogo > 0)
			holder.itemLogo.setImageDrawable(mCtx.getResources().getDrawable(idLogo));
		else if(genItem.getItemID() == 1002)
			holder.itemLogo.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.sol));
		else if(genItem.getItemID() == 1001)
			holder.itemLogo.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.liq));
		else if(genItem.getItemID() == 1000)
			holder.itemLogo.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.gaz));
		else if(genItem.getItemID() == 2000)
			holder.itemLogo.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.client_icon));
		else if(genItem.getItemID() == 2001)
			holder.itemLogo.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.attestation_controle));
		else if(genItem.getItemID() == 2002)
			holder.itemLogo.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.attestation_mesures));
		else if(genItem.getItemID() == 2003)
			holder.itemLogo.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.attestation_evaluation));
		else if(genItem.getItemID() == 2004)
			holder.itemLogo.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.attestation_recomandation));
		else if(genItem.getItemID() == 3000)
			holder.itemLogo.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.file_icon));
		else if(genItem.getItemID() >= 4000 && genItem.getItemID() < 5000)
			holder.itemLogo.setImageDrawable(getImageForProcedure(genItem.getItemID()));
		else if(genItem.getItemID() >= 128 && genItem.getItemID() <= 161)
			holder.itemLogo.setImageDrawable(getImageForGroupeID(genItem.getItemID()));
		else if(genItem.getItemID() >= 6000 )
			holder.itemLogo.setImageDrawable(getImageForAttestation(genItem.getItemID()));
			
		// The icon is now set: idLogo above zero wins, then fixed item IDs, then the ranges
		// 4000–4999, 128–161 and 6000 and up go to the lookup methods, whose null result clears
		// the image. From here on the row's tag is the holder, not the item.
		view.setTag(holder);
		// Rows that cannot be changed are greyed out, and a view recycled from one loses its grey.
		// They also never get itemClick, and their generic checkbox is disabled.
		if(!genItem.IsMutable())
			view.setBackgroundColor(Color.LTGRAY);
		else if(view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() == Color.LTGRAY)
			view.setBackground(null);
		
		
		// Gives the item a link to the view now showing it; after recycling, that view may be
		// showing a different item.
		genItem.theView = view;
		return view;
	}
	
	/**
	 * Maps a group ID to its drawable. IDs 130–133 share the temperature icon and 140–142 the
	 * pressure icon; unlisted IDs return null.
	 */
	public Drawable getImageForGroupeID(int idGroupe)
	{
		Drawable icone;
		
		switch(idGroupe){
		case 128:
			icone = mCtx.getResources().getDrawable(R.drawable.combustion);
			break;
		case 160:
			icone = mCtx.getResources().getDrawable(R.drawable.comax);
			break;
		case 161:
			icone = mCtx.getResources().getDrawable(R.drawable.file_icon);
			break;
		case 150:
			icone = mCtx.getResources().getDrawable(R.drawable.co);
			break;
		case 151:
			icone = mCtx.getResources().getDrawable(R.drawable.co2);
			break;
		case 153:
			icone = mCtx.getResources().getDrawable(R.drawable.ch4);
			break;
		case 152:
			icone = mCtx.getResources().getDrawable(R.drawable.courant_ionisation);
			break;
		case 130:
		case 131:
		case 132:
		case 133:
			icone = mCtx.getResources().getDrawable(R.drawable.temperature);
			break;
		case 140:
		case 141:
		case 142:
			icone = mCtx.getResources().getDrawable(R.drawable.pression);
			break;
		default:
			icone = null;
			break;
		}
		
		return icone;
	}

	/**
	 * Maps IDs 6000, 6001 and 6002 to their attestation icons; any other ID returns null.
	 */
	public Drawable getImageForAttestation(int idAttestation)
	{
		Drawable icone;

		switch(idAttestation){
			case 6000:
				icone = mCtx.getResources().getDrawable(R.drawable.att_gaz);
				break;
			case 6001:
				icone = mCtx.getResources().getDrawable(R.drawable.att_liquide);
				break;
			case 6002:
				icone = mCtx.getResources().getDrawable(R.drawable.att_solide);
				break;
			default:
				icone = null;
				break;
		}

		return icone;
	}
	
	
	/**
	 * Maps a procedure ID to its icon. 4002 and 4007 share one drawable, and any ID without a case
	 * returns null.
	 */
	public Drawable getImageForProcedure(int idProcedure)
	{
		Drawable icone;
		
		switch(idProcedure){
		case 4000:
			icone = mCtx.getResources().getDrawable(R.drawable.groupes_mesure);
			break;
		case 4001:
			icone = mCtx.getResources().getDrawable(R.drawable.procedures_perso);
			break;
		case 4006:
			icone = mCtx.getResources().getDrawable(R.drawable.pression);
			break;
		case 4005:
			icone = mCtx.getResources().getDrawable(R.drawable.chute_pression_7129);
			break;
		case 4002:
		case 4007:
			icone = mCtx.getResources().getDrawable(R.drawable.chute_pression_11137);
			break;
		case 4003:
			icone = mCtx.getResources().getDrawable(R.drawable.debit_gaz);
			break;
		case 4004:
			icone = mCtx.getResources().getDrawable(R.drawable.etancheite_reseau);
			break;
		default:
			icone = null;
			break;
		}
		
		return icone;
	}
	
/**
 * Holds the looked-up child views of one row plus the item its generic checkbox writes to.
 */
public static class ViewHolder {
    // All the fields you will need
    // to minimize the call to "findViewById"		
    public boolean isValue = false;

    EditText itemFreeTextValue;
    TextView itemMultiChoiceValue;
    TextView itemName;
    ImageView itemLogo;
    ImageView bleState;
    TextView itemMesure;
    TextView subItem;
    TextView itemRef;
    TextView itemRefSub;
    TextView itemSerial;
    TextView itemEval;
    TextView itemEvalSub;
    CheckBox itemCheckBox;
    /**
     * The item the checkbox listener updates; null until LinkListItem is called.
     */
    GenericListItem fragGenItem;
    
    public void LinkListItem(GenericListItem fragGenItem)
    {
    	this.fragGenItem = fragGenItem; 
    }
    
    /**
     * Finds the generic-row ids. Ids that are not in the inflated layout give null fields, which
     * getView either leaves unused or reassigns per type.
     */
    public ViewHolder(View itemView) {
    	//item item_generic
		itemName = (TextView) itemView.findViewById(R.id.generic_item_name);
		//subitem
		subItem = (TextView) itemView.findViewById(R.id.generic_subitem);
		//Logo
		itemLogo =  (ImageView) itemView.findViewById(R.id.generic_item_logo);
		
		itemCheckBox =  (CheckBox) itemView.findViewById(R.id.checkBoxSelected);
		
		itemMultiChoiceValue = (TextView) itemView.findViewById(R.id.MultiChoiceValue);
        itemSerial = (TextView) itemView.findViewById(R.id.textSerial);
        bleState = (ImageView) itemView.findViewById(R.id.imageBLEState);


        // Only layouts with checkBoxSelected get the listener. Because it reads fragGenItem when
        // it fires, any checked change after LinkListItem, including the setChecked in getView, is
        // copied to the linked item.
        if(itemCheckBox != null)
        {
            try
	        {
	        	itemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							fragGenItem.setItemChecked(isChecked); 
			         	
						}

	        		    
	        		});
	        }
	        catch(Exception exp)
	        {
	        	
	        }
        }
	}
}

	
}
