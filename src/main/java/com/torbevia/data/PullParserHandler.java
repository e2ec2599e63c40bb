/*
 * Reads an XML layout description with an XmlPullParser and turns it into objects for PDF pages: a
 * list of Page objects, and for one page at a time its KimoLabel, KimoLogo, KimoCoche and
 * KimoTrait items. Each parse method makes its own pass over the InputStream it is given, walks
 * the events up to END_DOCUMENT, and builds a new list that replaces the one in the matching
 * field, which the getter then returns. Element names carry the page number and an item index,
 * such as p0label_posX1, and each method keeps a counter of the index it is filling. Items must
 * therefore arrive in index order, and each item's closing field must come last. Positions and
 * sizes are scaled from a fixed grid to the PageDimensions passed in. The private converters at
 * the end turn integer style and alignment codes into Font, TextAlign and VAlign values.
 */
package com.torbevia.data;

import android.content.Context;

import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Page;
import com.dravomex.dynamicpdf.PageDimensions;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.VAlign;
import com.dravomex.dynamicpdf.WebColor;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Result lists and the item being built are instance fields shared by all parse methods, so calls
 * on one instance must not overlap: a second parse would overwrite the item the first is still
 * filling.
 */
public class PullParserHandler {
	   
	/**
	 * Each parse method assigns a new list here rather than clearing the old one, so a list taken
	 * earlier from a getter keeps its old contents after a later parse.
	 */
	List<KimoLabel> lesLabels;
	List<KimoLogo> lesLogos;
	List<KimoCoche> lesCoches;
	List<Page> lesPages;
	List<KimoTrait> lesTraits;

	/**
	 * Page count taken from the nbrPage element text. parsePages does not reset it, so when a
	 * document has no numeric nbrPage the value from an earlier call is used.
	 */
	private int nbrPage;
	/**
	 * Item under construction: created by its opening element, filled by the field elements that
	 * follow it, and appended to its list when its last field closes.
	 */
	private KimoLabel unLabel; 
	private KimoLogo unLogo; 
	private KimoCoche uneCoche; 
	private KimoTrait unTrait; 
	private Page unePage;
	private Context context;
	/**
	 * Text of the most recent TEXT event, written by every parse method.
	 */
	private String text;
	
	/**
	 * Every list starts empty, so each getter returns an empty list rather than null before any
	 * parse call. The parse methods only ever assign new lists, so the getters never return null
	 * afterwards either.
	 */
	public PullParserHandler(Context context) {
		this.context=context;
	    lesLabels = new ArrayList<KimoLabel>();
	    lesLogos = new ArrayList<KimoLogo>();
	    lesCoches = new ArrayList<KimoCoche>();
	    lesPages = new ArrayList<Page>();
	    lesTraits = new ArrayList<KimoTrait>();
	}
	 
	/**
	 * Returns the list from the last parsePages call, or the empty list set by the constructor.
	 */
	public List<Page> getPages(){
		return this.lesPages;
	}
	
	/**
	 * Builds the page list from one nbrPage element. Its opening tag creates a Page, its text sets
	 * the count, and its closing tag appends that Page count times, so <nbrPage>3</nbrPage> gives
	 * three entries. Parser and I/O errors are printed, and whatever was built so far is returned.
	 */
	public List<Page> parsePages(final InputStream data) {
		// A fresh list for each call, so pages from an earlier document are not carried over.
		lesPages = new ArrayList<Page>();
        
        try {
            // A new factory and parser for each call. With namespace awareness on, getName returns
            // the local name without any prefix, and the name comparisons below match against
            // that.
            XmlPullParserFactory simpleXmlPullPF = XmlPullParserFactory.newInstance();
            simpleXmlPullPF.setNamespaceAware(true);
            XmlPullParser myparser = simpleXmlPullPF.newPullParser();
            // A null encoding lets the parser work out the encoding from the XML declaration or
            // the byte order mark.
            myparser.setInput(data, null);
             
            int eventType = myparser.getEventType();
            // Name of the last opening tag. Closing tags never clear it, so text events after a
            // closing tag are still checked against this name.
            String nameVal = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {               
                        switch (eventType)
                            {
                                case XmlPullParser.START_DOCUMENT:
                                    break;
                                case XmlPullParser.START_TAG:
                                    nameVal = myparser.getName();
                                    if (nameVal.equalsIgnoreCase("nbrPage"))
                                    {
                                        unePage = new Page();
                                    }
                                    break;
                                case XmlPullParser.TEXT:
                                    text = myparser.getText();
                                    // Whitespace text after </nbrPage> still finds nameVal equal
                                    // to nbrPage. parseInt throws on it, and the empty catch keeps
                                    // the count already read.
                                    if (nameVal != null &&  nameVal.equalsIgnoreCase("nbrPage"))
                                    {
                                        try
                                        {
                                            nbrPage = Integer.parseInt(text);
                                        }
                                        catch (NumberFormatException ex)
                                        {
                                        }
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    // the end tag's own name: nameVal keeps the last start tag
                                    if (myparser.getName().equalsIgnoreCase("nbrPage"))
                                    {
                                        // A count of zero or less adds nothing. The loop adds
                                        // references to the one Page made at the opening tag, so
                                        // with a count of 3 all three entries are the same object.
                                        if (nbrPage > 0)
                                            for (int cpt = 0; cpt < nbrPage; cpt++)
                                            	lesPages.add(unePage);
                                    }
                                    break;
                    }
                    // next() moves on to the following event. START_DOCUMENT is seen only before
                    // the first call, which is why its case does nothing.
                    eventType = myparser.next();  
            }                           
 
        } catch (XmlPullParserException e) {
        	        	e.printStackTrace();
        } catch (IOException e) {
        	        	e.printStackTrace();
        }
        
        // Also reached after a caught exception, so callers get a partial list instead of an
        // error.
        return lesPages;
	}
	
	 
	public List<KimoLabel> getLabels(){
		return this.lesLabels;
	}
	
	/**
	 * Collects the labels of page numPage. The element names searched for are p + numPage + field
	 * + index, for example p2label_posX0 for the X position of page 2's first label. Positions and
	 * sizes are scaled to the page, colours become #RRGGBB WebColors, and the font size is cut to
	 * 60 percent once the label is complete.
	 */
	public List<KimoLabel> parseLabelsForPage(final InputStream data, int numPage, PageDimensions size) {
		this.lesLabels = new ArrayList<KimoLabel>();
        
        // Factors from a 105 by 148.5 grid (210/2 and 297/2) to the page size. For a width of 595
        // the factor is about 5.67, but the field code casts it with (int) before multiplying, so
        // 5 is what is used.
        float facteurW = (float)size.getWidth() /  ((float) 210/2);
        float facteurH = (float)size.getHeight() /  ((float) 297/2);
        
        try {
            XmlPullParserFactory simpleXmlPullPF = XmlPullParserFactory.newInstance();
            simpleXmlPullPF.setNamespaceAware(true);
            XmlPullParser myparser = simpleXmlPullPF.newPullParser();
            myparser.setInput(data, null);
             
            int eventType = myparser.getEventType();
            // Starts empty; it is replaced by the first opening tag's name before any TEXT check
            // can matter.
            String nameVal = "";
            // Index of the label being filled. Only element names carrying this index match, so
            // labels must appear as 0, 1, 2 in order. If an index is skipped, the counter never
            // reaches the later ones and no later label matches.
            int compteurLabel = 0;
            // Set by every opening tag and cleared by every closing tag, so only text that
            // directly follows a start tag is used. Whitespace between a closing tag and the next
            // opening tag is skipped, even though nameVal still holds the old name.
            boolean isInCurrentPage = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {               
                        switch (eventType)
                            {
                                case XmlPullParser.START_DOCUMENT:
                                    break;
                                case XmlPullParser.START_TAG:
                                	isInCurrentPage = true;
                                    nameVal = myparser.getName();
                                    // The opening element of label compteurLabel creates a fresh
                                    // KimoLabel. Its field elements must come after it, since they
                                    // call setters on unLabel.
                                    if (nameVal.equalsIgnoreCase("p" + numPage + "label" + compteurLabel))
                                    {
                                        unLabel = new KimoLabel();
                                    }
                                    break;
                                case XmlPullParser.TEXT:
                                    text = myparser.getText();
                                    // Every field check below compares against the current page
                                    // number and counter, so elements of other pages or of later
                                    // labels are passed over without error.
                                    if (nameVal != null && isInCurrentPage)
                                    {
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "nbLabel"))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);                                                                               
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        // The label text is stored exactly as the parser delivered
                                        // it, with no trimming or parsing.
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "label_text" + compteurLabel))
                                        	unLabel.setLabelText(myparser.getText());
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "label_posX" + compteurLabel))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // X position is the grid value times the truncated
                                                // width factor, minus 10. With a factor of 5, a
                                                // value of 20 gives 90 and a value of 0 gives -10.
                                                unLabel.setPosX(rep * (int)facteurW - 10);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "label_posY" + compteurLabel))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);                                                
                                                // Y works the same way with the height factor. For a
                                                // height of 842, 842 / 148.5 is about 5.67, which
                                                // truncates to 5, so 30 gives 140.
                                                unLabel.setPosY(rep * (int)facteurH - 10);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "label_posZ" + compteurLabel))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // The Z order is copied as given, with no scaling.
                                                unLabel.setPosZ(rep);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "label_tailleW" + compteurLabel))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // Width uses the truncated width factor but has no
                                                // offset. With a factor of 5, a width of 40 gives
                                                // 200.
                                                unLabel.setTailleW(rep * (int)facteurW);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "label_tailleH" + compteurLabel))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // Height uses the truncated height factor with no
                                                // offset, like the width.
                                                unLabel.setTailleH(rep * (int)facteurH);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "label_hauteurPolice" + compteurLabel))
                                        {
                                            try
                                            {                                                
                                                // Float.valueOf handles a dot decimal such as 12.5.
                                                // The value is stored as read here; the 60 percent
                                                // reduction happens later, when the label's closing
                                                // field ends.
                                                unLabel.setHauteurPolice(Float.valueOf(text));
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            	// Fallback for text that Float.valueOf rejects.
                                            	// DecimalFormat uses the default locale, so under a
                                            	// locale with a comma decimal separator, 12,5 also
                                            	// gives 12.5.
                                            	DecimalFormat format = new DecimalFormat();;
                    							Number number = null;

                    							try {
                    								number = format.parse(text);
                    							} catch (ParseException e) {
                    							}

                    							// parse throws only when no leading number can be
                    							// read. That leaves number null and the font size
                    							// untouched.
                    							if (number != null)
                    								unLabel.setHauteurPolice(number.floatValue());
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "label_alignTextH" + compteurLabel))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // Codes 0 to 3 give left, center, right and justify
                                                // alignment; any other code falls back to left.
                                                unLabel.setLabelAlignH(ConvertAlignFromNetToJava(rep));
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "label_alignTextV" + compteurLabel))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // Codes 0 to 2 give top, center and bottom
                                                // alignment; any other code falls back to top.
                                                unLabel.setLabelAlignV(ConvertVAlignFromNetToJava(rep));                                                
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "label_couleurPolice" + compteurLabel))
                                        {
                                            try
                                            {
                                                // Only the low 24 bits are kept and written as six
                                                // uppercase hex digits. For example, 16711680 gives
                                                // #FF0000, and a negative value such as -1 keeps its
                                                // low bits and gives #FFFFFF.
                                                int rep = Integer.parseInt(text);                                                
                                                //Conversion de l'entier en couleur html
                                                String nbrhexa = String.format("#%06X",rep & 0xFFFFFF);
                                                unLabel.setCouleurLabel(new WebColor(nbrhexa));
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "label_couleurFond" + compteurLabel))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // Zero is treated as white and passed as FFFFFF,
                                                // with no # prefix. Any other value is masked the
                                                // same way as the text colour, and it also sets
                                                // decalageX to 2 for this label.
                                                if (rep == 0) 
                                                	unLabel.setCouleurFond(new WebColor("FFFFFF"));                                                
                                                else
                                                {
                                                    //Conversion de l'entier en couleur html
                                                	rep = rep & 0xFFFFFF;
                                                    String nbrhexa = String.format("#%06X", rep);                                                    
                                                    unLabel.setCouleurFond(new WebColor(nbrhexa));
                                                    unLabel.setDecalageX(2);
                                                }
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "label_bordure" + compteurLabel))
                                        {
                                            try
                                            {
                                            	// parseBoolean returns true only for the word true
                                            	// in any letter case. Any other text, including 1,
                                            	// gives false.
                                            	unLabel.setHasBordure(Boolean.parseBoolean(text));                                                
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "label_transparence" + compteurLabel))
                                        {
                                            try
                                            {
                                            	// Read with the same true-only rule. The END_TAG
                                            	// branch below also treats this element as the
                                            	// label's final field.
                                            	unLabel.setHasTranparence(Boolean.parseBoolean(text));                                                
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "label_style" + compteurLabel))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // Style codes 0 to 3 pick regular, bold, oblique or
                                                // bold oblique Helvetica, unless the default
                                                // language is Chinese (ISO 639-2 code zho), in which
                                                // case one fixed font is used.
                                                unLabel.setLabelFont(ConvertFontStyleFromNetToJava(rep));
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "label_typeData" + compteurLabel))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // The data type code is stored as a plain integer
                                                // with no range check.
                                                unLabel.setTypeData(rep);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "label_dataLink" + compteurLabel))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // The link code is stored as a plain integer, like
                                                // the data type.
                                                unLabel.setDataLink(rep);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    // la balise transparence est la derniere d'un label
                                    if (nameVal != null &&  nameVal.equalsIgnoreCase("p" + numPage + "label_transparence" + compteurLabel))
                                    {
                                    	// The first closing tag seen while nameVal names this
                                    	// field completes the label, and the font size is cut to
                                    	// 60 percent, so 12 becomes 7.2. Increasing the counter
                                    	// stops the name from matching, so the closing tags that
                                    	// follow (such as the label's own) do not add it a second
                                    	// time.
                                    	unLabel.setHauteurPolice(unLabel.getHauteurPolice() * (float)0.6);
                                    	lesLabels.add(unLabel);
                                        compteurLabel++;
                                    }                                    
                                    // Any closing tag ends the text window opened by the last
                                    // start tag.
                                    isInCurrentPage = false;
                                    break;
                    }
                    eventType = myparser.next();  
            }                           
 
        } catch (XmlPullParserException e) {
        	        	e.printStackTrace();
        } catch (IOException e) {
        	        	e.printStackTrace();
        }
 
        // After an error, only labels whose transparence field had already closed are in the list;
        // a label still being filled is left out.
        return lesLabels;
	}
	
	public List<KimoLogo> getLogos(){
		return this.lesLogos;
	}
	
	/**
	 * Collects the logos of page numPage using the same indexed names as the labels, with logo
	 * fields. A logo is complete when its logo_logo field closes, so that field must come last.
	 * Logos get the same position and size scaling but no colour or font handling.
	 */
	public List<KimoLogo> parseLogosForPage(final InputStream data, int numPage, PageDimensions size) {
		this.lesLogos = new ArrayList<KimoLogo>();
        
        // Same grid-to-page factors as the label pass, and they are also truncated to int where
        // they are used.
        float facteurW = (float)size.getWidth() /  ((float) 210/2);
        float facteurH = (float)size.getHeight() /  ((float) 297/2);
        
        try {
            XmlPullParserFactory simpleXmlPullPF = XmlPullParserFactory.newInstance();
            simpleXmlPullPF.setNamespaceAware(true);
            XmlPullParser myparser = simpleXmlPullPF.newPullParser();
            myparser.setInput(data, null);
             
            int eventType = myparser.getEventType();
            String nameVal = "";
            // Index of the logo being filled. Element names must carry this index, so logos are
            // read strictly in order 0, 1, 2.
            int compteurLogo = 0;
            // Same text window as in the label pass: true only between an opening tag and the next
            // closing tag.
            boolean isInCurrentPage = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {               
                        switch (eventType)
                            {
                                case XmlPullParser.START_DOCUMENT:
                                    break;
                                case XmlPullParser.START_TAG:
                                	isInCurrentPage = true;
                                    nameVal = myparser.getName();
                                    if (nameVal.equalsIgnoreCase("p" + numPage + "logo" + compteurLogo))
                                    {
                                    	// Created by the logo's opening element. The field setters
                                    	// below assume this has already happened for the current
                                    	// index.
                                    	unLogo = new KimoLogo();
                                    }
                                    break;
                                case XmlPullParser.TEXT:
                                    text = myparser.getText();
                                    if (nameVal != null && isInCurrentPage)
                                    {
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "nbLogo"))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);                                                                               
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "logo_chemin" + compteurLogo))
                                        	unLogo.setChemin(myparser.getText());
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "logo_posX" + compteurLogo))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // A grid value of 0 gives -10 here, because the 10
                                                // offset is subtracted after scaling.
                                                unLogo.setPosX(rep * (int)facteurW - 10);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "logo_posY" + compteurLogo))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);                                                
                                                // Y uses the height factor and the same offset of
                                                // 10.
                                                unLogo.setPosY(rep * (int)facteurH - 10);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "logo_posZ" + compteurLogo))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // The Z order is copied as given.
                                                unLogo.setPosZ(rep);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "logo_tailleW" + compteurLogo))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // The factor is truncated before it multiplies. A
                                                // width of 612 gives 612 / 105, about 5.83, which is
                                                // used as 5, so 40 becomes 200.
                                                unLogo.setTailleW(rep * (int)facteurW);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "logo_tailleH" + compteurLogo))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // Height uses the truncated height factor, with no
                                                // offset.
                                                unLogo.setTailleH(rep * (int)facteurH);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "logo_bordure" + compteurLogo))
                                        {
                                            try
                                            {
                                            	unLogo.setHasBordure(Boolean.parseBoolean(text));                                                
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "logo_transparence" + compteurLogo))
                                        {
                                            try
                                            {
                                            	unLogo.setHasTranparence(Boolean.parseBoolean(text));                                                
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "logo_zoom" + compteurLogo))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // The zoom is read as a whole number. A decimal such
                                                // as 1.5 makes parseInt throw, and the zoom is left
                                                // as it was.
                                                unLogo.setZoom(rep);                                                                                      
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "logo_logo" + compteurLogo))
                                        {
                                            try
                                            {
                                            	// true in any letter case sets this flag; any other
                                            	// text clears it.
                                            	unLogo.setHasTypeLogo(Boolean.parseBoolean(text));                                                                                     
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                    }                                    
                                    break;
                                case XmlPullParser.END_TAG:
                                    if (nameVal != null &&  nameVal.equalsIgnoreCase("p" + numPage + "logo_logo" + compteurLogo))
                                    {
                                        // Completed when logo_logo closes. Unlike labels and
                                        // KimoCoche items, no font size adjustment is applied.
                                        // Increasing the counter stops a second add on the closing
                                        // tags that follow.
                                        lesLogos.add(unLogo);
                                        compteurLogo++;
                                    }
                                    isInCurrentPage = false;
                                    break;
                    }
                    eventType = myparser.next();  
            }                           
 
        } catch (XmlPullParserException e) {
        	        	e.printStackTrace();
        } catch (IOException e) {
        	        	e.printStackTrace();
        }
		
		// After an error, only the logos that had reached logo_logo are returned.
		return lesLogos;
	}
	
	public List<KimoCoche> getCoches(){
		return this.lesCoches;
	}
	
	/**
	 * Collects the KimoCoche items of page numPage from caseACocher elements. Each item is
	 * complete when caseACocher_affichetexte closes, and its font size is cut to 60 percent at
	 * that point. The invert, style, typeData and dataLink fields reach the item only if they come
	 * before affichetexte in the document; after it they are checked against the next index.
	 */
	public List<KimoCoche> parseCochesForPage(final InputStream data, int numPage, PageDimensions size) {
		this.lesCoches = new ArrayList<KimoCoche>();
        
        // Same truncated grid-to-page factors as in the other passes.
        float facteurW = (float)size.getWidth() /  ((float) 210/2);
        float facteurH = (float)size.getHeight() /  ((float) 297/2);
        
        try {
            XmlPullParserFactory simpleXmlPullPF = XmlPullParserFactory.newInstance();
            simpleXmlPullPF.setNamespaceAware(true);
            XmlPullParser myparser = simpleXmlPullPF.newPullParser();
            myparser.setInput(data, null);
             
            int eventType = myparser.getEventType();
            String nameVal = "";
            // Index of the item being filled; items must appear in order 0, 1, 2.
            int compteurCoche = 0;
            boolean isInCurrentPage = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {               
                        switch (eventType)
                            {
                                case XmlPullParser.START_DOCUMENT:
                                    break;
                                case XmlPullParser.START_TAG:
                                	isInCurrentPage = true;
                                    nameVal = myparser.getName();
                                    if (nameVal.equalsIgnoreCase("p" + numPage + "caseACocher" + compteurCoche))
                                    {
                                    	// Created by the item's opening element. The field
                                    	// elements that follow must belong to the same index.
                                    	uneCoche = new KimoCoche();
                                    }
                                    break;
                                case XmlPullParser.TEXT:
                                    text = myparser.getText();
                                    if (nameVal != null && isInCurrentPage)
                                    {
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "nbCaseACocher"))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);                                                                               
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "caseACocher_text" + compteurCoche))
                                        	uneCoche.setText(myparser.getText());
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "caseACocher_posX" + compteurCoche))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // Same mapping as for labels: with a factor of 5, 20
                                                // gives 90.
                                                uneCoche.setPosX(rep * (int)facteurW - 10);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "caseACocher_posY" + compteurCoche))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);                                                
                                                // Y uses the height factor, minus 10.
                                                uneCoche.setPosY(rep * (int)facteurH - 10);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "caseACocher_posZ" + compteurCoche))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                uneCoche.setPosZ(rep);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "caseACocher_tailleW" + compteurCoche))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // Width uses the truncated width factor, with no
                                                // offset.
                                                uneCoche.setTailleW(rep * (int)facteurW);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "caseACocher_tailleH" + compteurCoche))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // Height uses the truncated height factor, with no
                                                // offset.
                                                uneCoche.setTailleH(rep * (int)facteurH);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "caseACocher_hauteurPolice" + compteurCoche))
                                        {
                                            try
                                            {                                                
                                                // Stored unreduced here; the 60 percent cut is
                                                // applied once, when affichetexte closes.
                                                uneCoche.setHauteurPolice(Float.valueOf(text));
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            	// Same locale-dependent fallback as for labels. A
                                            	// value that DecimalFormat also cannot start parsing
                                            	// leaves the size unchanged.
                                            	DecimalFormat format = new DecimalFormat();;
                    							Number number = null;

                    							try {
                    								number = format.parse(text);
                    							} catch (ParseException e) {
                    							}

                    							if (number != null)
                    								uneCoche.setHauteurPolice(number.floatValue());
                                            }
                                        }                                        
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "caseACocher_couleurPolice" + compteurCoche))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);                                                
                                                //Conversion de l'entier en couleur html
                                                String nbrhexa = String.format("#%06X",rep & 0xFFFFFF);
                                                // Masked to 24 bits: 255 gives #0000FF.
                                                uneCoche.setCouleurLabel(new WebColor(nbrhexa));
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "caseACocher_couleurFond" + compteurCoche))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // Zero maps to white, passed as FFFFFF. Unlike
                                                // labels, a non-zero background sets no decalageX.
                                                if (rep == 0) 
                                                	uneCoche.setCouleurFond(new WebColor("FFFFFF"));                                                
                                                else
                                                {
                                                    //Conversion de l'entier en couleur html
                                                    String nbrhexa = String.format("#%06X",rep & 0xFFFFFF);
                                                    uneCoche.setCouleurFond(new WebColor(nbrhexa));
                                                }
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "caseACocher_bordure" + compteurCoche))
                                        {
                                            try
                                            {
                                            	// true in any letter case sets the flag; other text
                                            	// clears it.
                                            	uneCoche.setHasBordure(Boolean.parseBoolean(text));                                                
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "caseACocher_affichetexte" + compteurCoche))
                                        {
                                            try
                                            {                                                
	                                        	// This field also completes the item in the END_TAG
	                                        	// branch, so any field meant for this item has to
	                                        	// come before it.
	                                        	uneCoche.setAfficherTexte(Boolean.parseBoolean(text));
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "caseACocher_invert" + compteurCoche))
                                        {
                                            try
                                            {                                                
                                            	// true in any letter case sets the flag; other text
                                            	// clears it.
                                            	uneCoche.setInverse(Boolean.parseBoolean(text));
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "caseACocher_style" + compteurCoche))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // Same style-code mapping as for labels, including
                                                // the language override.
                                                uneCoche.setLabelFont(ConvertFontStyleFromNetToJava(rep));
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "caseACocher_typeData" + compteurCoche))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // The data type code is stored as an integer.
                                                uneCoche.setTypeData(rep);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "caseACocher_dataLink" + compteurCoche))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // The link code is stored as an integer.
                                                uneCoche.setDataLink(rep);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                    }                                    
                                    break;
                                case XmlPullParser.END_TAG:
                                    if (nameVal != null &&  nameVal.equalsIgnoreCase("p" + numPage + "caseACocher_affichetexte" + compteurCoche))
                                    {
                                    	// The font size is reduced once per item, so 10 becomes 6.
                                    	// Increasing the counter makes later closing tags fail the
                                    	// name test, so the item is not added twice.
                                    	uneCoche.setHauteurPolice(uneCoche.getHauteurPolice() * (float)0.6);
                                    	lesCoches.add(uneCoche);
                                        compteurCoche++;
                                    }
                                    // Closes the text window until the next opening tag.
                                    isInCurrentPage = false;
                                    break;
                    }
                    eventType = myparser.next();  
            }                           
 
        } catch (XmlPullParserException e) {
        	        	e.printStackTrace();
        } catch (IOException e) {
        	        	e.printStackTrace();
        }
		
		// Items still being filled when an error stops the parse are not included.
		return lesCoches;
	}
	
	public List<KimoTrait> getTraits(){
		return this.lesTraits;
	}
	
	/**
	 * Collects the KimoTrait items of page numPage from trait elements. They have no text or font.
	 * Each is complete when trait_epais closes, which also replaces its height with a fixed
	 * thickness, so couleurFond and couleurTrait must come before trait_epais to reach the item.
	 */
	public List<KimoTrait> parseTraitsForPage(final InputStream data, int numPage, PageDimensions size) {
		this.lesTraits = new ArrayList<KimoTrait>();
        
        // Same truncated scale factors as in the other passes.
        float facteurW = (float)size.getWidth() /  ((float) 210/2);
        float facteurH = (float)size.getHeight() /  ((float) 297/2);
        
        try {
            XmlPullParserFactory simpleXmlPullPF = XmlPullParserFactory.newInstance();
            simpleXmlPullPF.setNamespaceAware(true);
            XmlPullParser myparser = simpleXmlPullPF.newPullParser();
            myparser.setInput(data, null);
             
            int eventType = myparser.getEventType();
            String nameVal = "";
            // Index of the item being filled; items must appear in order 0, 1, 2.
            int compteurTrait = 0;
            boolean isInCurrentPage = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {               
                        switch (eventType)
                            {
                                case XmlPullParser.START_DOCUMENT:
                                    break;
                                case XmlPullParser.START_TAG:
                                	isInCurrentPage = true;
                                    nameVal = myparser.getName();
                                    if (nameVal.equalsIgnoreCase("p" + numPage + "trait" + compteurTrait))
                                    {
                                    	// Created by the item's opening element, before any of its
                                    	// fields.
                                    	unTrait = new KimoTrait();
                                    }
                                    break;
                                case XmlPullParser.TEXT:
                                    text = myparser.getText();
                                    if (nameVal != null && isInCurrentPage)
                                    {
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "nbTrait"))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);                                                                               
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "trait_posX" + compteurTrait))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // With a factor of 5, an X of 20 gives 90.
                                                unTrait.setPosX(rep * (int)facteurW - 10);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "trait_posY" + compteurTrait))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);                                                
                                                // Y uses the height factor, minus 10.
                                                unTrait.setPosY(rep * (int)facteurH - 10);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "trait_posZ" + compteurTrait))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                unTrait.setPosZ(rep);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "trait_tailleW" + compteurTrait))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // Width is scaled, with no offset.
                                                unTrait.setTailleW(rep * (int)facteurW);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "trait_tailleH" + compteurTrait))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // For any trait that reaches the list, this value is
                                                // replaced by 1 or 3 when trait_epais closes.
                                                unTrait.setTailleH(rep * (int)facteurH);
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "trait_bordure" + compteurTrait))
                                        {
                                            try
                                            {
                                            	unTrait.setHasBordure(Boolean.parseBoolean(text));                                                
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "trait_transparence" + compteurTrait))
                                        {
                                            try
                                            {
                                            	// true in any letter case sets the flag; other text
                                            	// clears it.
                                            	unTrait.setHasTransparence(Boolean.parseBoolean(text));                                                
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "trait_horizontal" + compteurTrait))
                                        {
                                            try
                                            {                                                
                                            	// true in any letter case sets the flag; other text
                                            	// clears it.
                                            	unTrait.setHorizontal(Boolean.parseBoolean(text));
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "trait_epais" + compteurTrait))
                                        {
                                            try
                                            {                                                
                                            	// Read here and used again in the END_TAG branch to
                                            	// choose the thickness.
                                            	unTrait.setEpais(Boolean.parseBoolean(text));
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "trait_couleurFond" + compteurTrait))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // Zero gives white without a # prefix; other values
                                                // are masked to 24 bits.
                                                if (rep == 0) 
                                                	unTrait.setCouleurFond(new WebColor("FFFFFF"));                                                
                                                else
                                                {
                                                    //Conversion de l'entier en couleur html
                                                    String nbrhexa = String.format("#%06X",rep & 0xFFFFFF);
                                                    unTrait.setCouleurFond(new WebColor(nbrhexa));
                                                }
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                        if (nameVal.equalsIgnoreCase("p" + numPage + "trait_couleurTrait" + compteurTrait))
                                        {
                                            try
                                            {
                                                int rep = Integer.parseInt(text);
                                                // Same rule for the line colour: zero gives FFFFFF,
                                                // so a black line cannot be set as 0.
                                                if (rep == 0) 
                                                	unTrait.setCouleurTrait(new WebColor("FFFFFF"));                                                
                                                else
                                                {
                                                    //Conversion de l'entier en couleur html
                                                    String nbrhexa = String.format("#%06X",rep & 0xFFFFFF);
                                                    unTrait.setCouleurTrait(new WebColor(nbrhexa));
                                                }
                                            }
                                            catch (NumberFormatException ex)
                                            {
                                            }
                                        }
                                    }                                    
                                    break;
                                case XmlPullParser.END_TAG:
                                    // As with the other passes, increasing the counter keeps the
                                    // closing tags that follow from adding the same item again.
                                    // Fields placed after epais are checked against the next
                                    // index.
                                    if (nameVal != null &&  nameVal.equalsIgnoreCase("p" + numPage + "trait_epais" + compteurTrait))
                                    {
                                    	// epaisseur du trait selon l'attribut epais
                                    	if(unTrait.isEpais())
                                    		unTrait.setTailleH(3);
                                    	else
                                    		unTrait.setTailleH(1);
                                    	// Whatever trait_tailleH was, the item is added with
                                    	// height 3 or 1.
                                    	lesTraits.add(unTrait);
                                        compteurTrait++;
                                    }
                                    // Closes the text window until the next opening tag.
                                    isInCurrentPage = false;
                                    break;
                    }
                    eventType = myparser.next();  
            }                           
 
        } catch (XmlPullParserException e) {
        	        	e.printStackTrace();
        } catch (IOException e) {
        	        	e.printStackTrace();
        }
		
		// After an error, only traits whose epais field had closed are returned.
		return lesTraits;
	}
	
	
	
	// conversion des types de fontes
	private Font ConvertFontStyleFromNetToJava(int FontStyle)
	{
		// A Chinese default language takes priority: the ISO 639-2 code zho selects
		// SinoTypeSongLight for every style code. Otherwise codes 0 to 3 give Helvetica regular,
		// bold, oblique and bold oblique, and any other code gives regular.
		Font maFonte = null;
		// Read on every call, so a change of device language applies to the next item parsed.
		String langueUtilisee = Locale.getDefault().getISO3Language();
					
		if(langueUtilisee.toLowerCase().equals("zho"))
			maFonte = Font.getSinoTypeSongLight();
		else
		{
			switch (FontStyle)
			{
				case 0:
				{
					maFonte = Font.getHelvetica();
					break;
				}
				case 1:
				{
					maFonte = Font.getHelveticaBold();
					break;
				}
				case 2:
				{
					maFonte = Font.getHelveticaOblique();
					break;
				}
				case 3:
				{
					maFonte = Font.getHelveticaBoldOblique();
					break;
				}
				default:
				{
					maFonte = Font.getHelvetica();
					break;
				}
			}
		}
				
		return maFonte;
	}
	
	/**
	 * Codes 0 to 3 map to left, center, right and justify. Out-of-range codes, including negative
	 * ones, give LEFT instead of an error, so a label always gets an alignment.
	 */
	private TextAlign ConvertAlignFromNetToJava(int rep){

	    switch (rep)
	    {
	        case 0:
	            return TextAlign.LEFT;
	        case 1:
	        	return TextAlign.CENTER;
	        case 2:
	        	return TextAlign.RIGHT;
	        case 3:
	        	return TextAlign.JUSTIFY;
	        default:
	        	return TextAlign.LEFT;
	    }
	}
	
	/**
	 * Codes 0 to 2 map to top, center and bottom. Any other code gives TOP, so the vertical
	 * alignment is never null.
	 */
	private VAlign ConvertVAlignFromNetToJava(int rep){
	    switch (rep)
	    {
	        case 0:
	            return VAlign.TOP;
	        case 1:
	            return VAlign.CENTER;
	        case 2:
	        	return VAlign.BOTTOM;
	        default:
	            return VAlign.TOP;
	    }
	}
}
