/*
 * Holds the layout settings of one line element: position with a z value, width and height, line
 * and fill colours, border and transparency flags, and the two option flags horizontal and epais.
 * It has only getters and setters, with no checks.
 */
package com.torbevia.data;

import com.dravomex.dynamicpdf.Color;

public class KimoTrait {
    // Position du trait
    private int posX;
    private int posY;
    private int posZ;
    // Taille du trait
    private int tailleW;
    private int tailleH;
    // Couleur
    private Color couleurTrait;
    private Color couleurFond;
    // Bord de la zone principal
    private boolean hasBordure;
    // Transparence
    private boolean hasTransparence;
    // Option
    private boolean horizontal;
    private boolean epais;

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

    public Color getCouleurTrait() {
        return couleurTrait;
    }

    public void setCouleurTrait(Color couleurTrait) {
        this.couleurTrait = couleurTrait;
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

    public boolean isHasTransparence() {
        return hasTransparence;
    }

    public void setHasTransparence(boolean hasTransparence) {
        this.hasTransparence = hasTransparence;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public boolean isEpais() {
        return epais;
    }

    public void setEpais(boolean epais) {
        this.epais = epais;
    }
}
