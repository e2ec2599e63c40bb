/*
 * Holds the settings for one text label in a report: the text, horizontal and vertical alignment
 * as ints, a font, background and text brushes, a border flag and a printer font height. The empty
 * constructor sets nothing, so fields start at Java defaults (null text and objects, 0 alignments,
 * no border, 0.0f height). Each accessor reads or writes its field directly with no checks. Font
 * and brushes are typed as Object, so any value is accepted and callers must cast back to whatever
 * type they stored.
 */
package com.torbevia.ligazmobile;

public class Rapport_Label
{
    private String TexteLabel;
    private int AlignementHorizontalTexte;
    private int AlignementVerticalTexte;
    private Object PoliceTexte;
    private Object BrushFondPrint;
    private Object BrushTextPrint;
    private boolean Bordure;
    /**
     * Stored exactly as given; this class enforces no unit or range.
     */
    private float HauteurPolicePrinter;

    // Empty constructor
    public Rapport_Label() {

    }

    public String getTexteLabel() {
        return TexteLabel;
    }

    public void setTexteLabel(String texteLabel) {
        TexteLabel = texteLabel;
    }

    public int getAlignementHorizontalTexte() {
        return AlignementHorizontalTexte;
    }

    public void setAlignementHorizontalTexte(int alignementHorizontalTexte) {
        AlignementHorizontalTexte = alignementHorizontalTexte;
    }

    public int getAlignementVerticalTexte() {
        return AlignementVerticalTexte;
    }

    public void setAlignementVerticalTexte(int alignementVerticalTexte) {
        AlignementVerticalTexte = alignementVerticalTexte;
    }

    public Object getPoliceTexte() {
        return PoliceTexte;
    }

    public void setPoliceTexte(Object policeTexte) {
        PoliceTexte = policeTexte;
    }

    public Object getBrushFondPrint() {
        return BrushFondPrint;
    }

    public void setBrushFondPrint(Object brushFondPrint) {
        BrushFondPrint = brushFondPrint;
    }

    public Object getBrushTextPrint() {
        return BrushTextPrint;
    }

    public void setBrushTextPrint(Object brushTextPrint) {
        BrushTextPrint = brushTextPrint;
    }

    public boolean isBordure() {
        return Bordure;
    }

    public void setBordure(boolean bordure) {
        Bordure = bordure;
    }

    public float getHauteurPolicePrinter() {
        return HauteurPolicePrinter;
    }

    public void setHauteurPolicePrinter(float hauteurPolicePrinter) {
        HauteurPolicePrinter = hauteurPolicePrinter;
    }
}
