/*
 * Builds the PDF report for an intervention from an XML layout stored in the app assets: its tags
 * become Label, Image and Checkbox elements placed on pages, then each page is drawn and the
 * document is written to a file. export computes the grid step sizes first, then parseXml fills
 * the shared pages array (sized by a nbrPage tag), and export draws every slot in index order.
 * Layout values are grid units: the page area inside a 30-point margin is split into 105 columns
 * and 148.5 rows. During parsing, getFieldValue and getEtatCoche resolve label text and checkbox
 * states from the intervention.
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

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ExportPdf {
    Context context = null;
    Intervention intervention = null;
    PrintAttributes.Builder builder = null;
    /**
     * One slot per page, created when the first element for that page is added, or left null and
     * made blank by export.
     */
    PdfPage[] pages = null;
    Typeface defaultFont = null;
    Typeface defaultBoldFont = null;
    /**
     * Margin in points on each side; parseXml adds it to positions but not to sizes.
     */
    float margin = 30;
    float nbPasX = 0;
    float nbPasY = 0;
    /**
     * Points per grid unit, set in export before parseXml runs; while still zero every converted
     * position and size would collapse to the margin or to zero. For A4 they are (595 - 60) / 105
     * ≈ 5.095 and (842 - 60) / 148.5 ≈ 5.266.
     */
    float pasX = 0;
    float pasY = 0;

    public ExportPdf(final Context context, final Intervention intervention) {
        this.context = context;
        this.intervention = intervention;
        this.builder = new PrintAttributes.Builder()
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf",300,300));
        // parseXml compares label fonts to defaultBoldFont by reference, so labels must receive
        // these exact instances for the bold check to work.
        defaultFont = Typeface.createFromAsset(context.getAssets(), "fonts/Asap-Regular.ttf");
        defaultBoldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Asap-Bold.ttf");
        nbPasX = 105;
        nbPasY = 148.5f;
    }

    public boolean export(final String path, final String chemin_image) {
        PdfDocument document = new PdfDocument();
        // 595 x 842 points is A4 at 72 points per inch; this page info is only used here to derive
        // the grid steps.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842,1).create();
        pasX = (pageInfo.getPageWidth() - (margin * 2)) / nbPasX;
        pasY = (pageInfo.getPageHeight() - (margin * 2)) / nbPasY;

        // The document is passed in so that the PdfPage objects created while parsing belong to
        // it.
        boolean result = parseXml(document, GetNameAttestationFile(), chemin_image);

        if (result) {
            // Pages are drawn in array order, so the order of pages in the PDF follows their
            // index.
            for (int i = 0; i < pages.length; i++) {
                // A page that received no element is drawn blank
                if (pages[i] == null)
                    pages[i] = new PdfPage(document, i);
                pages[i].draw();
            }
        }

        // A write error is printed and makes the result false.
        try {
            // The file is written even when parsing failed, and a successful parse still returns
            // false if writing throws.
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            document.writeTo(fileOutputStream);
            fileOutputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }

        // Closed after the write attempt in both outcomes.
        document.close();
        return result;
    }

    /**
     * Permet d'obtenir le nom de fichier de la bonne attestation par rapport au type d'intervention
     */
    public String GetNameAttestationFile() {
        String result = "";

        // Chosen by enum position, so reordering the intervention types changes the template;
        // ordinal 0 and anything above 3 get the analysis report, ordinal 2 gets
        // Attestation_Liquide.xml.
        switch(intervention.getTypeIntervention().ordinal()) {
            case 1:
                result  = "Attestation_Solide.xml";
                break;

            case 2:
                result = "Attestation_Liquide.xml";
                break;

            case 3:
                result = "Attestation_Gaz.xml";
                break;

            default:
                result = "Rapport_Analyse.xml";
                break;
        }

        return result;
    }

    /**
     * Permet de parser le contenu du fichier XML.
     * @param inputFilePath Le chemin d'accès au fichier d'entrée.
     * @param chemin_image Le chemin d'accès de l'image.
     */
    private boolean parseXml(PdfDocument document, final String inputFilePath, final String chemin_image) {
        // Becomes true only if the whole loop finishes; errors inside a single tag are swallowed
        // by the inner catches and do not fail the parse.
        boolean result = false;

        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            InputStream stream = context.getAssets().open(inputFilePath);

            // Name of the last start or end tag seen; TEXT events are dispatched on it, so
            // whitespace after an end tag is matched against the tag just closed, which is why
            // text checks below skip blank content and numeric parses of it fail silently.
            String tag = "";
            Element currentElement = null;

            // Element names are matched exactly as p<page>label<n>, p<page>logo<n> and
            // p<page>caseACocher<n>; each counter advances at the element's end tag, so elements
            // must appear in sequence. After p0label0 closes only p0label1 is recognised, and an
            // out-of-order tag creates nothing.
            int currentPage = 0;
            int currentBoite = 0;
            int currentImage = 0;
            int currentSquare = 0;

            pullParser.setInput(stream, null);
            int eventType = pullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Début du document
                        break;

                    case XmlPullParser.START_TAG:
                        // Balise de départ
                        try {
                            tag = pullParser.getName();
                        }
                        catch (Exception ex) {
                            break;
                        }

                        try {
                            // Property tags such as p0label0_posX never equal an element name, so
                            // currentElement stays the element being built while its properties
                            // are read.
                            if(tag.equals("p" + currentPage + "label" + currentBoite)) {
                                currentElement = new Label(context);
                            }
                            else if(tag.equals("p" + currentPage + "logo" + currentImage)) {
                                currentElement = new Image(context);
                            }
                            else if(tag.equals("p" + currentPage + "caseACocher" + currentSquare)) {
                                currentElement = new Checkbox(context);
                            }
                        }
                        catch (Exception ex) {
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Balise de fin
                        try {
                            tag = pullParser.getName();
                        }
                        catch (Exception ex) {
                            break;
                        }

                        try {
                            // An element is added to its page only at its end tag, after all its
                            // property tags have set it.
                            boolean found = false;

                            // Vérifie s'il s'agit de la fin d'un élément
                            if (tag.equals("p" + currentPage + "label" + currentBoite)) {
                                currentBoite++;
                                found = true;
                            } else if (tag.equals("p" + currentPage + "logo" + currentImage)) {
                                currentImage++;
                                found = true;
                            } else if (tag.equals("p" + currentPage + "caseACocher" + currentSquare)) {
                                currentSquare++;
                                ((Checkbox) currentElement).setState(getEtatCoche((Checkbox) currentElement));
                                found = true;
                            }

                            // Ajoute l'élément créée à la page
                            if (found && currentElement != null) {
                                // Requires pages to have been sized by an earlier nbrPage tag.
                                if (pages[currentPage] == null)
                                    pages[currentPage] = new PdfPage(document, currentPage);

                                pages[currentPage].getElements().add(currentElement);
                            }
                        }
                        catch (Exception ex) {
                        }
                        break;
                    // First matching test wins. Positions become units * step + margin and sizes
                    // units * step, so _posX 10 gives 10 * 5.095 + 30 ≈ 80.95 points.
                    case XmlPullParser.TEXT:
                        // Contenu textuel de la balise
                        try {
                            // Replacing the array discards any elements already placed.
                            if (tag.equals("nbrPage"))
                                pages = new PdfPage[Integer.parseInt(pullParser.getText())];
                            else if (tag.startsWith("page")) {
                                // The page number comes from the tag name (page2 gives 2), not its
                                // text, and any text under that tag, even whitespace, resets the
                                // three element counters.
                                currentPage = Integer.parseInt(tag.replace("page", ""));
                                currentBoite = 0;
                                currentImage = 0;
                                currentSquare = 0;
                            }
                            else if (tag.contains("_posX"))
                                currentElement.setX(Float.parseFloat(pullParser.getText()) * pasX + margin);
                            else if (tag.contains("_posY"))
                                currentElement.setY(Float.parseFloat(pullParser.getText()) * pasY + margin);
                            else if (tag.contains("_tailleW"))
                                currentElement.setWidth(Float.parseFloat(pullParser.getText()) * pasX);
                            else if (tag.contains("_tailleH"))
                                currentElement.setHeight(Float.parseFloat(pullParser.getText()) * pasY);
                            else if (tag.contains("_typeData"))
                                ((Label)currentElement).setTypeData(Integer.parseInt(pullParser.getText()));
                            else if (tag.contains("_dataLink"))
                                ((Label)currentElement).setDataLink(Integer.parseInt(pullParser.getText()));
                            else if (tag.contains("_text")) {
                                // Blank text is skipped so whitespace after the end tag does not
                                // clear the label.
                                if (!pullParser.getText().trim().equals("")) {
                                    String text = pullParser.getText();

                                    // The word page in any case is resolved as a string resource
                                    // of that name and always gets the suffix " 1/1".
                                    if (text.toLowerCase().equals("page")) {
                                        int id = context.getResources().getIdentifier(text, "string", context.getPackageName());
                                        text = context.getString(id) + " 1/1";
                                    }
                                    // Text such as @name is replaced by the string resource with
                                    // that name.
                                    if (text.startsWith("@")) {
                                        String id_text = text.replace("@", "");
                                        int id = context.getResources().getIdentifier(id_text, "string", context.getPackageName());
                                        text = context.getString(id);
                                    }

                                    ((Label) currentElement).setText(text);

                                    // getFieldValue reads the text just stored, which is why
                                    // setText comes first.
                                    if (text.startsWith("#"))
                                        ((Label) currentElement).setText(getFieldValue((Label) currentElement));
                                    // Keeps bold only if a _style tag already set it; a later
                                    // _style tag can still switch the label to bold.
                                    if (((Label) currentElement).getFont() != defaultBoldFont)
                                        ((Label) currentElement).setFont(defaultFont);
                                }
                            }
                            else if (!tag.contains("_chemin")) {
                                // Every remaining property except _chemin is handled here; a cast
                                // to the wrong element type throws and the property is silently
                                // dropped. _hauteurPolice accepts a comma as decimal separator.
                                if (tag.contains("_bordure")) {
                                    if (!pullParser.getText().trim().equals(""))
                                        ((Label) currentElement).setBorder(Boolean.parseBoolean(pullParser.getText().toLowerCase()));
                                }
                                else if (tag.contains("_style")) {
                                    // Only the exact text 1 selects bold; any other value leaves
                                    // the font as it is.
                                    if (pullParser.getText().equals("1"))
                                        ((Label) currentElement).setFont(defaultBoldFont);
                                }
                                else if (tag.contains("_hauteurPolice")) {
                                    ((Label) currentElement).setTextSize(Float.parseFloat(pullParser.getText().replace(",", ".")));
                                }
                                else if (tag.contains("_couleurFond"))
                                    ((Label) currentElement).setBackColor(Integer.parseInt(pullParser.getText()));
                                else if (tag.contains("_couleurPolice"))
                                    ((Label) currentElement).setForeColor(Integer.parseInt(pullParser.getText()));
                                else if (tag.contains("_etat")) {
                                    // Logged before parsing; Boolean.parseBoolean gives false for
                                    // anything but true in any case.
                                    if (!pullParser.getText().trim().equals("")) {
                                        Log.e("STATE", pullParser.getText());
                                        ((Checkbox) currentElement).setState(Boolean.parseBoolean(pullParser.getText().toLowerCase()));
                                    }
                                }
                                else if (tag.contains("_invert")) {
                                    if (!pullParser.getText().trim().equals("")) {
                                        Log.e("REVERSE", pullParser.getText());
                                        ((Checkbox) currentElement).setReverse(Boolean.parseBoolean(pullParser.getText().toLowerCase()));
                                    }
                                }
                                else if (tag.contains("_alignTextH")) {
                                    // Values other than 0, 1 and 2 leave the alignment unchanged.
                                    switch (Integer.parseInt(pullParser.getText())) {
                                        case 0:
                                            ((Label) currentElement).setAlignment(Paint.Align.LEFT);
                                            break;
                                        case 1:
                                            ((Label) currentElement).setAlignment(Paint.Align.CENTER);
                                            break;
                                        case 2:
                                            ((Label) currentElement).setAlignment(Paint.Align.RIGHT);
                                            break;
                                    }
                                }
                            }
                            else {
                                // The logo counter is only incremented at the logo's end tag, so a
                                // value of 1 here means the element is p<page>logo1, which gets
                                // the image from chemin_image; every other logo uses the cached
                                // asset logo.
                                if(currentImage == 1) {
                                    InputStream is = null;
                                    try {
                                        File file = new File(chemin_image);
                                        try {
                                            is = new FileInputStream(file);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                                        ((Image) currentElement).setImage(bitmap);
                                        if (is != null)
                                            is.close();
                                    }
                                    catch (Exception ex) {}
                                }
                                else {
                                    // The asset logo is copied once into the cache directory;
                                    // later logos decode the cached file directly.
                                    File image = new File(context.getCacheDir() + "/logo_kimo.jpg");
                                    // S'il n'a pas été chargé, le fichier est copié dans le répertoire cache
                                    if (image.exists()) {
                                        Bitmap bmp = BitmapFactory.decodeFile(context.getCacheDir() + "/logo_kimo.jpg");
                                        ((Image) currentElement).setImage(bmp);
                                    } else {
                                        try {
                                            InputStream is = context.getAssets().open("logo_kimo.jpg");
                                            byte[] buffer = new byte[is.available()];
                                            is.read(buffer);
                                            is.close();

                                            FileOutputStream fos = new FileOutputStream(image);
                                            fos.write(buffer);
                                            fos.close();

                                            Bitmap bmp = BitmapFactory.decodeFile(context.getCacheDir() + "/logo_kimo.jpg");
                                            ((Image) currentElement).setImage(bmp);
                                        } catch (Exception e) {
                                            // This exception is caught by the enclosing catch
                                            // below, so the image element simply stays without a
                                            // bitmap.
                                            throw new RuntimeException(e);
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception ex) {
                        }
                        break;
                }
                // Advances to the next event; parsing ends at END_DOCUMENT.
                eventType = pullParser.next();
            }

            // Reached only if no exception escaped the loop.
            result = true;
            stream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Only typeData 3 is mapped; every other type gives false. The ambient CO ranges are: 29 for
     * 10 or below, 30 for strictly between 10 and 50, and 31 for 50 or above.
     */
    private boolean getEtatCoche(Checkbox checkbox) {
        // For example, with an ambient CO of 10, field 29 gives true and fields 30 and 31 give
        // false; fields 8 and 19 are fixed, and other fields are looked up in the intervention's
        // tagged values.
        int typeData = checkbox.getTypeData();
        int field = checkbox.getDataLink();

        switch (typeData) {
            case 3:
                switch (field) {
                    case 29:
                        return intervention.GetCOAmbiant() <= 10;
                    case 30:
                        return (intervention.GetCOAmbiant() > 10 && intervention.GetCOAmbiant() < 50);
                    case 31:
                        return (intervention.GetCOAmbiant() >= 50);
                    case 8:
                        return false;
                    case 19:
                        return true;
                    default:
                        return intervention.FindTaggedValueForCase(ListVariablesPDF.DEFAULT.toString(), field, context);
                }
        }

        return false;
    }
    /**
     * Permet d'obtenir la valeur de l'attribut via l'élément label.
     * @param label L'élément label.
     * @return Le contenu de la variable ou la variable si non trouvée.
     */
    private String getFieldValue(Label label) {
        // Label text such as #X is reduced to X and looked up as a ListVariablesPDF constant; for
        // typeData 3 the intervention resolves it, otherwise the stripped name is returned as the
        // text.
        String name = label.getText();
        int typeData = label.getTypeData();
        int field = label.getDataLink();

        name = name.replace("#", "");
        ListVariablesPDF variable = ListVariablesPDF.DEFAULT;
        try
        {
            // valueOf needs the exact constant name and throws for anything else, which falls back
            // to DEFAULT while the original name is still passed on.
            variable = ListVariablesPDF.valueOf(name);
        }
        catch (Exception ex)
        {
            variable = ListVariablesPDF.DEFAULT;
        }

        switch (typeData) {
            case 3:
                return intervention.FindTaggedValue(variable.toString(), field, context, name);
        }

        return name;
    }
}
