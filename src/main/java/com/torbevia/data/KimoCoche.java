/*
 * Holds the layout settings of one box element: position with a z value, width and height, two
 * integer data fields, text, font height, font, label and fill colours, and border, state,
 * inversion and show-text flags. It has only getters and setters, and none of them validates or
 * applies a value.
 */
package com.torbevia.data;

import com.dravomex.dynamicpdf.Color;
import com.dravomex.dynamicpdf.Font;

public class KimoCoche {
    // Position de la case
    private int posX;
    private int posY;
    private int posZ;
    // Taille de la case
    private int tailleW;
    private int tailleH;

    /**
     * Stored as plain ints; nothing here checks their range.
     */
    private int typeData;
    private int dataLink;
    /**
     * No initializer, so getText returns null on a fresh instance.
     */
    private String text;
    // Hauteur Label
    private float hauteurPolice = 8.25f;
    /**
     * Null until setLabelFont is called; the getter returns whatever was last set, null included.
     */
    private Font labelFont;
    // Couleur
    private Color couleurLabel;
    /**
     * Label and fill colours are independent, and both stay null unless set.
     */
    private Color couleurFond;
    // Bord de la zone principal
    private boolean hasBordure;
    // Etat de la case
    private boolean etat;
    // Inverse la valeur de la case
    private boolean inverse;
    // Afficher le texte
    private boolean afficherTexte;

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

    public int getPosZ() {
        return posZ;
    }

    public void setPosZ(int posZ) {
        this.posZ = posZ;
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getHauteurPolice() {
        return hauteurPolice;
    }

    public void setHauteurPolice(float hauteurPolice) {
        this.hauteurPolice = hauteurPolice;
    }

    public Font getLabelFont() {
        return labelFont;
    }

    public void setLabelFont(Font labelFont) {
        this.labelFont = labelFont;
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

    public boolean isEtat() {
        return etat;
    }

    public void setEtat(boolean etat) {
        this.etat = etat;
    }

    public boolean isInverse() {
        return inverse;
    }

    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    public boolean isAfficherTexte() {
        return afficherTexte;
    }

    public void setAfficherTexte(boolean afficherTexte) {
        this.afficherTexte = afficherTexte;
    }
}
