/*
 * Holds the layout settings of one text label: two text fields and a count, position with a z
 * value, size, two integer data fields, font height and font, horizontal and vertical alignment,
 * label and fill colours, border and transparency flags, and a horizontal offset. It has only
 * getters and setters, with no checks.
 */
package com.torbevia.data;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;
import com.dravomex.dynamicpdf.TextAlign;
import com.dravomex.dynamicpdf.VAlign;

public class KimoLabel {
    /**
     * text and LabelText are separate fields; setting one never changes the other.
     */
    private String text;
    /**
     * Stored only; no list or array here depends on it.
     */
    private int nbrLabel;
    private String LabelText;
    // Position du label
    private int posX;
    private int posY;
    private int posZ;
    // Taille du label
    private int tailleW;
    private int tailleH;

    /**
     * Plain ints with no range checks in this class.
     */
    private int typeData;
    private int dataLink;
    // Hauteur Label
    private float hauteurPolice;
    // Alignement
    private TextAlign labelAlignH;
    private VAlign labelAlignV;
    private Font labelFont;
    // Couleur
    private Color couleurLabel;
    private Color couleurFond;
    // Bord
    private boolean hasBordure;
    // Transparence
    private boolean hasTranparence;
    // Deplacement depuis la gauche
    private int decalageX = 0;

    /**
     * The constructor only sets the font height; everything else has to come through the setters.
     */
    public KimoLabel() {
        hauteurPolice = 8.25f;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getNbrLabel() {
        return nbrLabel;
    }

    public void setNbrLabel(int nbrLabel) {
        this.nbrLabel = nbrLabel;
    }

    public String getLabelText() {
        return LabelText;
    }

    public void setLabelText(String labelText) {
        // The parameter and field names differ in case, which is why no this. prefix is needed.
        LabelText = labelText;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public int getTailleW() {
        return tailleW;
    }

    public void setTailleW(int tailleW) {
        this.tailleW = tailleW;
    }

    public int getTailleH() {
        return tailleH;
    }

    public void setTailleH(int tailleH) {
        this.tailleH = tailleH;
    }

    public float getHauteurPolice() {
        return hauteurPolice;
    }

    public void setHauteurPolice(float hauteurPolice) {
        this.hauteurPolice = hauteurPolice;
    }

    public TextAlign getLabelAlignH() {
        return labelAlignH;
    }

    public void setLabelAlignH(TextAlign labelAlignH) {
        this.labelAlignH = labelAlignH;
    }

    public Color getCouleurLabel() {
        return couleurLabel;
    }

    public void setCouleurLabel(Color couleurLabel) {
        this.couleurLabel = couleurLabel;
    }

    public Color getCouleurFond() {
        return couleurFond;
    }

    public void setCouleurFond(Color couleurFond) {
        this.couleurFond = couleurFond;
    }

    public boolean isHasBordure() {
        return hasBordure;
    }

    public void setHasBordure(boolean hasBordure) {
        this.hasBordure = hasBordure;
    }

    public int getPosZ() {
        return posZ;
    }

    public void setPosZ(int posZ) {
        this.posZ = posZ;
    }

    public int getTypeData() {
        return typeData;
    }

    public void setTypeData(int typeData) {
        this.typeData = typeData;
    }

    public int getDataLink() {
        return dataLink;
    }

    public void setDataLink(int dataLink) {
        this.dataLink = dataLink;
    }

    public Font getLabelFont() {
        return labelFont;
    }

    public void setLabelFont(Font labelFont) {
        this.labelFont = labelFont;
    }

    public VAlign getLabelAlignV() {
        return labelAlignV;
    }

    public void setLabelAlignV(VAlign labelAlignV) {
        this.labelAlignV = labelAlignV;
    }

    public boolean isHasTranparence() {
        return hasTranparence;
    }

    public void setHasTranparence(boolean hasTranparence) {
        this.hasTranparence = hasTranparence;
    }

    public int getDecalageX() {
        return decalageX;
    }

    public void setDecalageX(int decalageX) {
        this.decalageX = decalageX;
    }

}
