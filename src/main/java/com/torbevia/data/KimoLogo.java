/*
 * Holds the layout settings of one image element: position with a z value, width and height, an
 * image path, an integer zoom, and border, transparency and logo-type flags. It has only getters
 * and setters.
 */
package com.torbevia.data;

public class KimoLogo {
    // Position du logo
    private int posX;
    private int posY;
    private int posZ;
    // Taille du logo
    private int tailleW;
    private int tailleH;
    // Chemin de l'image
    private String chemin;
    // Zoom
    private int zoom;
    // Bord de la zone principal
    private boolean hasBordure;
    // Transparence
    private boolean hasTranparence;
    // Type de logo
    private boolean hasTypeLogo;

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

    public String getChemin() {
        return chemin;
    }

    public void setChemin(String chemin) {
        this.chemin = chemin;
    }

    public boolean isHasBordure() {
        return hasBordure;
    }

    public void setHasBordure(boolean hasBordure) {
        this.hasBordure = hasBordure;
    }

    public boolean isHasTranparence() {
        return hasTranparence;
    }

    public void setHasTranparence(boolean hasTranparence) {
        this.hasTranparence = hasTranparence;
    }

    public boolean isHasTypeLogo() {
        return hasTypeLogo;
    }

    public void setHasTypeLogo(boolean hasTypeLogo) {
        this.hasTypeLogo = hasTypeLogo;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }
}
