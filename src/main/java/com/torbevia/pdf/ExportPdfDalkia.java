/*
 * Builds a report PDF from an XML layout stored in the app's assets and from the values of an
 * intervention. export picks the layout by the intervention type, and parseXml reads it as
 * pull-parser events into Label, Image and Checkbox elements grouped on PdfPage objects in the
 * shared pages array. Each page is then drawn in array order and the whole document is written to
 * the target path. Positions and sizes in the XML are grid steps, so export must compute pasX and
 * pasY before parsing starts. Label texts and checkbox states can be filled from the intervention.
 */
package com.torbevia.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.util.Log;

import com.torbevia.data.Intervention;
import com.torbevia.data.ListVariablesPDF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ExportPdfDalkia {

    Context context = null;
    Intervention intervention = null;
    PrintAttributes.Builder builder = null;
    /**
     * Created by parseXml with the length given by the nbrPage tag; a slot stays null until an
     * element on that page reaches its end tag.
     */
    PdfPage[] pages = null;
    Typeface defaultFont = null;
    Typeface defaultBoldFont = null;

    /**
     * Margin in points on every side, added to converted positions but not to sizes.
     */
    float margin = 30;
    float nbPasX = 0;
    float nbPasY = 0;
    float pasX = 0;
    float pasY = 0;

    public ExportPdfDalkia(Context context, Intervention intervention) {
        this.context = context;
        this.intervention = intervention;

        builder = new PrintAttributes.Builder();
        builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR);
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
        builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
        builder.setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300));

        this.defaultFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/Asap-Regular.ttf");
        this.defaultBoldFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/Asap-Bold.ttf");

        // Grid size in steps. A posX of 105 gives 105 × pasX + 30 = 565, which is the right margin
        // of a 595-point page.
        nbPasX = 105f;
        nbPasY = 148.5f;
    }

    /**
     * Returns true only when the layout was parsed to its end and the file was written. The 595 by
     * 842 point page is the size PdfPage also uses, and the grid conversion below assumes it.
     */
    public boolean export(String targetPath, String imagePath) {
        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
        boolean bResult = false;

        // Points per grid step: (595 − 60) / 105 ≈ 5.095 across and (842 − 60) / 148.5 ≈ 5.266
        // down.
        this.pasX = ((float) pageInfo.getPageWidth() - (this.margin * 2)) / this.nbPasX;
        this.pasY = ((float) pageInfo.getPageHeight() - (this.margin * 2)) / this.nbPasY;

        // The return value reflects the parse and the write below.
        bResult = parseXml(document, GetNameAttestationFile(), imagePath);

        // After a failed parse nothing is drawn, but the document is still written below.
        if (bResult) {
            for (int i = 0; i < pages.length; i++) {
                // A page that received no element is drawn blank
                if (pages[i] == null)
                    pages[i] = new PdfPage(document, i);
                // Each draw starts and finishes its own page, so pages enter the document in index
                // order.
                pages[i].draw();
            }
        }

        FileOutputStream out = null;
        try {
            // A write error is printed and turns the result false.
            out = new FileOutputStream(targetPath);
            document.writeTo(out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            bResult = false;
        }

        // Closing follows the write, since a closed document can't be written to.
        document.close();

        return bResult;
    }

    /**
     * Uses the ordinal of the intervention type: ordinals 1, 2 and 3 select the three dalkia_
     * layouts in that order, and any other ordinal, 0 included, falls back to Rapport_Analyse.xml.
     * Reordering that enum changes which layout is used.
     */
    public String GetNameAttestationFile() {
        String name_File;
        switch (this.intervention.getTypeIntervention().ordinal()) {
            case 1:
                name_File = "dalkia_solide.xml";
                break;
            case 2:
                name_File = "dalkia_liquide.xml";
                break;
            case 3:
                name_File = "dalkia_gaz.xml";
                break;
            default:
                name_File = "Rapport_Analyse.xml";
                break;
        }
        return name_File;
    }

    /**
     * Keeps the current tag and element across events. A start tag creates an element only when
     * its name is the next one expected for its kind on the current page, e.g. p0label0 then
     * p0label1. The matching end tag advances that kind's counter and files the element on its
     * page. Text events set properties on the last created element, chosen by a suffix in the tag
     * name. Errors inside an event are swallowed; only an error outside them returns false.
     */
    private boolean parseXml(PdfDocument document, String name_File, String imagePath) {
        boolean bResult = false;
        try {
            // Next expected index for each kind on the current page; a page tag resets all three
            // to 0.
            int iPage = 0;
            int iLabel = 0;
            int iLogo = 0;
            int iCBox = 0;
            // A text event is matched against the last start or end tag seen, so whitespace after
            // a property's end tag is matched against that property again. The parse error this
            // causes is swallowed.
            String curTag = "";
            Element curElement = null;

            XmlPullParser xmlpp = XmlPullParserFactory.newInstance().newPullParser();
            InputStream is;
            is = context.getAssets().open(name_File);
            xmlpp.setInput(is, null);
            int eventType = xmlpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        try {
                            curTag = xmlpp.getName();
                            // A tag out of sequence, such as p0label2 before p0label1, creates
                            // nothing, so its property tags are applied to the previous element.
                            if (curTag.equals("p" + iPage + "label" + iLabel)) {
                                curElement = new Label(context);
                            } else if (curTag.equals("p" + iPage + "logo" + iLogo)) {
                                curElement = new Image(context);
                            } else if (curTag.equals("p" + iPage + "caseACocher" + iCBox)) {
                                curElement = new Checkbox(context);
                            } else if (curTag.matches("p" + iPage + "trait\\d+")) {
                                curElement = new Label(context); // Trait is a Specific Label
                            }
                        } catch (Exception e) {

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        try {
                            curTag = xmlpp.getName();
                            boolean isNewElement = false;
                            // Counters advance only here, so each end tag is compared with the
                            // same name its start tag matched.
                            if (curTag.equals("p" + iPage + "label" + iLabel)) {
                                isNewElement = true;
                                iLabel++;
                            } else if (curTag.equals("p" + iPage + "logo" + iLogo)) {
                                isNewElement = true;
                                iLogo++;
                            } else if (curTag.equals("p" + iPage + "caseACocher" + iCBox)) {
                                // The counter changes before the state is computed. The state
                                // comes from the intervention after all the checkbox's properties
                                // are read, and it replaces any state an _etat tag set.
                                isNewElement = true;
                                iCBox++;
                                ((Checkbox) curElement).setState(getEtatCoche((Checkbox) curElement));
                            } else if (curTag.matches("p" + iPage + "trait\\d+")) {
                                isNewElement = true;
                            }
                            // Elements are added in end-tag order, which is the order PdfPage
                            // draws them, so later elements paint over earlier ones. If nbrPage
                            // wasn't read yet or the page number is out of range, the element is
                            // dropped.
                            if (isNewElement && curElement != null) {
                                if (pages[iPage] == null)
                                    pages[iPage] = new PdfPage(document, iPage);
                                pages[iPage].getElements().add(curElement);
                            }
                        } catch (Exception e) {

                        }
                        break;
                    case XmlPullParser.TEXT:
                        try {
                            // nbrPage must come before any element. A second nbrPage replaces the
                            // array and discards the pages built so far.
                            if (curTag.equals("nbrPage")) {
                                int nbPages = Integer.parseInt(xmlpp.getText());
                                pages = new PdfPage[nbPages];
                            } else if (curTag.startsWith("page")) {
                                iPage = Integer.parseInt(curTag.replace("page", ""));
                                iLabel = 0;
                                iLogo = 0;
                                iCBox = 0;
                            } else if (curTag.contains("_posX")) {
                                // A grid position becomes points plus the margin, e.g. posX 10
                                // gives 10 × 5.095 + 30 ≈ 80.95. With no element created yet, the
                                // resulting exception is swallowed.
                                curElement.setX(Float.parseFloat(xmlpp.getText()) * this.pasX + this.margin);
                            } else if (curTag.contains("_posY")) {
                                curElement.setY(Float.parseFloat(xmlpp.getText()) * this.pasY + this.margin);
                            } else if (curTag.contains("_tailleW")) {
                                // Sizes get no margin: tailleW 20 gives about 101.9 points.
                                curElement.setWidth(Float.parseFloat(xmlpp.getText()) * this.pasX);
                            } else if (curTag.contains("_tailleH")) {
                                curElement.setHeight(Float.parseFloat(xmlpp.getText()) * this.pasY);
                            } else if (curTag.contains("_typeData")) {
                                ((Label) curElement).setTypeData(Integer.parseInt(xmlpp.getText()));
                            } else if (curTag.contains("_dataLink")) {
                                ((Label) curElement).setDataLink(Integer.parseInt(xmlpp.getText()));
                            } else if (curTag.contains("_text")) {
                                // Blank text leaves the label's text unchanged. The word page in
                                // any case becomes the string resource of that name plus " 1/1". A
                                // leading @ names a string resource. A failed resource lookup
                                // throws, which is swallowed.
                                if (!xmlpp.getText().trim().equals("")) {
                                    String text = xmlpp.getText();
                                    if (text.toLowerCase().equals("page")) {
                                        int resID = context.getResources().getIdentifier(text, "string", context.getPackageName());
                                        text = context.getString(resID) + " 1/1";
                                    }
                                    if (text.startsWith("@")) {
                                        text = text.replace("@", "");
                                        int resID = context.getResources().getIdentifier(text, "string", context.getPackageName());
                                        text = context.getString(resID);
                                    }
                                    // This check runs before the # check, so the inserted date no
                                    // longer starts with # and is never looked up as a field.
                                    if (text.toLowerCase().equals("#date_visite#")) {
                                        text = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
                                    }
                                    ((Label) curElement).setText(text);
                                    // Any other text still starting with # is a field name
                                    // resolved by getFieldValue.
                                    if (text.startsWith("#"))
                                        ((Label) curElement).setText(getFieldValue((Label) curElement));
                                    // Bold survives in either order: set before, it is kept here,
                                    // and set after, it replaces the regular font. Labels with
                                    // blank text keep Typeface.DEFAULT.
                                    if (((Label) curElement).getFont() != this.defaultBoldFont)
                                        ((Label) curElement).setFont(this.defaultFont);
                                }
                            } else if (curTag.contains("_chemin")) {
                                xmlpp.getText();
                                // iLogo advances only at the logo's end tag, so 1 here means the
                                // current element is pNlogo1 on any page. It takes the caller's
                                // image, and every other logo gets the default image.
                                if (iLogo == 1) // Load the given image file, if any
                                {
                                    // An empty imagePath leaves this logo without an image. If the
                                    // file can't be opened, the error is only printed and decoding
                                    // goes on with a null stream.
                                    if (!imagePath.isEmpty()) {
                                        FileInputStream fis = null;
                                        try {
                                            File imgFile = new File(imagePath);
                                            fis = new FileInputStream(imgFile);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        Bitmap bitmap = BitmapFactory.decodeStream(fis);
                                        ((Image) curElement).setImage(bitmap);
                                        if (fis != null)
                                            fis.close();
                                    }
                                } else {
                                    // Default logo, copied from the assets into the cache on first use
                                    File file = new File(this.context.getCacheDir() + "/" + "Dalkia" + ".jpg");
                                    Bitmap bitmap = null;
                                    if (file.exists()) {
                                        bitmap = BitmapFactory.decodeFile(this.context.getCacheDir() + "/" + "Dalkia" + ".jpg");
                                        ((Image) curElement).setImage(bitmap);
                                    } else {
                                        try {
                                            InputStream asset = this.context.getAssets().open("Dalkia" + ".jpg");
                                            byte[] buf = new byte[asset.available()];
                                            asset.read(buf);
                                            asset.close();
                                            FileOutputStream fos = new FileOutputStream(file);
                                            fos.write(buf);
                                            fos.close();
                                            bitmap = BitmapFactory.decodeFile(this.context.getCacheDir() + "/" + "Dalkia" + ".jpg");
                                            ((Image) curElement).setImage(bitmap);
                                        } catch (Exception e) {
                                            // This exception is caught by the per-event catch, so
                                            // the logo stays without an image and parsing
                                            // continues.
                                            throw new RuntimeException(e);
                                        }
                                    }
                                }
                            } else if (curTag.contains("_bordure")) {
                                // Only "true", in any case, turns the border on; any other
                                // non-blank text turns it off.
                                if (!xmlpp.getText().trim().equals(""))
                                    ((Label) curElement).setBorder(Boolean.parseBoolean(xmlpp.getText().toLowerCase()));
                            } else if (curTag.contains("_style")) {
                                // Only the exact text 1 selects bold; other values leave the font
                                // as it is.
                                if (xmlpp.getText().equals("1"))
                                    ((Label) curElement).setFont(this.defaultBoldFont);
                            } else if (curTag.contains("_hauteurPolice")) {
                                ((Label) curElement).setTextSize(Float.parseFloat(xmlpp.getText().replace(",", ".")));
                            } else if (curTag.contains("_couleurFond")) {
                                ((Label) curElement).setBackColor(Integer.parseInt(xmlpp.getText()));
                            } else if (curTag.contains("_couleurPolice")) {
                                ((Label) curElement).setForeColor(Integer.parseInt(xmlpp.getText()));
                            } else if (curTag.contains("_etat")) {
                                // Only "true" checks the box, and the end tag later overwrites
                                // this state with getEtatCoche.
                                if (!xmlpp.getText().trim().equals("")) {
                                    Log.e("STATE", xmlpp.getText());
                                    ((Checkbox) curElement).setState(Boolean.parseBoolean(xmlpp.getText().toLowerCase()));
                                }
                            } else if (curTag.contains("_invert")) {
                                // The integer reaches FindTaggedValueForCaseDalkia through
                                // getEtatCoche.
                                if (!xmlpp.getText().trim().equals("")) {
                                    Log.e("REVERSE", xmlpp.getText());
                                    ((Checkbox) curElement).setInverse(Integer.parseInt(xmlpp.getText().toLowerCase()));
                                }
                            } else if (curTag.contains("_alignTextH")) {
                                // 0, 1 and 2 give left, center and right; any other value leaves
                                // the alignment unchanged.
                                switch (Integer.parseInt(xmlpp.getText())) {
                                    case 0:
                                        ((Label) curElement).setAlignment(Paint.Align.LEFT);
                                        break;
                                    case 1:
                                        ((Label) curElement).setAlignment(Paint.Align.CENTER);
                                        break;
                                    case 2:
                                        ((Label) curElement).setAlignment(Paint.Align.RIGHT);
                                        break;
                                }
                            } else if (curTag.contains("_alignTextV")) {
                                // Vertical alignment reuses Paint.Align, which Label.getY reads as
                                // LEFT for top, CENTER for middle and RIGHT for bottom.
                                switch (Integer.parseInt(xmlpp.getText())) {
                                    case 0:
                                        ((Label) curElement).setAlignmentV(Paint.Align.LEFT);
                                        break;
                                    case 1:
                                        ((Label) curElement).setAlignmentV(Paint.Align.CENTER);
                                        break;
                                    case 2:
                                        ((Label) curElement).setAlignmentV(Paint.Align.RIGHT);
                                        break;
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                }
                eventType = xmlpp.next();
            }
            // True only means the document was read to its end; elements whose events failed may
            // be missing or incomplete.
            bResult = true;
            is.close();
        } catch (Exception e) {

        }
        return bResult;
    }

    /**
     * Only checkboxes of data type 3 read the intervention; any other type is unchecked. Links 29
     * to 31 split the ambient CO value into bands, e.g. exactly 10 checks link 29 only and exactly
     * 50 checks link 31 only. Any other link is looked up together with the checkbox's inverse
     * value.
     */
    private boolean getEtatCoche(Checkbox checkbox) {
        boolean bResult = false;
        int typeData = checkbox.getTypeData();
        int dataLink = checkbox.getDataLink();
        if (typeData == 3) {
            switch (dataLink) {
                // CO
                case 29:
                    // Ambient CO bands: link 29 means at most 10, link 30 means strictly between
                    // 10 and 50, link 31 means 50 or above.
                    bResult = this.intervention.GetCOAmbiant() <= 10.0f;
                    break;
                case 30:
                    bResult = this.intervention.GetCOAmbiant() > 10.0f
                            && this.intervention.GetCOAmbiant() < 50.0f;
                    break;
                case 31:
                    bResult = this.intervention.GetCOAmbiant() >= 50.0f;
                    break;
                default:
                    bResult = this.intervention.FindTaggedValueForCaseDalkia(dataLink, checkbox.getInverse());
                    break;
            }
        }
        return bResult;
    }

    /**
     * Removes every # from the text to get a field name, so #X# gives X. The name is mapped to a
     * ListVariablesPDF constant by its exact spelling, and unknown names fall back to DEFAULT.
     * Only labels of data type 3 are looked up in the intervention; others show the bare name.
     */
    private String getFieldValue(Label label) {
        String text = label.getText();
        int typeData = label.getTypeData();
        int dataLink = label.getDataLink();
        String field = text = text.replace("#", "");
        ListVariablesPDF var = null;
        try // Inside a try to avoid app crashes when an enum value isn't existing
        {
            var = ListVariablesPDF.valueOf(field);
        } catch (Exception ex) {
            var = ListVariablesPDF.DEFAULT;
        }
        text = typeData == 3 ? this.intervention.FindTaggedValue(var.toString(), dataLink, context, field) : field;
        return text;
    }
}
