/*
 * Builds a PDF report for one intervention from an XML layout stored in the app assets.
 * CreateDynamicPdf picks the layout from the intervention's type and name, parses it once to get
 * the page count, then for each page reopens the asset and parses four element lists in turn
 * (labels, images, check items, lines), adding each to an A4 portrait page. Label text comes from
 * getFinalText, which keeps the layout text, looks up a string resource through getLabelTrad, or
 * reads an intervention value through getFieldValue. Check item states come from getEtatCoche, and
 * CreatePdfLabel draws backtick subscripts. The fields pdfContext and interventionData are set at
 * the start of CreateDynamicPdf and read by every helper, so the helpers only work inside that
 * call.
 */
package com.torbevia.ligazmobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.dravomex.dynamicpdf.Document;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.Page;
import com.dravomex.dynamicpdf.PageOrientation;
import com.dravomex.dynamicpdf.PageSize;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.VAlign;
import com.dravomex.dynamicpdf.WebColor;
import com.dravomex.dynamicpdf.pageelements.Image;
import com.dravomex.dynamicpdf.pageelements.Label;
import com.torbevia.charting.AnimatedGifEncoder;
import com.torbevia.data.Intervention;
import com.torbevia.data.KimoCoche;
import com.torbevia.data.KimoLabel;
import com.torbevia.data.KimoLogo;
import com.torbevia.data.KimoTrait;
import com.torbevia.data.ListCodesMesures;
import com.torbevia.data.ListVariablesPDF;
import com.torbevia.data.PullParserHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Instances keep the context and intervention of the most recent CreateDynamicPdf call in fields
 * shared with the private helpers.
 */
public class ExportPDF_old {

	Context pdfContext;
	/**
	 * Name of the shared preferences file read for the "Logo_Entreprise" key when images are
	 * placed.
	 */
	public static final String PREFS_NAME = "LIGAZ_MOBILE_PREFS";
	
	/**
	 * Side of the small square drawn for each check item. The item's text starts largeurCoche + 2
	 * to the right of its position, and the tick image is inset by 1 and sized 1.5 smaller than
	 * the square.
	 */
	float largeurCoche = (float) 6.5;
	float hauteurCoche = (float) 6.5;
	Intervention interventionData = null;
	
	/**
	 * Writes the finished document to filePath. Elements of a page are added in a fixed order:
	 * label backgrounds, label text, images, check items, then lines.
	 */
	public void CreateDynamicPdf(Context context, String filePath, Intervention interv) {
		
		pdfContext = context;
		interventionData = interv;
		String nomFichier = "";
		
		// Uses the ordinal of the intervention type. Ordinals 1, 2 and 3 select the attestation
		// layouts, and 12 and 13 select report layouts. Any other ordinal uses the analysis
		// report, taking the newer layout when the device raw version is at least 1.09, so 1.08
		// gives Rapport_Analyse.xml.
		switch (interventionData.getTypeIntervention().ordinal()) {
		
		case 1:
			nomFichier = "Attestation_Solide.xml";
			break;
		case 2:
			nomFichier = "Attestation_Liquide.xml";
			break;
		case 3:
			nomFichier = "Attestation_Gaz.xml";
			break;
		case 12:
			nomFichier = "Rapport_10845.xml";
			break;
		case 13:
			nomFichier = "Rapport_11137.xml";
			break;
		default:	
			nomFichier = (interventionData.getAppareilIntervention().getProductRawVersion() >= 1.09f) ? "Rapport_Analyse_new.xml" : "Rapport_Analyse.xml";
			break;
		}
		
		// A matching intervention name overrides the choice made from the type. The comparison is
		// done in lower case, so "UNI 7129" and "uni 7129" both select Rapport_7129.xml.
		if ( interventionData.getNomIntervention()!=null)
		{
			if(interventionData.getNomIntervention().toLowerCase().equals("uni 11137 preliminare"))
			{
				nomFichier="Rapport_11137.xml";
			}
			if(interventionData.getNomIntervention().toLowerCase().equals("uni 7129"))
			{
				nomFichier="Rapport_7129.xml";
			}
		}
		
		
		Document dynamicDoc = new Document();
		dynamicDoc.setCreator("KIMO Instruments");
		dynamicDoc.setAuthor("KIMO Instruments");
		dynamicDoc.setTitle(nomFichier);

		PullParserHandler parseur = new PullParserHandler(pdfContext);
		List<com.dravomex.dynamicpdf.Page> listePages = null;
		List<KimoLabel> listeLabels = null;
		List<KimoLogo> listeLogos = null;
		List<KimoCoche> listeCoches = null;
		List<KimoTrait> listeTraits = null;

		InputStream isPages = null;
		
		// This first parse only yields the list of pages, whose size sets how many pages are
		// built. If the asset cannot be opened, the list stays null, the document gets no pages,
		// and draw is still called.
		try {
			isPages = pdfContext.getAssets().open(nomFichier);
			listePages = parseur.parsePages(isPages);

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (listePages != null && listePages.size() > 0) {

			for (int indexPage = 0; indexPage < listePages.size(); indexPage++) {

				// The page dimensions are passed to every parse call so the layout positions are
				// resolved against this A4 portrait page with margin 54.
				Page page1 = new Page(PageSize.A4, PageOrientation.PORTRAIT,
						(float) 54);

				// Each parse call reads the stream from its start, so the asset is reopened before
				// every call. A failure to open it leaves that list null and skips only that
				// layer.
				try {
					isPages = pdfContext.getAssets().open(nomFichier);
					listeLabels = parseur.parseLabelsForPage(isPages,
							indexPage, page1.getDimensions());

				} catch (IOException e) {
					e.printStackTrace();
					listeLabels = null;
				}
				
				
				// All label rectangles are added in a first pass and all text in a second, so
				// every background precedes every label's text in the page's element list.
				if (listeLabels != null && listeLabels.size() > 0) {
					for (int indexLabel = 0; indexLabel < listeLabels.size(); indexLabel++) {
						KimoLabel labelAjout = listeLabels.get(indexLabel);

						// Bordered labels get a black outline of width 1. The others get a white
						// outline of width 0, so only the background colour shows.
						if (labelAjout.isHasBordure()){
							page1.getElements()
									.add(new com.dravomex.dynamicpdf.pageelements.Rectangle(
											labelAjout.getPosX(),
											labelAjout.getPosY(),
											labelAjout.getTailleW(),
											labelAjout.getTailleH(), new WebColor("000000"),
											labelAjout.getCouleurFond(), 1));
						}else{
							page1.getElements()
							.add(new com.dravomex.dynamicpdf.pageelements.Rectangle(
									labelAjout.getPosX(),
									labelAjout.getPosY(),
									labelAjout.getTailleW(),
									labelAjout.getTailleH(), new WebColor("FFFFFF"),
									labelAjout.getCouleurFond(), 0));
							
						}
					}
				}

				if (listeLabels != null && listeLabels.size() > 0) {
					for (int indexLabel = 0; indexLabel < listeLabels.size(); indexLabel++) {
						KimoLabel ajouLabel = listeLabels.get(indexLabel);
						String labelText = getFinalText(ajouLabel);
						CreatePdfLabel(labelText, page1, ajouLabel, 0);
					}
				}

				try {
					isPages = pdfContext.getAssets().open(nomFichier);
					listeLogos = parseur.parseLogosForPage(isPages,
							indexPage, page1.getDimensions());

				} catch (IOException e) {
					e.printStackTrace();
					listeLogos = null;
				}
				if (listeLogos != null && listeLogos.size() > 0) {
					for (int indexLogos = 0; indexLogos < listeLogos.size(); indexLogos++) {
						KimoLogo ajoutLogo = listeLogos.get(indexLogos);

						try {
							Image imageLogo = null;
							
							// A non-empty "Logo_Entreprise" preference is Base64 decoded into a
							// bitmap and re-encoded as a GIF before it is placed. Otherwise the
							// bundled GIF asset is used. Any exception while doing this skips the
							// image without a message.
							SharedPreferences settings = pdfContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
							String styleEntreprise = settings.getString("Logo_Entreprise", "");
							
							if (!styleEntreprise.equalsIgnoreCase("")){
								byte [] encodeByte=Base64.decode(styleEntreprise, Base64.DEFAULT);
								Bitmap bitmapUtilisateur = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);

								ByteArrayOutputStream out = new ByteArrayOutputStream();
								AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
								gifEncoder.start(out);
								gifEncoder.setQuality(90);
								gifEncoder.addFrame(bitmapUtilisateur);
								gifEncoder.finish();
								byte[] gifBytes = out.toByteArray();

								imageLogo = new Image(gifBytes, ajoutLogo.getPosX(), ajoutLogo.getPosY());
							}
							else{
								
								pdfContext.getAssets();
								InputStream is = pdfContext.getAssets().open("logo_kimo_fond_blanc.gif");
								if (is != null) {
									  // The whole asset is read into a buffer sized by
									  // available().
									  int size = is.available();           
									  byte[] imageBytes = new byte[size];               
									  is.read(imageBytes);                 
									 is.close();
									 imageLogo = new Image(imageBytes, ajoutLogo.getPosX(), ajoutLogo.getPosY());
								}
							}
													
							// setBounds scales the image to the layout's width and height.
							if (imageLogo != null) {
								imageLogo.setBounds(ajoutLogo.getTailleW(),ajoutLogo.getTailleH());
								page1.getElements().add(imageLogo);
							}
						} catch (Exception e) {

						}
					}
				}

				try {
					isPages = pdfContext.getAssets().open(nomFichier);
					listeCoches = parseur.parseCochesForPage(isPages,
							indexPage, page1.getDimensions());

				} catch (IOException e) {
					e.printStackTrace();
					listeCoches = null;
				}
				// Each check item adds a background rectangle like a label, then its text shifted
				// right past the square, then the 6.5 by 6.5 square at the item's origin, then the
				// tick image when the item is checked.
				if (listeCoches != null && listeCoches.size() > 0) {
					for (int indexLogos = 0; indexLogos < listeCoches
							.size(); indexLogos++) {
						KimoCoche ajoutCoche = listeCoches.get(indexLogos);
						if (ajoutCoche.isHasBordure())
						{
							page1.getElements()
							.add(new com.dravomex.dynamicpdf.pageelements.Rectangle(
									ajoutCoche.getPosX(),
									ajoutCoche.getPosY(),
									ajoutCoche.getTailleW(),
									ajoutCoche.getTailleH(), new WebColor("000000"),
									ajoutCoche.getCouleurFond(), 1));
						}
						else
						{
							page1.getElements()
							.add(new com.dravomex.dynamicpdf.pageelements.Rectangle(
									ajoutCoche.getPosX(),
									ajoutCoche.getPosY(),
									ajoutCoche.getTailleW(),
									ajoutCoche.getTailleH(), new WebColor("FFFFFF"),
									ajoutCoche.getCouleurFond(), 0));
						}
						Label label = new Label(ajoutCoche.getText(),
								ajoutCoche.getPosX() + largeurCoche + 2, ajoutCoche.getPosY(),
								ajoutCoche.getTailleW(),
								ajoutCoche.getTailleH(),
								ajoutCoche.getLabelFont(),
								ajoutCoche.getHauteurPolice(), TextAlign.LEFT);
						label.setTextColor(ajoutCoche.getCouleurLabel());
						label.setVAlign(VAlign.TOP);
						
						// With text display off, the label is still added, but with empty text.
						if (!ajoutCoche.isAfficherTexte())
							label.setText("");
						page1.getElements().add(label);

						page1.getElements()
								.add(new com.dravomex.dynamicpdf.pageelements.Rectangle(
										ajoutCoche.getPosX(),
										ajoutCoche.getPosY(), largeurCoche,
										hauteurCoche,
										new com.dravomex.dynamicpdf.WebColor(
												"000000"),
										new com.dravomex.dynamicpdf.WebColor(
												"FFFFFF"), 0.5f));

						// The state is computed from the intervention and stored on the item. A
						// tick is drawn when the state and the inverse flag differ: state true
						// with inverse false draws one, state false with inverse true draws one,
						// and equal values draw none.
						ajoutCoche.setEtat(getEtatCoche(ajoutCoche));
						if (ajoutCoche.isEtat() && !ajoutCoche.isInverse() || (ajoutCoche.isInverse() && !ajoutCoche.isEtat())) {
							try {
								InputStream is = pdfContext.getAssets().open("check_fond_blanc.gif");
								  int size = is.available();           
								  byte[] imageBytes2 = new byte[size];             
								  is.read(imageBytes2);                 
								 is.close();
								Image imageCoche = new Image(imageBytes2,ajoutCoche.getPosX()+1,ajoutCoche.getPosY()+1);

								// Offset by 1 and sized 5 by 5 (6.5 - 1.5), the tick sits inside
								// the square.
								imageCoche.setBounds(largeurCoche-(float)1.5, hauteurCoche-(float)1.5);
								page1.getElements().add(imageCoche);
							} catch (Exception e) {
							}
						}
					}
				}
				
				try {
					isPages = pdfContext.getAssets().open(nomFichier);
					listeTraits = parseur.parseTraitsForPage(isPages, indexPage, page1.getDimensions());
				} catch (IOException e) {
					e.printStackTrace();
					listeTraits = null;
				}
				if (listeTraits != null && listeTraits.size() > 0) {
					for (int indexTrait = 0; indexTrait < listeTraits.size(); indexTrait++) 
					{
						KimoTrait ajoutTrait = listeTraits.get(indexTrait);
						
						// Vertical lines swap TailleW and TailleH, so the layout gives length in
						// TailleW and thickness in TailleH for both orientations. TailleW 100 and
						// TailleH 1 gives a 100 by 1 horizontal bar, or a 1 by 100 vertical one.
						if (ajoutTrait.isHasBordure()) {
							if (ajoutTrait.isHorizontal()) 
							{
								page1.getElements().add(new com.dravomex.dynamicpdf.pageelements.Rectangle(
										ajoutTrait.getPosX(),ajoutTrait.getPosY(),
										ajoutTrait.getTailleW(), ajoutTrait.getTailleH(),
										new WebColor("000000"), ajoutTrait.getCouleurTrait(), 1));
							} 
							else
							{
								page1.getElements().add(new com.dravomex.dynamicpdf.pageelements.Rectangle(
										ajoutTrait.getPosX(),ajoutTrait.getPosY(),
										ajoutTrait.getTailleH(), ajoutTrait.getTailleW(),
										new WebColor("000000"), ajoutTrait.getCouleurTrait(), 1));
							}
						} 
						else 
						{
							if (ajoutTrait.isHorizontal()) 
							{
								page1.getElements().add(new com.dravomex.dynamicpdf.pageelements.Rectangle(
										ajoutTrait.getPosX(),ajoutTrait.getPosY(),
										ajoutTrait.getTailleW(), ajoutTrait.getTailleH(),
										new WebColor("FFFFFF"),	ajoutTrait.getCouleurTrait(), 0));
							} 
							else 
							{
								page1.getElements().add(new com.dravomex.dynamicpdf.pageelements.Rectangle(
										ajoutTrait.getPosX(),ajoutTrait.getPosY(),
										ajoutTrait.getTailleH(), ajoutTrait.getTailleW(),
										new WebColor("FFFFFF"),	ajoutTrait.getCouleurTrait(), 0));
							}
						}
					}
				}					
				
				
				// The page joins the document only after all four layers have been added.
				dynamicDoc.getPages().add(page1);
			}
		}

		// A write failure is reported in a Toast with the exception message, and the method then
		// returns normally.
		try {
			dynamicDoc.draw(filePath);
		} catch (Exception e) {
			Toast.makeText(pdfContext, "Error, unable to write to file\n"+ e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	// A backtick marks the next character as a subscript: it is drawn lower and smaller.
	private void CreatePdfLabel(String labelText, Page page1, KimoLabel ajoutLabel, int decalageX) {
		
		// Splits at the first backtick only. Text before it is drawn at the base position, and the
		// single character after it is drawn TailleH/5 lower at a font size 1.5 smaller. Anything
		// left is drawn plainly or passed back in when it holds another backtick. For example,
		// "CO`2 ppm" draws "CO", then a lowered "2", then " ppm". A final backtick marks nothing.
		if (labelText.contains("`")) 
		{
			int posDeb = labelText.indexOf("`");
			
			// The start x adds the layout offset to decalageX, the width already drawn by earlier
			// recursive calls for this label.
			float posXLabel = ajoutLabel.getPosX()
					+ ajoutLabel.getDecalageX() + decalageX;
			Font fontLabel = ajoutLabel.getLabelFont();

			// Text before the backtick is measured at the full font size. That width moves x past
			// the text and adds to the offset passed on if recursion follows.
			float largeurTexte = (float) fontLabel
					.getTextWidth(labelText
							.substring(
									0,posDeb),ajoutLabel.getHauteurPolice());
			// The offset is truncated to an int at each step, while posXLabel keeps the float
			// width. With widths 12.6 and 4.7, the offset goes 12 then 16, while posXLabel has
			// advanced 17.3.
			decalageX = (int) (decalageX + largeurTexte);

			Label label1 = new Label(labelText.substring(0,
					posDeb), posXLabel,
					ajoutLabel.getPosY(), ajoutLabel.getTailleW(),
					ajoutLabel.getTailleH(), ajoutLabel
							.getLabelFont(),
					ajoutLabel.getHauteurPolice(), ajoutLabel
							.getLabelAlignH());
			label1.setTextColor(ajoutLabel.getCouleurLabel());
			label1.setVAlign(ajoutLabel.getLabelAlignV());

			page1.getElements().add(label1);

			posXLabel = posXLabel + largeurTexte;

			// Capping at the length makes "CO`" give an empty subscript and no remainder. The
			// subscript is measured at the full font size, though it is drawn 1.5 smaller.
			int posFin = Math.min(posDeb+2, labelText.length());


			largeurTexte = (float) fontLabel
					.getTextWidth(labelText
							.substring(
									posDeb + 1,posFin),ajoutLabel.getHauteurPolice());
			decalageX = (int) (decalageX + largeurTexte);


			// The subscript is lowered by one fifth of the box height: TailleH 10 lowers it by 2.
			float hauteurBas = ajoutLabel.getTailleH()/5;
			
			float PosYLabel = ajoutLabel.getPosY() + hauteurBas;

			label1 = new Label(labelText.substring(
					posDeb + 1, posFin), posXLabel,
					PosYLabel, ajoutLabel.getTailleW(),
					ajoutLabel.getTailleH(), ajoutLabel
							.getLabelFont(),
					(float) (ajoutLabel.getHauteurPolice() - 1.5), ajoutLabel
							.getLabelAlignH());
			label1.setTextColor(ajoutLabel.getCouleurLabel());
			label1.setVAlign(ajoutLabel.getLabelAlignV());

			page1.getElements().add(label1);

			// Text after the subscript starts at posFin. A recursive call gets its position only
			// through decalageX, added to the label's base x.
			if (posFin < labelText.length()) 
			{
				posXLabel = posXLabel + largeurTexte;

				String resteTexte = labelText.substring(posFin);
				
				if (resteTexte.contains("`")) 
				{
					CreatePdfLabel(resteTexte, page1, ajoutLabel, decalageX);
				} 
				else 
				{
					label1 = new Label(labelText.substring(posFin),posXLabel,ajoutLabel.getPosY(), ajoutLabel.getTailleW(),
							ajoutLabel.getTailleH(), ajoutLabel.getLabelFont(),ajoutLabel.getHauteurPolice(), ajoutLabel.getLabelAlignH());
					label1.setTextColor(ajoutLabel.getCouleurLabel());
					label1.setVAlign(ajoutLabel.getLabelAlignV());
					page1.getElements().add(label1);
				}
			}
		} 
		else 
		{
			// Right-aligned text without a backtick is shifted 5 to the left. Text with a backtick
			// gets no such shift.
			if (ajoutLabel.getLabelAlignH() == TextAlign.RIGHT) 
			{
				Label label1 = new Label(labelText, ajoutLabel.getPosX()
						+ ajoutLabel.getDecalageX() - 5,
						ajoutLabel.getPosY(), ajoutLabel.getTailleW(),
						ajoutLabel.getTailleH(), ajoutLabel.getLabelFont(),
						ajoutLabel.getHauteurPolice(), ajoutLabel
								.getLabelAlignH());
				label1.setTextColor(ajoutLabel.getCouleurLabel());
				label1.setVAlign(ajoutLabel.getLabelAlignV());
				page1.getElements().add(label1);
			} 
			else 
			{
				Label label1 = new Label(labelText, ajoutLabel.getPosX()
						+ ajoutLabel.getDecalageX(), ajoutLabel.getPosY(),
						ajoutLabel.getTailleW(), ajoutLabel.getTailleH(),
						ajoutLabel.getLabelFont(), ajoutLabel
								.getHauteurPolice(), ajoutLabel
								.getLabelAlignH());
				label1.setTextColor(ajoutLabel.getCouleurLabel());
				label1.setVAlign(ajoutLabel.getLabelAlignV());
				page1.getElements().add(label1);

			}
		}
	}

	/**
	 * Only typeData 3 reads data, and every other typeData gives false. DataLink 8 is always false
	 * and 19 always true. Links 29 to 31 bucket ambient CO: 29 for at most 10, 30 for strictly
	 * between 10 and 50, and 31 for at least 50. CO 10 checks only 29, and CO 50 checks only 31.
	 * Other links ask the intervention with the DEFAULT variable name.
	 */
	private Boolean getEtatCoche(KimoCoche ajoutCoche)
	{
		int typeData =ajoutCoche.getTypeData();
		int dataLink =ajoutCoche.getDataLink();
		ListVariablesPDF listeNomVariablesLiees=ListVariablesPDF.DEFAULT;
		
		switch (typeData)
		{
			case 3:
				switch (dataLink)
				{
					case 8:
						return false;

					case 19:
					return true;


					case 29 :  
						return (interventionData.GetCOAmbiant()<=10)?true:false ;

					case 30 :  
						return (interventionData.GetCOAmbiant()>10 && interventionData.GetCOAmbiant()<50)?true:false ;

					case 31 :  
						return (interventionData.GetCOAmbiant()>=50)?true:false ;

					default :
						return interventionData.FindTaggedValueForCase(listeNomVariablesLiees.toString(), dataLink, pdfContext);

				}
			default :
				return false ;

		}
	}
	
	/**
	 * TypeData 2 gives translated text and 3 a value from the intervention. Any other typeData
	 * keeps the layout text unchanged.
	 */
	private String getFinalText(KimoLabel ajoutLabel) {
		String labelText = ajoutLabel.getLabelText();
		
		
		switch (ajoutLabel.getTypeData()) {

		case 2:
			labelText = getLabelTrad(ajoutLabel);
			break;
		case 3:
			
			labelText = getFieldValue(ajoutLabel);
		break;
		}
		return labelText;
	}
	
	/**
	 * Removes every "@" and uses the rest as a string resource name. "Page" gets " 1/1" appended,
	 * and "pdf_Pression_Tirage" gets the UNI10845 string appended when the intervention has that
	 * flag. If any lookup throws, the raw layout text, "@" included, is returned.
	 */
	private String getLabelTrad(KimoLabel ajoutLabel) {
		String labelText=ajoutLabel.getLabelText();
		try {
			labelText= ajoutLabel.getLabelText();
			labelText = labelText.replace("@", "");
		
			if (labelText.equals("Page"))
			{
				labelText= getStringResourceByName(labelText) + " 1/1";
			}
			else if (labelText.equals("pdf_Pression_Tirage"))
			{
				if (interventionData.getIs_UNI10845()) {
					labelText= getStringResourceByName(labelText)+ " " + getStringResourceByName("UNI10845");
				}
				else
				{
					labelText= getStringResourceByName(labelText);
				}
			}
			else
			{
				labelText= getStringResourceByName(labelText);
			}
			
		} catch (Exception e) {
			labelText = ajoutLabel.getLabelText();
		}
		return labelText;	
	}
	
	/**
	 * getIdentifier returns 0 for an unknown name, and getString(0) then throws
	 * Resources.NotFoundException, which getLabelTrad catches.
	 */
	private String getStringResourceByName(String aString) {
		  String packageName = pdfContext.getPackageName();
		  int resId = pdfContext.getResources().getIdentifier(aString, "string", packageName);
		  return pdfContext.getString(resId);
		}
		
	/**
	 * Removes every "#" and maps the rest to a ListVariablesPDF constant, falling back to DEFAULT
	 * when the name matches none. Only typeData 3 fetches a value, which is trimmed and then, for
	 * some constants, replaced by localized text. Other typeData return the stripped text.
	 */
	private String getFieldValue(KimoLabel ajoutLabel) {
		String reponseUser = "";
		String labelText=ajoutLabel.getLabelText();
		int typeData =ajoutLabel.getTypeData();
		int dataLink =ajoutLabel.getDataLink();
		ListVariablesPDF listeNomVariablesLiees=ListVariablesPDF.DEFAULT;
		
		labelText = labelText.replace("#", "");


		if(labelText.equals("ETAN_RES_PRESS_INTERPRETATION"))
		{
			Log.i("", "");
		}
		
		try {
			listeNomVariablesLiees=ListVariablesPDF.valueOf(labelText);
		} catch (Exception e) {
			listeNomVariablesLiees=ListVariablesPDF.DEFAULT;
		}
		
		switch (typeData)
		{
		case 3: 
			// valueOf on the constant's own name returns that same constant, so codePDF always
			// equals listeNomVariablesLiees.
			ListVariablesPDF codePDF=ListVariablesPDF.valueOf(listeNomVariablesLiees.toString());
			reponseUser = interventionData.FindTaggedValue(listeNomVariablesLiees.toString(), dataLink, pdfContext, "").trim();
			// "2" gives Air and "1" gives COMBUSTIBLE_4. Anything else, including an empty value,
			// gives GazNat. The UNI 11137 constant is mapped only when the intervention has the
			// UNI 11137 flag.
			if (codePDF.ordinal()==ListVariablesPDF.UNI_10845_COMBUSTIBLE.ordinal()|| (codePDF.ordinal()==ListVariablesPDF.UNI_11137_COMBUSTIBLE.ordinal() && interventionData.getIs_UNI11137()) )
			{
				if (reponseUser.equals("2")) 
				{
					reponseUser = pdfContext.getString(R.string.Air);
				}
				else if (reponseUser.equals("1")) 
				{
					reponseUser = pdfContext.getString(R.string.COMBUSTIBLE_4);
				}
				else
				{
					reponseUser = pdfContext.getString(R.string.GazNat);
				}
					
			}else if (codePDF.ordinal()==ListVariablesPDF.UNI_10845_INTERPRETATION.ordinal()){
				
					if (reponseUser.equals("1")){
						reponseUser = pdfContext.getString(R.string.PressionApproprie);
					}else{
						reponseUser = pdfContext.getString(R.string.PressionNonApproprie);
					}
				
			} else if ( codePDF.ordinal()==ListVariablesPDF.UNI_11137_INTERPRETATION.ordinal() && interventionData.getIs_UNI11137()){
				if (reponseUser.equals("1")){
					reponseUser = pdfContext.getString(R.string.InstallationTempApproprie) ;
				}else if (reponseUser.equals("2")){
					reponseUser = pdfContext.getString(R.string.InstallationNonApproprie);
				}else
				{
					reponseUser = pdfContext.getString(R.string.InstallationApproprie);
				}
				
			}else if (codePDF.ordinal()==ListVariablesPDF.CHUTE_PRESS_STATE.ordinal()){
				if (reponseUser.equals("0")){
					reponseUser =  pdfContext.getString(R.string.NonConforme);
				}else if (reponseUser.equals("1")){
					reponseUser = pdfContext.getString(R.string.Conforme);
				}else if (reponseUser.equals("2")){
					reponseUser = pdfContext.getString(R.string.NonConforme);
				}
			}else if (codePDF.ordinal()==ListVariablesPDF.CHUTE_PRESS_PERTE.ordinal()){
				KimoLabel unLabel = new KimoLabel();
				unLabel.setLabelText("#CHUTE_PRESS_STATE#");
				unLabel.setTypeData(3);
				unLabel.setDataLink(ListCodesMesures.CHUTE_PRESS_STATE.ordinal());
				reponseUser += " : " + getFieldValue(unLabel);
			}else if (codePDF.ordinal()==ListVariablesPDF.ETAN_RES_VOLUME.ordinal()){
				// Codes 0, 1 and 2 map to three volume strings. Other values are kept unchanged.
				if (reponseUser.equals("0")){
					reponseUser =  pdfContext.getString(R.string.volume1);
				}else if (reponseUser.equals("1")){
					reponseUser = pdfContext.getString(R.string.volume2);
				}else if (reponseUser.equals("2")){
					reponseUser = pdfContext.getString(R.string.volume3);
				}
			}else if (codePDF.ordinal()==ListVariablesPDF.ETAN_RES_PRESS_INTERPRETATION.ordinal()){
				if (reponseUser.equals("0")){
					reponseUser = pdfContext.getString(R.string.NonConforme);
				}else if (reponseUser.equals("1")){
					reponseUser = pdfContext.getString(R.string.Conforme);
				}else if (reponseUser.equals("2")){
					reponseUser = pdfContext.getString(R.string.NonConforme);
				}
			}else if (codePDF.ordinal()==ListVariablesPDF.ETAN_RES_STABILISATION_TIME.ordinal()){
				// The first space-separated token is a count of seconds. 3725 gives "1 h 2 min 5
				// sec", 125 gives "2 min 5 sec" and 60 gives "1 min 0 sec". If parsing fails, the
				// stored text is kept.
				try {
					String [] str_T=reponseUser.split(" ");
					int t=  Integer.parseInt(str_T[0]);
					
					if(t>=3600)
					{
						int h=t/3600;
						int min=(t%3600)/60;
						int sec=(t%3600)%60;
						reponseUser=String.valueOf(h) + " " + pdfContext.getString(R.string.UNIT_h) + " " +
								String.valueOf(min) + " " + pdfContext.getString(R.string.UNIT_min) + " " + 
								String.valueOf(sec) + " " + pdfContext.getString(R.string.UNIT_sec);
					}
					else{
						if(t>=60)
						{
							int min=(t%3600)/60;
							int sec=(t%3600)%60;
							reponseUser=String.valueOf(min) + " " + pdfContext.getString(R.string.UNIT_min) + " " + 
									String.valueOf(sec) + " " + pdfContext.getString(R.string.UNIT_sec);
						}
						else
						{
							// For t below 60, (t % 3600) % 60 equals t, so 45 gives "45 sec" and a
							// negative count such as -5 gives "-5 sec".
							int sec=(t%3600)%60;
							reponseUser=String.valueOf(sec) + " " + pdfContext.getString(R.string.UNIT_sec);
						}
					}
				
				
				} catch (Exception e) {
						
				}
			}
			break;
		default:
			reponseUser = labelText;
			break;
		}
		
		// Returns the mapped value, or the stripped layout text when typeData is not 3.
		return reponseUser;
		
	}		
		
		
}
